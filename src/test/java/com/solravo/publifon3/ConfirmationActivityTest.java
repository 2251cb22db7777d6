/*
 * Checks that ConfirmationActivity, started with an "email" extra, shows that address after its
 * fixed message and that its return button finishes the screen.
 */
package com.solravo.publifon3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.solravo.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import io.cordova.publifon.R;

@RunWith(AppTestRunner.class)
public class ConfirmationActivityTest {

    @Test
    public void showsTheEmailTheMailWentTo() {
        ConfirmationActivity confirmation = Robolectric.buildActivity(ConfirmationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ConfirmationActivity.class).putExtra("email", "ana@correo.example"))
                .setup().get();
        // The expected text is the fixed message, two newlines, then the extra exactly as passed,
        // so the activity joins them without trimming or reformatting the address.
        assertEquals("Hemos enviado un correo\n\nana@correo.example",
                ((TextView) confirmation.findViewById(R.id.hemos_enviado_un_cor_text_view)).getText().toString());
        confirmation.findViewById(R.id.boton_regresar_button).performClick();
        assertTrue(confirmation.isFinishing());
    }
}
