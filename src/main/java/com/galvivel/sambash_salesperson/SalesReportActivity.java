/*
 * Lets the user pick a distributor and a date range, then lists the matching sales lines with a
 * quantity total. Setup runs in a fixed order: onCreate styles the action bar and starts a task
 * that fetches distributors; loadDistributor fills the spinner and only then calls
 * initializeListener to attach the date pickers and the submit button; submit starts a report task
 * whose rows loadSalesReport renders. Dates are kept in the fields as unpadded day-month-year
 * text, edited through a spinner-style DatePicker dialog, and reversed to year first before being
 * sent.
 */
package com.galvivel.sambash_salesperson;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.galvivel.sambash_salesperson.webservices.GetSalesReportTask;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class SalesReportActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_report);

        // The title is a plain TextView built in code and placed in the action bar as a custom
        // view, which is why the default title is turned off below.
        TextView titleTextView = new TextView(this);
        Typeface typeface = ResourcesCompat.getFont(this, R.font.open_sans_regular);
        titleTextView.setTypeface(typeface, Typeface.BOLD);
        titleTextView.setText(getString(R.string.sales_report));
        // getDimension returns pixels, so the unit must be COMPLEX_UNIT_PX; treating the value as
        // sp would scale it twice.
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.heading_text_size));
        titleTextView.setTextColor(getResources().getColor(R.color.colorWhite));
        titleTextView.setGravity(Gravity.LEFT);

        LinearLayout linearLayout = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        linearLayout.addView(titleTextView);
        getSupportActionBar().setCustomView(linearLayout);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorBlue)));

        GetDistributorDetailsTask getDistributorDetailsTask = new GetDistributorDetailsTask(SalesReportActivity.this);
        // Runs with no arguments, since the distributor list depends on no input from this screen.
        getDistributorDetailsTask.execute();
    }

    /**
     * Expects a JSON array of objects with customer_id and customer_name. If parsing fails, the
     * dialog is shown and initializeListener is never called, so the date fields and submit button
     * get no listeners from this code.
     */
    public void loadDistributor(String responseData) {
        try {

            JSONArray distributorArray = new JSONArray(responseData);
            ArrayList<DistributorWithIdValue> distributorList = new ArrayList<DistributorWithIdValue>();
            // Index 0 is a placeholder with id 0, and submit treats id 0 as nothing chosen, so a
            // real distributor with id 0 would be rejected the same way.
            distributorList.add(new DistributorWithIdValue(0, "Pls select Distributor"));

            for(int count=0; count < distributorArray.length(); count++) {
                JSONObject distributorObject = (JSONObject)distributorArray.get(count);
                int id = distributorObject.getInt("customer_id");
                String displayValue = distributorObject.getString("customer_name");
                distributorList.add(new DistributorWithIdValue(id, displayValue));
            }

            Spinner spinner = findViewById(R.id.distributorSpinner);
            ArrayAdapter<DistributorWithIdValue> dataAdapter = new ArrayAdapter<DistributorWithIdValue>(this, android.R.layout.simple_spinner_item, distributorList);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(dataAdapter);
            // Listeners are attached only after the spinner has its adapter, so submit always
            // finds a DistributorWithIdValue selected. Each successful load attaches them again,
            // replacing the earlier ones.
            initializeListener();
        } catch (Exception e) {
            e.printStackTrace();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Status");
            builder.setMessage(e.getMessage());
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.create().show();
        }
    }

    private void initializeListener() {
        EditText startDateEditText = findViewById(R.id.startDateEditText);
        // The field is clickable but not focusable, so a tap opens the picker dialog instead of
        // the keyboard and the text cannot be typed.
        startDateEditText.setFocusable(false);
        startDateEditText.setClickable(true);

        EditText endDateEditText = findViewById(R.id.endDateEditText);
        endDateEditText.setFocusable(false);
        endDateEditText.setClickable(true);

        Calendar c = Calendar.getInstance();
        int currentYear = c.get(Calendar.YEAR);
        int currentMonth = c.get(Calendar.MONTH);
        int currentDate = c.get(Calendar.DATE);
        // Both fields start at today in unpadded d-M-yyyy form; for example, day 5 of month index
        // 2 in year Y becomes "5-3-Y".
        startDateEditText.setText(currentDate + "-" + (currentMonth + 1) + "-" + currentYear);
        startDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SalesReportActivity.this);
                LayoutInflater inflater = LayoutInflater.from(SalesReportActivity.this);
                final DatePicker datePicker = (DatePicker) inflater.inflate(R.layout.date_picker_spinner, null);
                // Caps the picker at the current moment, so no future date can be chosen.
                datePicker.setMaxDate(System.currentTimeMillis());
                // The field's current text is parsed back to preset the picker: "5-3-Y" gives day
                // 5 and month index 2, because DatePicker months are zero-based. Text that is not
                // in this three-part form throws here.
                String dateValue = ((EditText)v).getText().toString();
                if(dateValue.length() > 0) {
                    String[] dateValues = dateValue.split("-");
                    int yearValue = Integer.parseInt(dateValues[2]);
                    int monthValue = Integer.parseInt(dateValues[1]) - 1;
                    int dateOfMonthValue = Integer.parseInt(dateValues[0]);
                    datePicker.updateDate(yearValue, monthValue, dateOfMonthValue);
                }
                alertDialogBuilder.setView(datePicker);

                alertDialogBuilder.setPositiveButton("Set",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // getMonth is zero-based, so the +1 keeps the stored text in the d-M-yyyy
                        // shape that the parser above expects.
                        startDateEditText.setText(datePicker.getDayOfMonth() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getYear());
                    }
                });

                // Cancel leaves the field unchanged.
                alertDialogBuilder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });

        endDateEditText.setText(currentDate + "-" + (currentMonth + 1) + "-" + currentYear);
        // The end field behaves the same way as the start field, with its own picker dialog
        // writing to the end field.
        endDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SalesReportActivity.this);
                LayoutInflater inflater = LayoutInflater.from(SalesReportActivity.this);
                final DatePicker datePicker = (DatePicker) inflater.inflate(R.layout.date_picker_spinner, null);
                datePicker.setMaxDate(System.currentTimeMillis());
                String dateValue = ((EditText)v).getText().toString();
                if(dateValue.length() > 0) {
                    String[] dateValues = dateValue.split("-");
                    int yearValue = Integer.parseInt(dateValues[2]);
                    int monthValue = Integer.parseInt(dateValues[1]) - 1;
                    int dateOfMonthValue = Integer.parseInt(dateValues[0]);
                    datePicker.updateDate(yearValue, monthValue, dateOfMonthValue);
                }
                alertDialogBuilder.setView(datePicker);

                alertDialogBuilder.setPositiveButton("Set",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        endDateEditText.setText(datePicker.getDayOfMonth() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getYear());
                    }
                });

                alertDialogBuilder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });

        Button submitButton = findViewById(R.id.submitButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    Spinner distributorSpinner = findViewById(R.id.distributorSpinner);
                    DistributorWithIdValue distributorWithIdValue = (DistributorWithIdValue) distributorSpinner.getSelectedItem();
                    int distributorId = distributorWithIdValue.id;

                    EditText startDateEditText = findViewById(R.id.startDateEditText);
                    String startDate = startDateEditText.getText().toString().trim();

                    EditText endDateEditText = findViewById(R.id.endDateEditText);
                    String endDate = endDateEditText.getText().toString().trim();

                    startDateEditText.setError(null);
                    endDateEditText.setError(null);

                    // Checks run in order, distributor first, then start date, then end date, and
                    // only the first failure is reported.
                    if (distributorId == 0) {
                        Toast.makeText(SalesReportActivity.this, "Pls select valid Distributor", Toast.LENGTH_SHORT).show();
                    } else if (!isValidField(startDate)) {
                        startDateEditText.setError("Pls select Start Date");
                        startDateEditText.requestFocus();
                    } else if (!isValidField(endDate)) {
                        endDateEditText.setError("Pls select End Date");
                        endDateEditText.requestFocus();
                    } else {

                        // convert d-M-yyyy to yyyy-M-d for the service
                        String[] startDateFieldSeperated = startDate.split("-");
                        // For example, "5-3-Y" becomes "Y-3-5", with no padding added.
                        String startDateYearFirst = startDateFieldSeperated[2] + "-" + startDateFieldSeperated[1] + "-" + startDateFieldSeperated[0];
                        String[] endDateFieldSeperated = endDate.split("-");
                        String endDateYearFirst = endDateFieldSeperated[2] + "-" + endDateFieldSeperated[1] + "-" + endDateFieldSeperated[0];

                        GetSalesReportTask getSalesReportTask = new GetSalesReportTask(SalesReportActivity.this);
                        // Arguments are passed by position as distributor id, start date, end
                        // date.
                        getSalesReportTask.execute(String.valueOf(distributorId), startDateYearFirst, endDateYearFirst);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(SalesReportActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Expects a JSON array of objects with product_name, sales_date and sale_qty. The array is
     * parsed before the old rows are removed, so a response that is not an array leaves the
     * previous report on screen. A failure inside the loop leaves a partial list with no total
     * row.
     */
    public void loadSalesReport(String responseData) {
        try {
            LinearLayout linearLayout = findViewById(R.id.salesReportLinearLayout);
            JSONArray responseDataArray = new JSONArray(responseData);
            linearLayout.removeAllViews();

            double totalQty = 0;
            for(int count=0; count<responseDataArray.length(); count++) {
                JSONObject responseDataObject = (JSONObject)responseDataArray.get(count);
                LayoutInflater inflater = LayoutInflater.from(SalesReportActivity.this);
                LinearLayout cardLayout = (LinearLayout) inflater.inflate(R.layout.sales_report_list_item, null);
                TextView productNameTextView = cardLayout.findViewById(R.id.productNameTextView);
                productNameTextView.setText(responseDataObject.getString("product_name"));
                TextView salesDateTextView = cardLayout.findViewById(R.id.salesDateTextView);
                String[] salesDate = responseDataObject.getString("sales_date").split("-");
                // Reverses the three dash-separated parts, so a year-first date is displayed day
                // first.
                salesDateTextView.setText(salesDate[2] + "-" + salesDate[1] + "-" + salesDate[0]);
                TextView salesQtyTextView = cardLayout.findViewById(R.id.salesQtyTextView);
                salesQtyTextView.setText(responseDataObject.getString("sale_qty") + " kg");

                LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // setMargins takes pixels, so the 15 and 5 are not scaled by screen density.
                itemParams.setMargins(15, 5, 15, 5);
                linearLayout.addView(cardLayout, itemParams);
                // Each quantity is parsed from its string and added as a double: rows of "2.5" and
                // "4" give 6.5, shown as "6.5 kg" in the total row. A non-numeric quantity throws
                // after its row has already been added.
                totalQty = totalQty + Double.valueOf(responseDataObject.getString("sale_qty"));
            }
            LayoutInflater inflater = LayoutInflater.from(SalesReportActivity.this);
            // The total row reuses the item layout and leaves the product name view as the layout
            // defines it. An empty response still produces this row, showing "0.0 kg".
            LinearLayout cardLayout = (LinearLayout) inflater.inflate(R.layout.sales_report_list_item, null);
            TextView salesDateTextView = cardLayout.findViewById(R.id.salesDateTextView);
            salesDateTextView.setText("Total ");
            TextView salesQtyTextView = cardLayout.findViewById(R.id.salesQtyTextView);
            salesQtyTextView.setText(String.valueOf(totalQty) + " kg");

            LinearLayout.LayoutParams itemParams =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemParams.setMargins(15, 5, 15, 5);
            linearLayout.addView(cardLayout, itemParams);
        } catch (Exception e) {
            e.printStackTrace();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Status");
            builder.setMessage(e.getMessage());
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.create().show();
        }
    }

    /**
     * A spinner item that pairs a distributor id with its display name, and the id is what gets
     * sent with the report request.
     */
    private static class DistributorWithIdValue {
        private int id;
        private String name;

        private DistributorWithIdValue(int id, String name) {
            this.id = id;
            this.name = name;
        }

        /**
         * ArrayAdapter displays each item through toString, so the spinner shows only the name.
         */
        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Trimming makes whitespace-only input count as empty; the date fields are already trimmed
     * before they reach this check.
     */
    private boolean isValidField(String fieldValue) {
        if(fieldValue.trim().length() > 0) {
            return true;
        }
        return false;
    }

}
