package com.solravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.solravo.testing.AppTestRunner;
import com.solravo.testutil.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class SplashActivityTest {

    private Intent startFromLauncher() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = (SplashActivity) Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        Wait.forMillis(1900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        Wait.forMillis(200);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void newInstallOpensTheTutorialAfterTwoSeconds() {
        assertEquals(TutorialSliderActivity.class.getName(), startFromLauncher().getComponent().getClassName());
    }

    @Test
    public void linkedCouponOpensCouponEntry() {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.solravo", Context.MODE_PRIVATE).edit()
                .putBoolean("isLinked", true).putBoolean("hasAPIExpiration", true).commit();
        assertEquals(InsertCodeActivity.class.getName(), startFromLauncher().getComponent().getClassName());
    }
}
