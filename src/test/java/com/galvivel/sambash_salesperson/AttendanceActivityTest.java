/*
 * Tests the attendance screen from start to finish. Each test stores a login, waits for the
 * distributor list, picks a spinner position and types work text, then submits. It then checks the
 * screen and the status dialog, and reads the attendance table directly through the JDBC
 * connection of the loopback server in stubs/StandInServer.
 */
package com.galvivel.sambash_salesperson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.Spinner;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AttendanceActivityTest extends StandInServerTest {

    /**
     * Both idle() calls are needed. The first delivers the GetDistributorDetails answer that fills
     * the spinner, so a position can be chosen. The second delivers the InsertAttendance answer,
     * which opens the status dialog.
     */
    private AttendanceActivity submit(int distributorPosition, String workDetails) {
        logIn();
        AttendanceActivity activity = Robolectric.buildActivity(AttendanceActivity.class).setup().get();
        idle();
        ((Spinner) activity.findViewById(R.id.distributorSpinner)).setSelection(distributorPosition);
        ((EditText) activity.findViewById(R.id.workDetailsEditText)).setText(workDetails);
        activity.findViewById(R.id.submitButton).performClick();
        idle();
        return activity;
    }

    /**
     * The test finds its row only by work_details, so each test uses its own text.
     */
    private static ResultSet storedAttendance(String workDetails) throws Exception {
        PreparedStatement query = StandInServer.database.prepareStatement(
                "SELECT sales_person_id, customer_id, attendance_date FROM attendance WHERE work_details = ?");
        query.setString(1, workDetails);
        return query.executeQuery();
    }

    @Test
    public void listsOwnDistributorsAndStoresAttendance() throws Exception {
        // Position 0 is the placeholder and the names come in ascending order, so position 2 is
        // Sri Murugan Traders, which is customer 101 of sales person 1.
        AttendanceActivity activity = submit(2, "Took order for 40 kg Sambar Powder");

        Spinner spinner = activity.findViewById(R.id.distributorSpinner);
        assertEquals(3, spinner.getCount());
        assertEquals("Lakshmi Agencies", spinner.getItemAtPosition(1).toString());
        assertEquals("Sri Murugan Traders", spinner.getItemAtPosition(2).toString());
        assertEquals("Saved", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ResultSet row = storedAttendance("Took order for 40 kg Sambar Powder");
        row.next();
        assertEquals(1, row.getInt(1));
        assertEquals(101, row.getInt(2));
        assertEquals(LocalDate.now(), row.getObject(3, LocalDate.class));
    }

    @Test
    public void emptyWorkDetailsAreAskedFor() throws Exception {
        // A single space counts as empty. The field shows an error, no dialog opens and no row is
        // stored, so no request was sent.
        AttendanceActivity activity = submit(2, " ");

        assertEquals("Pls enter Work Details", ((EditText) activity.findViewById(R.id.workDetailsEditText)).getError());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(storedAttendance(" ").next());
    }

    @Test
    public void placeholderDistributorIsAskedFor() throws Exception {
        submit(0, "Visited the market");

        assertEquals("Pls select valid Distributor", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(storedAttendance("Visited the market").next());
    }
}
