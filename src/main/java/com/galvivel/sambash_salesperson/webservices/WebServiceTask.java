package com.galvivel.sambash_salesperson.webservices;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.galvivel.sambash_salesperson.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The one way the tasks call the company's server: the request's values are posted as a form to
 * web_service_url + the method's name, and the answer's text goes to onResponse on the main
 * thread. A request the server refuses, or one that fails, shows its message in a "Status" dialog.
 */
abstract class WebServiceTask<A extends Activity, Params> extends AsyncTask<Params, Void, String> {
    protected final A activity;
    private final String method;
    /**
     * Set in doInBackground and read in onPostExecute, which AsyncTask runs after it on the main
     * thread.
     */
    private Exception error;

    WebServiceTask(A activity, String method) {
        this.activity = activity;
        this.method = method;
    }

    /** The values to send, each under the name the server reads. */
    protected abstract JSONObject request(Params[] params) throws JSONException;

    /**
     * Runs on the main thread. Anything it throws is shown in the Status dialog, not passed on.
     */
    protected abstract void onResponse(String response) throws JSONException;

    @Override
    protected String doInBackground(Params... params) {
        try {
            StringBuilder form = new StringBuilder();
            JSONObject values = request(params);
            for (Iterator<String> names = values.keys(); names.hasNext(); ) {
                String name = names.next();
                // Only values are URL-encoded, so names must already be form-safe. For example,
                // "ravi@123" goes out as ravi%40123.
                form.append(form.length() > 0 ? "&" : "").append(name).append('=').append(URLEncoder.encode(values.getString(name), "UTF-8"));
            }
            // The method name is appended with nothing in between, so the resource must end in
            // whatever separator the server expects.
            HttpURLConnection connection = (HttpURLConnection) new URL(activity.getString(R.string.web_service_url) + method).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            // Any status other than 200, even another 2xx, counts as a refusal.
            boolean ok = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
            try (BufferedReader in = new BufferedReader(new InputStreamReader(ok ? connection.getInputStream() : connection.getErrorStream(), "UTF-8"))) {
                // lines() splits on \r, \n or \r\n and drops the final newline, so callers can
                // split on "\n" alone.
                String answer = in.lines().collect(Collectors.joining("\n"));
                if (!ok) {
                    // The server's error text becomes the exception message and so the dialog's
                    // text.
                    throw new IOException(answer);
                }
                return answer;
            }
        } catch (Exception e) {
            error = e;
            // null is returned with error set; onPostExecute checks error, not the null.
            return null;
        }
    }

    @Override
    protected void onPostExecute(String response) {
        try {
            if (error != null) {
                // Rethrown so a background failure and a failure in onResponse share one path to
                // the dialog.
                throw error;
            }
            onResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
            showStatus(e.getMessage());
        }
    }

    /** A value that LoginActivity stored under the key of the given string resource. */
    protected String storedLogin(int key, String defaultValue) {
        // The preference file is named by the login_sales_person_name resource's text; tests'
        // loginPreferences opens the same file.
        return activity.getSharedPreferences(activity.getString(R.string.login_sales_person_name), Context.MODE_PRIVATE)
                .getString(activity.getString(key), defaultValue);
    }

    protected void showStatus(String message) {
        // Must run on the main thread while the activity can still show a dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Status");
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.yes, null);
        builder.create().show();
    }
}
