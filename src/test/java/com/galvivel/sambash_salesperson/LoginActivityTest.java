/*
 * Tests logging in through the login screen against the server's sales_person rows. It checks what
 * is written to the login preferences and which screen starts next.
 */
package com.galvivel.sambash_salesperson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends StandInServerTest {

    /**
     * StandInServerTest.logIn writes the preferences directly. This helper instead types the
     * values, picks the Chennai branch and clicks login, and idle() then delivers the server's
     * answer.
     */
    private LoginActivity logIn(String mobileNo, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.mobileNoEditText)).setText(mobileNo);
        ((EditText) activity.findViewById(R.id.passwordEditText)).setText(password);
        ((RadioButton) activity.findViewById(R.id.radioChennai)).setChecked(true);
        activity.findViewById(R.id.loginButton).performClick();
        idle();
        return activity;
    }

    @Test
    public void salesPersonLogsIn() {
        LoginActivity activity = logIn("9876543210", "ravi@123");

        // The id, name and company db come from the first object of the answer's JSON array, in
        // the order ValidateSalesPersonLoginTask passes them on.
        assertEquals("1", loginPreferences().getString("login_sales_person_id", null));
        assertEquals("Ravi Kumar", loginPreferences().getString("login_sales_person_name", null));
        assertEquals("sambash_chennai", loginPreferences().getString("login_company_db", null));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordIsRefused() {
        logIn("9876543210", "ravi@124");

        assertNull(loginPreferences().getString("login_sales_person_name", null));
        // The server refuses with a status other than 200. WebServiceTask then throws the body
        // text as an error and shows it in the Status dialog, so nothing is stored.
        assertEquals("Invalid Mobile Number, Password or Branch", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void emptyMobileNumberIsAskedFor() {
        LoginActivity activity = logIn(" ", "ravi@123");

        // A mobile number of one space is caught on the screen. No dialog appears and no next
        // activity starts, which shows that no request was made.
        assertEquals("Pls enter registered Mobile Number", ((EditText) activity.findViewById(R.id.mobileNoEditText)).getError());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
