/*
 * Lets a salesperson record attendance against one distributor, for today or yesterday, with a
 * work-details note. onCreate builds the blue action-bar title, wires the date field and submit
 * button, and starts the distributor fetch. loadDistributor later fills the spinner from a JSON
 * array, behind a prompt entry with id 0. Submit checks distributor, date and details in that
 * order, rewrites the day-month-year text as year-month-day, adds the stored salesperson id and
 * passes one JSON object to InsertAttendanceTask.
 */
package com.galvivel.sambash_salesperson;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.galvivel.sambash_salesperson.webservices.GetDistributorDetailsTask;
import com.galvivel.sambash_salesperson.webservices.InsertAttendanceTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttendanceActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);

        // The title is a bold TextView inside a vertical LinearLayout, set as the action bar's
        // custom view with the default title turned off. getSupportActionBar is not null-checked,
        // so the activity theme has to provide an action bar.
        TextView titleTextView = new TextView(this);
        titleTextView.setTypeface(ResourcesCompat.getFont(AttendanceActivity.this, R.font.open_sans_regular), Typeface.BOLD);
        titleTextView.setText(getString(R.string.attendance));
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.heading_text_size));
        titleTextView.setTextColor(getResources().getColor(R.color.colorWhite));
        titleTextView.setGravity(Gravity.LEFT);
        LinearLayout titleLinearLayout = new LinearLayout(this);
        titleLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        titleLinearLayout.setOrientation(LinearLayout.VERTICAL);
        titleLinearLayout.addView(titleTextView);
        getSupportActionBar().setCustomView(titleLinearLayout);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorBlue)));

        // Listeners are attached before the distributor list exists, so submit can run while the
        // spinner still has no adapter; getSelectedItem then yields null and the read of its id
        // throws, which the catch reports as a toast.
        addListener();

        hideKeyboard();

        // Distributors are requested after the listeners exist, and the spinner has no adapter
        // until loadDistributor runs.
        new GetDistributorDetailsTask(this).execute();
    }

    /**
     * Expects JSON array text whose elements each hold an int customer_id and a string
     * customer_name. Any parse or key failure leaves the spinner unchanged and shows the exception
     * message in a Status alert, whose only button just closes it.
     */
    public void loadDistributor(String distributors) {
        try {
            JSONArray distributorJSONArray = new JSONArray(distributors);
            JSONObject distributorJSONObject = null;
            List<DistributorWithIdValue> distributorWithIdValues = new ArrayList<DistributorWithIdValue>();
            // Placeholder at position 0 with id 0, so the spinner opens on a prompt rather than a
            // real distributor. Submit rejects it, so id 0 is never sent.
            distributorWithIdValues.add(new DistributorWithIdValue(0, "Pls select Distributor"));
            for (int i = 0; i < distributorJSONArray.length(); i++) {
                distributorJSONObject = (JSONObject) distributorJSONArray.get(i);
                DistributorWithIdValue distributorWithIdValue = new DistributorWithIdValue(distributorJSONObject.getInt("customer_id"), distributorJSONObject.getString("customer_name"));
                distributorWithIdValues.add(distributorWithIdValue);
            }
            Spinner distributorSpinner = findViewById(R.id.distributorSpinner);
            // ArrayAdapter shows each entry through its toString, which returns the distributor
            // name.
            ArrayAdapter<DistributorWithIdValue> distributorAdapter = new ArrayAdapter<DistributorWithIdValue>(this, android.R.layout.simple_spinner_item, distributorWithIdValues);
            distributorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            distributorSpinner.setAdapter(distributorAdapter);
        } catch (Exception ex) {
            ex.printStackTrace();
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(AttendanceActivity.this);
            alertDialog.setTitle("Status");
            alertDialog.setMessage(ex.getMessage());
            alertDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alertDialog.create().show();
        }
    }

    /**
     * The date field is made non-focusable so a tap opens the picker instead of the keyboard. Its
     * text changes only through this default or the picker dialog.
     */
    private void addListener() {
        final EditText attendanceDateEditText = findViewById(R.id.attendanceDateEditText);
        attendanceDateEditText.setFocusable(false);
        attendanceDateEditText.setClickable(true);
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar months start at 0, so one is added: day 5 of Calendar month 2 is written as 5-3
        // followed by the year, with no zero padding.
        attendanceDateEditText.setText(day + "-" + (month + 1) + "-" + year);
        attendanceDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AttendanceActivity.this);
                LayoutInflater inflater = LayoutInflater.from(AttendanceActivity.this);
                DatePicker datePicker = (DatePicker) inflater.inflate(R.layout.date_picker_spinner, null);
                Calendar calendar = Calendar.getInstance();
                // The lower bound is yesterday at 00:00:00 and the upper bound is the current
                // time, so only yesterday or today can be picked. On the 1st, day minus one is 0,
                // which the lenient Calendar rolls back to the last day of the previous month.
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) - 1, 0, 0, 0);
                datePicker.setMinDate(calendar.getTimeInMillis());
                datePicker.setMaxDate(System.currentTimeMillis());
                builder.setPositiveButton("Set", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        attendanceDateEditText.setText(datePicker.getDayOfMonth() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getYear());
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setView(datePicker);
                // Preloads the picker from the field's current text. Splitting on "-" gives day,
                // month and year, and the month is lowered by one to match Calendar numbering. The
                // field only ever holds this code's own d-M-y text, so three parts are present.
                String dateValue = ((EditText) v).getText().toString();
                if (dateValue.length() > 0) {
                    String dateValues[] = dateValue.split("-");
                    datePicker.updateDate(Integer.parseInt(dateValues[2]), Integer.parseInt(dateValues[1]) - 1, Integer.parseInt(dateValues[0]));
                }
                builder.show();
            }
        });
        Button submitButton = findViewById(R.id.submitButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    final EditText attendanceDateEditText = findViewById(R.id.attendanceDateEditText);
                    String attendanceDate = attendanceDateEditText.getText().toString().trim();
                    Spinner distributorSpinner = findViewById(R.id.distributorSpinner);
                    DistributorWithIdValue distributorWithIdValue = (DistributorWithIdValue) distributorSpinner.getSelectedItem();
                    final EditText workDetailsEditText = findViewById(R.id.workDetailsEditText);
                    String workDetails = workDetailsEditText.getText().toString().trim();
                    // Errors from an earlier attempt are cleared first, so only the first failing
                    // check is marked.
                    attendanceDateEditText.setError(null);
                    workDetailsEditText.setError(null);
                    // Checks stop at the first failure. The placeholder id 0 gives a toast; after
                    // that, an empty date or empty details sets an error on that field and focuses
                    // it.
                    if (distributorWithIdValue.id == 0) {
                        Toast.makeText(AttendanceActivity.this, "Pls select valid Distributor", Toast.LENGTH_SHORT).show();
                    } else if (!isValidField(attendanceDate)) {
                        attendanceDateEditText.setError("Pls select Attendance Date");
                        attendanceDateEditText.requestFocus();
                    } else if (!isValidField(workDetails)) {
                        workDetailsEditText.setError("Pls enter Work Details");
                        workDetailsEditText.requestFocus();
                    } else {
                        String attendanceDateParts[] = attendanceDate.split("-");
                        // Swaps day and year, so "5-3-Y" becomes "Y-3-5"; month and day stay
                        // without zero padding.
                        attendanceDate = attendanceDateParts[2] + "-" + attendanceDateParts[1] + "-" + attendanceDateParts[0];
                        // The salesperson id is read from the preferences file named by the
                        // login_sales_person_name resource, under the login_sales_person_id key.
                        // An empty string is sent when nothing is stored.
                        SharedPreferences sharedPreferences = AttendanceActivity.this.getSharedPreferences(getString(R.string.login_sales_person_name), Context.MODE_PRIVATE);
                        String salesPersonId = sharedPreferences.getString(AttendanceActivity.this.getString(R.string.login_sales_person_id), "");
                        JSONObject insertAttendanceJSONObject = new JSONObject();
                        insertAttendanceJSONObject.put("sales_person_id", salesPersonId);
                        insertAttendanceJSONObject.put("customer_id", distributorWithIdValue.id);
                        insertAttendanceJSONObject.put("attendance_date", attendanceDate);
                        insertAttendanceJSONObject.put("work_details", workDetails);
                        // The customer id is sent as a number and the other three fields as
                        // strings.
                        new InsertAttendanceTask(AttendanceActivity.this).execute(insertAttendanceJSONObject);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(AttendanceActivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Callers pass text taken from an EditText, so field is never null; text of only spaces counts
     * as empty.
     */
    private boolean isValidField(String field) {
        return field.trim().length() > 0;
    }

    private void hideKeyboard() {
        // Can also use the android:windowSoftInputMode property of the activity
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Pairs a distributor's server id with its display name; id 0 marks the prompt entry.
     */
    private static class DistributorWithIdValue {
        private int id;
        private String name;

        private DistributorWithIdValue(int id, String name) {
            this.id = id;
            this.name = name;
        }

        /**
         * The returned name is the text the spinner shows for this entry.
         */
        @Override
        public String toString() {
            return name;
        }
    }
}
