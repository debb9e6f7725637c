/*
 * Tests one distributor's sales report from the 1st of this month, checking the report rows and
 * the total row that the screen builds from the server's answer.
 */
package com.galvivel.sambash_salesperson;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SalesReportActivityTest extends StandInServerTest {

    private LinearLayout submit(int distributorPosition) {
        logIn();
        SalesReportActivity activity = Robolectric.buildActivity(SalesReportActivity.class).setup().get();
        idle();
        LocalDate today = LocalDate.now();
        ((Spinner) activity.findViewById(R.id.distributorSpinner)).setSelection(distributorPosition);
        ((EditText) activity.findViewById(R.id.startDateEditText)).setText("1-" + today.getMonthValue() + "-" + today.getYear());
        activity.findViewById(R.id.submitButton).performClick();
        idle();
        return activity.findViewById(R.id.salesReportLinearLayout);
    }

    private static String row(LinearLayout report, int index) {
        View row = report.getChildAt(index);
        return text(row.findViewById(R.id.productNameTextView)) + " | " + text(row.findViewById(R.id.salesDateTextView))
                + " | " + text(row.findViewById(R.id.salesQtyTextView));
    }

    @Test
    public void listsDistributorsSalesThisMonthWithTotal() {
        // Sri Murugan Traders' sales from the 1st to today in stubs/standin.sql.
        LinearLayout report = submit(2);

        LocalDate today = LocalDate.now();
        String month = "-" + today.getMonthValue() + "-" + today.getYear();
        // The report has three sales rows and one total row. Dates arrive from the server as
        // yyyy-M-d and are shown as d-M-yyyy. On the 1st of a month both Sambar rows share a date,
        // but the query's sale_qty DESC order keeps 100 before 50, so the expected rows still
        // hold.
        assertEquals(4, report.getChildCount());
        assertEquals("Rasam Powder | 1" + month + " | 30.00 kg", row(report, 0));
        assertEquals("Sambar Powder | 1" + month + " | 100.00 kg", row(report, 1));
        assertEquals("Sambar Powder | " + today.getDayOfMonth() + month + " | 50.00 kg", row(report, 2));
        // The total row leaves the name empty and writes "Total " with a trailing space. The total
        // is 30 + 100 + 50 = 180, shown with one decimal place, unlike the rows' two.
        assertEquals(" | Total  | 180.0 kg", row(report, 3));
    }

    @Test
    public void placeholderDistributorIsNotSent() {
        // Position 0 is the placeholder: a toast asks for a distributor and the report stays
        // empty.
        LinearLayout report = submit(0);

        assertEquals("Pls select valid Distributor", ShadowToast.getTextOfLatestToast());
        assertEquals(0, report.getChildCount());
    }
}
