/*
 * Shows the ticket question screen and guards leaving it. The back button and the system back
 * action both open the same confirmation dialog, which cannot be cancelled. "Si" finishes the
 * activity, and "No" only closes the dialog.
 */
package com.solravo.publifon3.ticket;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import io.cordova.publifon.R;

public class TicketQuestionActivity extends AppCompatActivity {

    private ImageButton backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_question);

        init();

    }

    private void init() {

        backButton = findViewById(R.id.backButton);



        backButton.setOnClickListener(v -> {

            showDialog(
                    TicketQuestionActivity.this,
                    "Cuponia",
                    "Estás apunto de cancelar el proceso de redención, perderas los avances. ¿Estas seguro?"
            );

        });




    }

    /**
     * setCancelable(false) keeps an outside tap or a back press from closing the dialog, so the
     * user has to pick a button. The empty "No" handler works because AlertDialog buttons close
     * the dialog by themselves.
     */
    public void showDialog(Context context, String title, String msg) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("Si", (dialog, id) -> {
                    finish();
                })
                .setNegativeButton("No",(dialog,id) -> {

                })

                .show();
    }

    /**
     * Overrides the default back behaviour without calling super, so this screen closes only
     * through "Si".
     */
    @Override
    public void onBackPressed() {
        showDialog(
                TicketQuestionActivity.this,
                "Cuponia",
                "Estás apunto de cancelar el proceso de redención, perderas los avances. ¿Estas seguro?"
        );
    }

}
