package com.galvivel.sambash_salesperson;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.StandInServer;

/**
 * Runs the tests against the stand-in server, started in the tests' own process, with the app's
 * server tasks run at once, so that idling the main looper delivers their answers.
 */
abstract class StandInServerTest {

    @Before
    public void startStandInServer() throws Exception {
        // start runs once per process, so every test shares one database; rows a test inserts stay
        // for later tests.
        StandInServer.start();
        // doInBackground runs at once on the calling thread; idle() then delivers onPostExecute on
        // the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static SharedPreferences loginPreferences() {
        String name = RuntimeEnvironment.getApplication().getString(R.string.login_sales_person_name);
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Stores the login of Ravi Kumar, sales person 1 of stubs/standin.sql. */
    static void logIn() {
        // Keys are written as literal text, matching the resources' text that the app reads.
        loginPreferences().edit().putString("login_sales_person_id", "1").putString("login_sales_person_name", "Ravi Kumar").commit();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
