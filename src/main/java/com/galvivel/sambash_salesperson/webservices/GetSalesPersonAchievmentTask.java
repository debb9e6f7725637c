package com.galvivel.sambash_salesperson.webservices;

import com.galvivel.sambash_salesperson.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for a sales person's stock, target and sales, and primary total purchase, over
 * a period; the two JSON arrays, one a line, go to updateAchievmentDetails.
 */
public class GetSalesPersonAchievmentTask extends WebServiceTask<MainActivity, String> {

    public GetSalesPersonAchievmentTask(MainActivity activity) {
        super(activity, "GetSalesPersonAchievment");
    }

    @Override
    protected JSONObject request(String[] params) throws JSONException {
        // The server reads from_date and to_date here, not the start_date and end_date of the
        // dashboard and report tasks.
        return new JSONObject().put("sales_person_id", params[0]).put("from_date", params[1]).put("to_date", params[2]);
    }

    @Override
    protected void onResponse(String response) {
        // The first line holds the stock, target and sales sums; the second holds the purchase
        // total.
        activity.updateAchievmentDetails(response.split("\n"));
    }
}
