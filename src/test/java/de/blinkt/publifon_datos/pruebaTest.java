/*
 * Builds prueba through setup and visible and checks that its content view holds exactly one
 * child, so a single layout was set on it.
 */
package de.blinkt.publifon_datos;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.solravo.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class pruebaTest {

    @Test
    public void showsItsScreen() {
        prueba screen = Robolectric.buildActivity(prueba.class).setup().visible().get();
        assertEquals(1, ((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount());
    }
}
