package com.galvivel.sambash_salesperson.webservices;

import com.galvivel.sambash_salesperson.SalesReportActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for a distributor's sales between two dates; the JSON array of product_name,
 * sales_date and sale_qty goes to loadSalesReport.
 */
public class GetSalesReportTask extends WebServiceTask<SalesReportActivity, String> {

    public GetSalesReportTask(SalesReportActivity activity) {
        super(activity, "GetSalesReport");
    }

    @Override
    protected JSONObject request(String[] params) throws JSONException {
        // These are the same three params as the dashboard: distributor id, start date, end date.
        return new JSONObject().put("distributor_id", params[0]).put("start_date", params[1]).put("end_date", params[2]);
    }

    @Override
    protected void onResponse(String response) {
        // The answer is passed whole, unsplit, as this method answers with one array.
        activity.loadSalesReport(response);
    }
}
