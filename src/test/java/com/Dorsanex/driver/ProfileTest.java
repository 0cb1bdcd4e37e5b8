package com.Dorsanex.driver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;

import com.Dorsanex.driver.Activity.ProfileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Profile screen of the logged-in driver, opened fresh before each test.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends StandInTest {

    ProfileActivity activity;

    @Before
    public void profile() {
        loggedin();
        activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
    }

    private EditText field(int id) {
        return (EditText) activity.findViewById(id);
    }

    // the change-password dialog, filled in and submitted
    private void changepassword(String existing, String password, String confirm) {
        // Tapping the password field opens the dialog, and the latest dialog is taken to be that
        // one.
        field(R.id.etpdpassword).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etexistingPassword)).setText(existing);
        ((EditText) dialog.findViewById(R.id.etnewPassword)).setText(password);
        ((EditText) dialog.findViewById(R.id.etconfirmPassword)).setText(confirm);
        dialog.findViewById(R.id.btnChangePassword).performClick();
    }

    @Test
    public void anewnameandpasswordaresaved() throws Exception {
        assertEquals("ravi@example.com", field(R.id.etpdemail).getText().toString());
        field(R.id.etpdname).setText("Ravi Kumar Patil");
        changepassword("ravi123", "newpass1", "newpass1");
        // An accepted change shows the new password in the field before the profile is saved.
        assertEquals("newpass1", field(R.id.etpdpassword).getText().toString());
        activity.findViewById(R.id.btnpsave).performClick();
        await(() -> "Update profile successfully".equals(ShadowToast.getTextOfLatestToast()));
        // Saving stores the new name and password both in preferences and on the server.
        assertEquals("Ravi Kumar Patil", preferences.getString("drivername", ""));
        assertEquals("newpass1", preferences.getString("driverpassword", ""));
        assertEquals("Ravi Kumar Patil", server.find("driver", "driverid", "1").get("drivername"));
        assertEquals("newpass1", server.find("driver", "driverid", "1").get("driverpassword"));
    }

    @Test
    public void thedialogrefuseswrongpasswords() {
        // The checks run in turn: empty existing password, new and confirm differing, then wrong
        // existing password. Through all of them the field keeps the old password.
        changepassword("", "newpass1", "newpass1");
        assertEquals("Please Enter Existing Password", ShadowToast.getTextOfLatestToast());
        changepassword("ravi123", "newpass1", "newpass2");
        assertEquals("password and confirm password does not match", ShadowToast.getTextOfLatestToast());
        changepassword("ravi999", "newpass1", "newpass1");
        assertEquals("Existing password does not match..Please try again", ShadowToast.getTextOfLatestToast());
        assertEquals("ravi123", field(R.id.etpdpassword).getText().toString());
    }

    @Test
    public void savingnochangesaysso() throws Exception {
        activity.findViewById(R.id.btnpsave).performClick();
        await(() -> "No change in profile".equals(ShadowToast.getTextOfLatestToast()));
        // Saving with nothing changed is reported, and the server's password stays as it was.
        assertEquals("ravi123", server.find("driver", "driverid", "1").get("driverpassword"));
    }
}
