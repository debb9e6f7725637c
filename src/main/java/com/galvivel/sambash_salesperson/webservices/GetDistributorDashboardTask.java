package com.galvivel.sambash_salesperson.webservices;

import com.galvivel.sambash_salesperson.DistributorDashboardActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for a distributor's stock, target and sales of each product, and its total
 * purchase, over a period; the two JSON arrays, one a line, go to loadDistributorDashboard.
 */
public class GetDistributorDashboardTask extends WebServiceTask<DistributorDashboardActivity, String> {

    public GetDistributorDashboardTask(DistributorDashboardActivity activity) {
        super(activity, "GetDistributorDashboard");
    }

    @Override
    protected JSONObject request(String[] params) throws JSONException {
        // params are distributor id, start date and end date, in that order; a shorter array
        // throws inside doInBackground and ends in the Status dialog.
        return new JSONObject().put("distributor_id", params[0]).put("start_date", params[1]).put("end_date", params[2]);
    }

    @Override
    protected void onResponse(String response) {
        // The products array comes on the first line and the total purchase on the second, as the
        // server sends them.
        activity.loadDistributorDashboard(response.split("\n"));
    }
}
