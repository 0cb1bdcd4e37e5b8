package com.Dorsanex.driver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.Dorsanex.driver.Activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends StandInTest {

    @Test
    public void launchershowstheloginform() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.etmobileno).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.etpassword).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnlogin).getVisibility());
    }
}
