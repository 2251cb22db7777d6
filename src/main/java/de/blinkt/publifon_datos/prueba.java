/*
 * Inflates the activity_prueba layout when created and adds no behaviour or state of its own.
 */
package de.blinkt.publifon_datos;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class prueba extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prueba);
    }
}
