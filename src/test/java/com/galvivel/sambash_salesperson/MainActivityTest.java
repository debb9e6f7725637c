/*
 * Tests the home screen. Without a stored login it hands over to the login screen. With a login it
 * shows this month's achievement. Both logout routes clear the login.
 */
package com.galvivel.sambash_salesperson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends StandInServerTest {

    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void assertSentToLogin(MainActivity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutLoginGoesToLogin() {
        assertSentToLogin(launch());
    }

    @Test
    public void showsThisMonthsFigures() {
        logIn();
        MainActivity activity = launch();
        idle();

        // Ravi Kumar's distributors this month in stubs/standin.sql: targets 400 + 200 + 200,
        // purchases 300 + 100, sales 100 + 30 + 50 + 20, stock 120 + 80 + 50 + 60.
        assertEquals("Ravi Kumar", text(((NavigationView) activity.findViewById(R.id.navigationView)).getHeaderView(0).findViewById(R.id.navUserIdTextView)));
        // Primary target 800 and primary sales 400 (the purchases) give 400 / 800 = 50.00%. These
        // figures show one decimal place and the percentages show two.
        assertEquals("800.0", text(activity.findViewById(R.id.primaryTargetTextView)));
        assertEquals("400.0", text(activity.findViewById(R.id.primarySalesTextView)));
        assertEquals("50.00%", text(activity.findViewById(R.id.primaryAchievedTextView)));
        assertEquals("310.0", text(activity.findViewById(R.id.stockTextView)));
        assertEquals("200.0", text(activity.findViewById(R.id.salesTextView)));
        // Achieved is sales divided by the primary target: 200 / 800 = 25.00%.
        assertEquals("25.00%", text(activity.findViewById(R.id.achievedTextView)));
    }

    @Test
    public void logoutFromButtonAndDrawerAsksForLoginAgain() {
        logIn();
        MainActivity activity = launch();
        activity.findViewById(R.id.logoutButton).performClick();
        // Launching again after logout must still lead to login, which shows the stored login was
        // cleared and not just that this screen closed.
        assertSentToLogin(activity);
        assertSentToLogin(launch());

        logIn();
        activity = launch();
        ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.menu_logout, 0);
        assertSentToLogin(activity);
        assertSentToLogin(launch());
    }
}
