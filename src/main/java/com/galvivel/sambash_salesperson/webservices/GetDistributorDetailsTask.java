package com.galvivel.sambash_salesperson.webservices;

import android.app.Activity;

import com.galvivel.sambash_salesperson.AttendanceActivity;
import com.galvivel.sambash_salesperson.DistributorDashboardActivity;
import com.galvivel.sambash_salesperson.R;
import com.galvivel.sambash_salesperson.SalesReportActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for the distributors of the sales person stored at login; the JSON array of
 * customer_id and customer_name goes to the screen's loadDistributor.
 */
public class GetDistributorDetailsTask extends WebServiceTask<Activity, Void> {

    public GetDistributorDetailsTask(Activity activity) {
        super(activity, "GetDistributorDetails");
    }

    @Override
    protected JSONObject request(Void[] params) throws JSONException {
        // With no stored id, an empty id is still sent, not left out.
        return new JSONObject().put("sales_person_id", storedLogin(R.string.login_sales_person_id, ""));
    }

    @Override
    protected void onResponse(String response) {
        // Only these three screens are handled. Any other Activity fails the cast below with a
        // ClassCastException, which onPostExecute catches and shows in the Status dialog.
        if (activity instanceof AttendanceActivity) {
            ((AttendanceActivity) activity).loadDistributor(response);
        } else if (activity instanceof SalesReportActivity) {
            ((SalesReportActivity) activity).loadDistributor(response);
        } else {
            ((DistributorDashboardActivity) activity).loadDistributor(response);
        }
    }
}
