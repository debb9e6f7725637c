/*
 * Shows per-product stock, target, sales and achieved percentage for one distributor over a date
 * range, plus totals and a primary-purchase summary. onCreate only builds the title and starts the
 * distributor fetch. loadDistributor fills the spinner and only then wires the date fields and
 * submit button, so they do nothing until a list has loaded. Submit sends the distributor id and
 * both dates, rewritten as year-month-day, to GetDistributorDashboardTask.
 * loadDistributorDashboard turns a two-element string array of JSON into list rows and summary
 * figures.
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

import com.galvivel.sambash_salesperson.webservices.GetDistributorDashboardTask;
import com.galvivel.sambash_salesperson.webservices.GetDistributorDetailsTask;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DistributorDashboardActivity extends AppCompatActivity {
    /**
     * The "0.00" pattern prints at least one integer digit and exactly two decimals, with no
     * grouping. For example, 0.5 prints as 0.50 and 1234.567 as 1234.57.
     */
    private DecimalFormat decimalFormatter = new DecimalFormat("0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distributor_dashboard);

        // Same custom action-bar title as AttendanceActivity: a bold TextView inside a vertical
        // LinearLayout replaces the default title.
        TextView titleTextView = new TextView(this);
        titleTextView.setTypeface(ResourcesCompat.getFont(DistributorDashboardActivity.this, R.font.open_sans_regular), Typeface.BOLD);
        titleTextView.setText(getString(R.string.distributor_dashboard));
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

        // Nothing else is set up here; the date defaults, pickers and submit handler wait for
        // loadDistributor.
        new GetDistributorDetailsTask(this).execute();
    }

    /**
     * Builds the spinner from JSON array text of objects with an int customer_id and a string
     * customer_name, behind a prompt entry with id 0. initializeListener runs only after the
     * adapter is set. If parsing throws, the alert shows and the date fields and submit button get
     * no listeners.
     */
    public void loadDistributor(String distributors) {
        try {
            JSONArray distributorJSONArray = new JSONArray(distributors);
            JSONObject distributorJSONObject = null;
            List<DistributorWithIdValue> distributorWithIdValues = new ArrayList<DistributorWithIdValue>();
            distributorWithIdValues.add(new DistributorWithIdValue(0, "Pls select Distributor"));
            for (int i = 0; i < distributorJSONArray.length(); i++) {
                distributorJSONObject = (JSONObject) distributorJSONArray.get(i);
                DistributorWithIdValue distributorWithIdValue = new DistributorWithIdValue(distributorJSONObject.getInt("customer_id"), distributorJSONObject.getString("customer_name"));
                distributorWithIdValues.add(distributorWithIdValue);
            }
            Spinner distributorSpinner = findViewById(R.id.distributorSpinner);
            ArrayAdapter<DistributorWithIdValue> distributorAdapter = new ArrayAdapter<DistributorWithIdValue>(this, android.R.layout.simple_spinner_item, distributorWithIdValues);
            distributorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            distributorSpinner.setAdapter(distributorAdapter);

            initializeListener();
        } catch (Exception ex) {
            ex.printStackTrace();
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(DistributorDashboardActivity.this);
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
     * Defaults the range to the whole current month. Start is day 1 and end is getActualMaximum of
     * DAY_OF_MONTH, e.g. 30 in April or 29 in a leap-year February. Both are written as
     * day-month-year with a 1-based month. Both fields are non-focusable, so taps open pickers
     * instead of the keyboard.
     */
    private void initializeListener() {
        final EditText startDateEditText = findViewById(R.id.startDateEditText);
        startDateEditText.setFocusable(false);
        startDateEditText.setClickable(true);
        final EditText endDateEditText = findViewById(R.id.endDateEditText);
        endDateEditText.setFocusable(false);
        endDateEditText.setClickable(true);
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        startDateEditText.setText("1" + "-" + (month+1) + "-" + year);
        startDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(DistributorDashboardActivity.this);
                LayoutInflater inflater = LayoutInflater.from(DistributorDashboardActivity.this);
                // These pickers set no date bounds, so any start and end can be chosen, in either
                // order.
                DatePicker datePicker = (DatePicker) inflater.inflate(R.layout.date_picker_spinner, null);
                builder.setPositiveButton("Set", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startDateEditText.setText(datePicker.getDayOfMonth() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getYear());
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setView(datePicker);
                // Preloads the picker from the field's d-M-y text, lowering the month by one to
                // match Calendar numbering.
                String dateValue = ((EditText) v).getText().toString();
                if (dateValue.length() > 0) {
                    String dateValues[] = dateValue.split("-");
                    datePicker.updateDate(Integer.parseInt(dateValues[2]), Integer.parseInt(dateValues[1]) - 1, Integer.parseInt(dateValues[0]));
                }
                builder.show();
            }
        });
        endDateEditText.setText("" + lastDay + "-" + (month + 1) + "-" + year);
        endDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(DistributorDashboardActivity.this);
                LayoutInflater inflater = LayoutInflater.from(DistributorDashboardActivity.this);
                DatePicker datePicker = (DatePicker) inflater.inflate(R.layout.date_picker_spinner, null);
                builder.setPositiveButton("Set", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        endDateEditText.setText(datePicker.getDayOfMonth() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getYear());
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setView(datePicker);
                // Same parse as for the start field.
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
                    final EditText startDateEditText = findViewById(R.id.startDateEditText);
                    String startDate = startDateEditText.getText().toString().trim();
                    final EditText endDateEditText = findViewById(R.id.endDateEditText);
                    String endDate = endDateEditText.getText().toString().trim();
                    Spinner distributorSpinner = findViewById(R.id.distributorSpinner);
                    DistributorWithIdValue distributorWithIdValue = (DistributorWithIdValue) distributorSpinner.getSelectedItem();
                    // Errors from an earlier attempt are cleared first. Checks then stop at the
                    // first failure, in the order start date, end date, distributor; the prompt's
                    // id 0 gives a toast.
                    startDateEditText.setError(null);
                    endDateEditText.setError(null);
                    if (!isValidField(startDate)) {
                        startDateEditText.setError("Pls select Start Date");
                        startDateEditText.requestFocus();
                    } else if (!isValidField(endDate)) {
                        endDateEditText.setError("Pls select End Date");
                        endDateEditText.requestFocus();
                    } else if (distributorWithIdValue.id > 0) {
                        String startDateParts[] = startDate.split("-");
                        // Day and year swap, so "1-4-Y" becomes "Y-4-1"; month and day stay
                        // unpadded.
                        startDate = startDateParts[2] + "-" + startDateParts[1] + "-" + startDateParts[0];
                        String endDateParts[] = endDate.split("-");
                        endDate = endDateParts[2] + "-" + endDateParts[1] + "-" + endDateParts[0];
                        // The task gets three strings in order: distributor id, start date, end
                        // date.
                        new GetDistributorDashboardTask(DistributorDashboardActivity.this).execute(String.valueOf(distributorWithIdValue.id), startDate, endDate);
                    } else {
                        Toast.makeText(DistributorDashboardActivity.this, "Pls select valid Distributor", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Any exception raised while reading or sending the form shows its message as
                    // a toast.
                    Toast.makeText(DistributorDashboardActivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Expects element 0 to be a JSON array of product rows with product_name, stock, target and
     * sales as strings. Element 1 must be a JSON array whose first object has total_purchase. Rows
     * are added before element 1 is read, so a failure there leaves the new rows on screen beside
     * summary texts from the previous load, with the message shown in a Status alert.
     */
    public void loadDistributorDashboard(String distributorDashboard[]) {
        try {
            LinearLayout dashboardLinearLayout = findViewById(R.id.dashboardLinearLayout);
            JSONArray distributorDashboardJSONArray = new JSONArray(distributorDashboard[0]);
            JSONObject distributorDashboardJSONObject = null;
            double totalStock = 0, totalTarget = 0, totalSales = 0, productStock = 0, productTarget = 0, productSales = 0, productAchieved = 0;
            // Removing the old rows first makes a repeated submit replace the list instead of
            // appending to it.
            dashboardLinearLayout.removeAllViews();
            for (int i = 0; i < distributorDashboardJSONArray.length(); i++) {
                distributorDashboardJSONObject = (JSONObject) distributorDashboardJSONArray.get(i);
                // Stock is parsed with no NULL check, so a non-numeric stock throws and ends the
                // whole load in the alert. A target or sales of NULL, in any letter case, counts
                // as 0.
                productStock = Double.valueOf(distributorDashboardJSONObject.getString("stock"));
                productTarget = (!distributorDashboardJSONObject.getString("target").equalsIgnoreCase("NULL")) ? Double.valueOf(distributorDashboardJSONObject.getString("target")) : 0;
                productSales = (!distributorDashboardJSONObject.getString("sales").equalsIgnoreCase("NULL")) ? Double.valueOf(distributorDashboardJSONObject.getString("sales")) : 0;
                LinearLayout dashboardListItem = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dashboard_list_item, null);

                ((TextView) dashboardListItem.findViewById(R.id.productNameTextView)).setText(distributorDashboardJSONObject.getString("product_name"));
                ((TextView) dashboardListItem.findViewById(R.id.stockTextView)).setText(String.valueOf(productStock));
                ((TextView) dashboardListItem.findViewById(R.id.targetTextView)).setText(String.valueOf(productTarget));
                ((TextView) dashboardListItem.findViewById(R.id.salesTextView)).setText(String.valueOf(productSales));
                // Achieved is sales divided by target, times 100, e.g. 45 against 60 gives 75.00%.
                // A zero target shows 0.00% instead of dividing by zero.
                productAchieved = (productTarget > 0) ? (productSales / productTarget) * 100 : 0;
                ((TextView) dashboardListItem.findViewById(R.id.achievedTextView)).setText(decimalFormatter.format(productAchieved) + "%");

                LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Margins are in pixels: 15 left and right, 5 top and bottom.
                itemParams.setMargins(15, 5, 15, 5);
                dashboardLinearLayout.addView(dashboardListItem, itemParams);
                // Totals add up the same parsed values shown in each row, with NULL entries
                // counted as 0.
                totalStock += productStock;
                totalTarget += productTarget;
                totalSales += productSales;
            }

            double primaryPurchase = 0, primaryTarget = 0, primaryAchieved = 0;
            JSONArray distributorPrimaryPurchaseJSONArray = new JSONArray(distributorDashboard[1]);
            // Only the first object of the purchase array is read; an empty array throws here.
            JSONObject distributorPrimaryPurchaseJSONObject = (JSONObject) distributorPrimaryPurchaseJSONArray.get(0);
            primaryPurchase = (!distributorPrimaryPurchaseJSONObject.getString("total_purchase").equalsIgnoreCase("NULL")) ? Double.valueOf(distributorPrimaryPurchaseJSONObject.getString("total_purchase")) : 0;
            // The primary target is the sum of the product targets. For example, a purchase of 900
            // against targets summing to 1200 gives 75.00%.
            primaryTarget = totalTarget;
            ((TextView) findViewById(R.id.primaryTotalTargetTextView)).setText(decimalFormatter.format(primaryTarget));
            ((TextView) findViewById(R.id.primaryTotalSalesTextView)).setText(decimalFormatter.format(primaryPurchase));
            primaryAchieved = (primaryTarget > 0 ) ? (primaryPurchase / primaryTarget) * 100 : 0;
            ((TextView) findViewById(R.id.primaryTotalAchievedTextView)).setText(decimalFormatter.format(primaryAchieved) + "%");

            ((TextView) findViewById(R.id.totalStockTextView)).setText(decimalFormatter.format(totalStock));
            ((TextView) findViewById(R.id.totalTargetTextView)).setText(decimalFormatter.format(totalTarget));
            ((TextView) findViewById(R.id.totalSalesTextView)).setText(decimalFormatter.format(totalSales));
            // productAchieved is reused for the overall ratio, total sales over total target, with
            // 0 when the total target is 0. With no rows, all four totals show 0.00.
            productAchieved = (totalTarget > 0) ? (totalSales / totalTarget) * 100 : 0;
            ((TextView) findViewById(R.id.totalAchievedTextView)).setText(decimalFormatter.format(productAchieved) + "%");
        } catch (Exception ex) {
            ex.printStackTrace();
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(DistributorDashboardActivity.this);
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
     * Text from getText().toString() is never null; whitespace-only text counts as empty.
     */
    private boolean isValidField(String field) {
        return field.trim().length() > 0;
    }

    /**
     * Same pairing as in AttendanceActivity: server id plus display name, with id 0 for the
     * prompt. toString gives the name the spinner shows.
     */
    private static class DistributorWithIdValue {
        private int id;
        private String name;

        private DistributorWithIdValue(int id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
