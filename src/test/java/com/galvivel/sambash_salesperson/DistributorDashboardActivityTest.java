/*
 * Tests the distributor dashboard. With a login stored and the distributor list loaded, it picks
 * Sri Murugan Traders, submits this month's period, and then reads each product row and both
 * totals blocks.
 */
package com.galvivel.sambash_salesperson;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DistributorDashboardActivityTest extends StandInServerTest {

    /**
     * Joins the five text views of one row with spaces, so a single string compares name, stock,
     * target, sales and achieved percentage.
     */
    private static String row(LinearLayout dashboard, int index) {
        View row = dashboard.getChildAt(index);
        return text(row.findViewById(R.id.productNameTextView)) + " " + text(row.findViewById(R.id.stockTextView))
                + " " + text(row.findViewById(R.id.targetTextView)) + " " + text(row.findViewById(R.id.salesTextView))
                + " " + text(row.findViewById(R.id.achievedTextView));
    }

    @Test
    public void showsDistributorsProductsTotalsAndAchievementThisMonth() {
        logIn();
        DistributorDashboardActivity activity = Robolectric.buildActivity(DistributorDashboardActivity.class).setup().get();
        idle();
        ((Spinner) activity.findViewById(R.id.distributorSpinner)).setSelection(2);
        activity.findViewById(R.id.submitButton).performClick();
        idle();

        // Sri Murugan Traders this month in stubs/standin.sql; Chilli Powder has no target.
        LinearLayout dashboard = activity.findViewById(R.id.dashboardLinearLayout);
        assertEquals(3, dashboard.getChildCount());
        // Rows come in product-name order. Achieved is sales divided by target: 30 / 200 gives
        // 15.00% and 150 / 400 gives 37.50%. A target of 0 shows 0.00% instead of failing.
        assertEquals("Chilli Powder 50.0 0.0 0.0 0.00%", row(dashboard, 0));
        assertEquals("Rasam Powder 80.0 200.0 30.0 15.00%", row(dashboard, 1));
        assertEquals("Sambar Powder 120.0 400.0 150.0 37.50%", row(dashboard, 2));
        assertEquals("600.00", text(activity.findViewById(R.id.primaryTotalTargetTextView)));
        // The primary sales figure is 300, not the 180 of the sales column, so it comes from the
        // total purchase line; 300 / 600 gives 50.00%. In the totals below, stock is 50 + 80 + 120
        // = 250 and sales are 0 + 30 + 150 = 180, and 180 / 600 gives 30.00%.
        assertEquals("300.00", text(activity.findViewById(R.id.primaryTotalSalesTextView)));
        assertEquals("50.00%", text(activity.findViewById(R.id.primaryTotalAchievedTextView)));
        assertEquals("250.00", text(activity.findViewById(R.id.totalStockTextView)));
        assertEquals("600.00", text(activity.findViewById(R.id.totalTargetTextView)));
        assertEquals("180.00", text(activity.findViewById(R.id.totalSalesTextView)));
        assertEquals("30.00%", text(activity.findViewById(R.id.totalAchievedTextView)));
    }
}
