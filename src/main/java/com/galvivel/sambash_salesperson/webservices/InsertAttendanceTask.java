package com.galvivel.sambash_salesperson.webservices;

import com.galvivel.sambash_salesperson.AttendanceActivity;

import org.json.JSONObject;

/**
 * Sends one attendance (sales_person_id, customer_id, attendance_date, work_details) to the
 * server and shows its answer in a "Status" dialog.
 */
public class InsertAttendanceTask extends WebServiceTask<AttendanceActivity, JSONObject> {

    public InsertAttendanceTask(AttendanceActivity activity) {
        super(activity, "InsertAttendance");
    }

    @Override
    protected JSONObject request(JSONObject[] params) {
        // The caller builds the object with the server's field names. It is posted as given, so
        // params[0] must be there.
        return params[0];
    }

    @Override
    protected void onResponse(String response) {
        // The server's answer, whether saved or refused, goes to the same dialog.
        showStatus(response);
    }
}
