package com.galvivel.sambash_salesperson.webservices;

import com.galvivel.sambash_salesperson.LoginActivity;
import com.galvivel.sambash_salesperson.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for the sales person with this mobile number and password in the branch that
 * LoginActivity stored; its id, name and company db go to updateSalesPersonSharedPreference.
 */
public class ValidateSalesPersonLoginTask extends WebServiceTask<LoginActivity, String> {

    public ValidateSalesPersonLoginTask(LoginActivity activity) {
        super(activity, "ValidateSalesPersonLogin");
    }

    @Override
    protected JSONObject request(String[] params) throws JSONException {
        // Branch is read from storage, not params. If no branch is stored, put with null drops the
        // key, so no branch is sent.
        return new JSONObject().put("mobile_no", params[0]).put("password", params[1])
                .put("branch", storedLogin(R.string.login_company_branch, null));
    }

    @Override
    protected void onResponse(String response) throws JSONException {
        // Only the first row is used. An empty array throws a JSONException here, which
        // onPostExecute shows in the Status dialog.
        JSONObject salesPerson = new JSONArray(response).getJSONObject(0);
        // The order is id, name, company db; the receiver gets them only by position.
        activity.updateSalesPersonSharedPreference(new String[] {salesPerson.getString("sales_person_id"),
                salesPerson.getString("sales_person_name"), salesPerson.getString("company_db")});
    }
}
