/*
 * Checks that ActBlockPhoneData takes its title and the social media image's visibility from the
 * PhoneData value in the MyPrefsFile preferences, and that each of its two controls finishes it.
 * open writes the value with commit, which completes before it returns, and only then builds the
 * activity, so the value is already stored when setup runs. The value "Data" gives the Datos title
 * with the image shown; "Phone" gives Llamadas with it gone.
 */
package de.blinkt.publifon_datos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.solravo.testing.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class ActBlockPhoneDataTest {

    private ActivityController<ActBlockPhoneData> open(String phoneData) {
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE)
                .edit().putString("PhoneData", phoneData).commit();
        return Robolectric.buildActivity(ActBlockPhoneData.class).setup();
    }

    @Test
    public void dataBlockShowsDatosAndSocialMedia() {
        ActBlockPhoneData a = open("Data").get();
        assertEquals("Datos", ((TextView) a.findViewById(R.id.txtTitlePD)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.imgSocialMedia).getVisibility());
        // The data test closes through the emergency text, the phone test through the close image,
        // so each control is covered once.
        a.findViewById(R.id.txtGoEmergency).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void phoneBlockKeepsLayoutAndCloses() {
        ActBlockPhoneData a = open("Phone").get();
        assertEquals("Llamadas", ((TextView) a.findViewById(R.id.txtTitlePD)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.imgSocialMedia).getVisibility());
        a.findViewById(R.id.ImageClose).performClick();
        assertTrue(a.isFinishing());
    }
}
