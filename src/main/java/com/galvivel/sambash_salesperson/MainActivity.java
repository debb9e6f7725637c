/*
 * Acts as the home screen: it redirects to LoginActivity when no sales-person name is stored, and
 * otherwise connects a navigation drawer and a set of buttons to the dashboard, attendance and
 * sales report screens and to logout. On start it turns the current calendar month into a date
 * range and runs a background task for the stored sales-person id over that range.
 * updateAchievmentDetails takes two JSON strings, works out primary and secondary achievement
 * percentages against the target, and fills the dashboard views. Logout removes the stored name
 * and returns to login, so the next launch redirects again.
 */
package com.galvivel.sambash_salesperson;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.galvivel.sambash_salesperson.webservices.GetSalesPersonAchievmentTask;

import java.text.DecimalFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Fixed two decimal places, so 75 shows as "75.00" and 0 as "0.00"; both percentage views use
     * it.
     */
    private DecimalFormat decimalFormatter = new DecimalFormat("0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        SharedPreferences sharedpreferences = MainActivity.this.getSharedPreferences(getString(R.string.login_sales_person_name), Context.MODE_PRIVATE);
        // The stored name is the logged-in marker. When it is absent the activity finishes and
        // skips all view setup below, so no listeners are attached and no achievement request is
        // made.
        if(sharedpreferences.getString(getString(R.string.login_sales_person_name), null) == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            final DrawerLayout mDrawerLayout= findViewById(R.id.sambashDrawerLayout);
            ImageButton menuImageButton = findViewById(R.id.menuImageButton);
            menuImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // One button both opens and closes the left drawer, depending on its current
                    // state.
                    if(mDrawerLayout.isDrawerOpen(Gravity.START)) {
                        mDrawerLayout.closeDrawer(Gravity.START);
                    } else {
                        mDrawerLayout.openDrawer(Gravity.START);
                    }
                }
            });
            NavigationView navigationView = findViewById(R.id.navigationView);
            // A null tint keeps the menu icons in their own drawable colours instead of the
            // default tint.
            navigationView.setItemIconTintList(null);
            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem menuItem) {
                    // The drawer is closed before navigating, so it is already shut when the user
                    // comes back to this screen.
                    menuItem.setChecked(true);
                    mDrawerLayout.closeDrawers();

                    if(menuItem.getItemId() == R.id.menu_distributor_dashboard) {
                        Intent intent = new Intent(MainActivity.this, DistributorDashboardActivity.class);
                        MainActivity.this.startActivity(intent);
                        return true;
                    } else if (menuItem.getItemId() == R.id.menu_attendance) {
                        Intent intent = new Intent(MainActivity.this, AttendanceActivity.class);
                        MainActivity.this.startActivity(intent);
                        return true;
                    } else if (menuItem.getItemId() == R.id.menu_sales_report) {
                        Intent intent = new Intent(MainActivity.this, SalesReportActivity.class);
                        MainActivity.this.startActivity(intent);
                        return true;
                    } else if (menuItem.getItemId() == R.id.menu_logout) {
                        // Putting null for a key removes it, so afterwards the check in onCreate
                        // finds no name and sends the user to login.
                        SharedPreferences sharedpreferences = MainActivity.this.getSharedPreferences(getString(R.string.login_sales_person_name), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putString(getString(R.string.login_sales_person_name), null);
                        editor.commit();
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        MainActivity.this.startActivity(intent);
                        finish();
                        return true;
                    }
                    // Unmatched items are still reported as handled, which keeps them displayed as
                    // selected.
                    return true;
                }
            });
            TextView userIdTextView = navigationView.getHeaderView(0).findViewById(R.id.navUserIdTextView);
            // "User Name" is shown only if the key is missing, a case the redirect check above
            // already rules out.
            userIdTextView.setText(sharedpreferences.getString(getString(R.string.login_sales_person_name), "User Name"));

            Button distributorDashboardButton = findViewById(R.id.distributorDashboardButton);
            distributorDashboardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MainActivity.this, DistributorDashboardActivity.class);
                    MainActivity.this.startActivity(intent);
                }
            });

            Button attendanceButton = findViewById(R.id.attendanceButton);
            attendanceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MainActivity.this, AttendanceActivity.class);
                    MainActivity.this.startActivity(intent);
                }
            });

            Button salesReportButton = findViewById(R.id.salesReportButton);
            salesReportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MainActivity.this, SalesReportActivity.class);
                    MainActivity.this.startActivity(intent);
                }
            });

            // These are the same logout steps as the drawer's logout item, so a change to one
            // should be mirrored in the other.
            Button logoutButton = findViewById(R.id.logoutButton);
            logoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPreferences sharedpreferences = MainActivity.this.getSharedPreferences(getString(R.string.login_sales_person_name), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString(getString(R.string.login_sales_person_name), null);
                    editor.commit();
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    MainActivity.this.startActivity(intent);
                    finish();
                }
            });

            TextView versionTextView = findViewById(R.id.versionTextView);
            versionTextView.setText("Version - 1.9");

            // Falls back to "0" when no id was stored, and that value is still sent to the
            // service.
            String salesPersonId = sharedpreferences.getString(getString(R.string.login_sales_person_id), "0");
            Calendar c = Calendar.getInstance();
            int currentYear = c.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, hence the +1 below. getActualMaximum gives the real
            // length of the current month, including 29 for a leap-year February.
            int currentMonth = c.get(Calendar.MONTH);
            int lastDateOfCurrentMonth = c.getActualMaximum(Calendar.DATE);
            // The request range is year first with no zero padding: in a 30-day month at index 5
            // of year Y, fromDate is "Y-6-1" and toDate is "Y-6-30".
            String fromDate = currentYear + "-" + (currentMonth + 1) + "-" + "1";
            String toDate = currentYear + "-" + (currentMonth + 1) + "-" + lastDateOfCurrentMonth;

            TextView overallPrimaryTextView = findViewById(R.id.overallPrimaryTextView);
            // The displayed period is day first, the reverse of the request strings, and the
            // primary and secondary headings show the same range.
            String overallPrimaryAchievementPeriod = "1" + "-" + (currentMonth + 1) + "-" + currentYear + " to " + lastDateOfCurrentMonth + "-" + (currentMonth + 1) + "-" + currentYear;
            overallPrimaryTextView.setText("Overall Primary " + overallPrimaryAchievementPeriod);

            TextView overallSecondaryTextView = findViewById(R.id.overallSecondaryTextView);
            String overallSecondaryAchievementPeriod = "1" + "-" + (currentMonth + 1) + "-" + currentYear + " to " + lastDateOfCurrentMonth + "-" + (currentMonth + 1) + "-" + currentYear;
            overallSecondaryTextView.setText("Overall Secondary " + overallSecondaryAchievementPeriod);

            GetSalesPersonAchievmentTask getSalesPersonAchievmentTask = new GetSalesPersonAchievmentTask(MainActivity.this);
            // Arguments are passed by position as id, start date, end date.
            getSalesPersonAchievmentTask.execute(salesPersonId, fromDate, toDate);
        }
    }

    /**
     * Expects two JSON array strings: index 0 holds an object with stock, target and sales, and
     * index 1 holds an object with total_purchase. Only the first object of each array is read.
     * Any parse or lookup failure, such as a missing key, a string that is not an array or fewer
     * than two entries, goes to the catch and is shown in a dialog; views filled before the
     * failure keep their new text.
     */
    public void updateAchievmentDetails(String[] achievementDetails) {
        try {
            double stock = 0;
            double target = 0;
            double sales = 0;
            double totalPurchase = 0;

            JSONArray achievmentGrid0 = new JSONArray(achievementDetails[0]);
            JSONObject achievmentJsonObject0 = (JSONObject) achievmentGrid0.get(0);
            stock = Double.valueOf(achievmentJsonObject0.getString("stock"));
            // A literal "NULL" in any case leaves the value at 0. stock has no such check, so a
            // non-numeric stock goes straight to the catch.
            if(!achievmentJsonObject0.getString("target").equalsIgnoreCase("NULL")) {
                target = Double.valueOf(achievmentJsonObject0.getString("target"));
            }
            if(!achievmentJsonObject0.getString("sales").equalsIgnoreCase("NULL")) {
                sales = Double.valueOf(achievmentJsonObject0.getString("sales"));
            }

            JSONArray achievmentGrid1 = new JSONArray(achievementDetails[1]);
            JSONObject achievmentJsonObject1 = (JSONObject) achievmentGrid1.get(0);
            if(!achievmentJsonObject1.getString("total_purchase").equalsIgnoreCase("NULL")) {
                totalPurchase = Double.valueOf(achievmentJsonObject1.getString("total_purchase"));
            }

            TextView primaryTargetTextView = findViewById(R.id.primaryTargetTextView);
            primaryTargetTextView.setText(String.valueOf(target));

            TextView primarySalesTextView = findViewById(R.id.primarySalesTextView);
            primarySalesTextView.setText(String.valueOf(totalPurchase));

            // Primary achievement compares total purchase with target: a purchase of 450 against a
            // target of 600 gives 75.00%. A target of 0 leaves it at 0.00% instead of dividing by
            // zero.
            double primaryAchievedPercentage = 0.0;
            if(target > 0) {
                primaryAchievedPercentage = (totalPurchase / target) * 100;
            }
            TextView primaryAchievedTextView = findViewById(R.id.primaryAchievedTextView);
            primaryAchievedTextView.setText(decimalFormatter.format(primaryAchievedPercentage) + "%");

            TextView stockTextView = findViewById(R.id.stockTextView);
            // String.valueOf on a double always shows a decimal part, so a stock of 12 displays as
            // "12.0".
            stockTextView.setText(String.valueOf(stock));

            TextView targetTextView = findViewById(R.id.targetTextView);
            targetTextView.setText(String.valueOf(target));
            TextView salesTextView = findViewById(R.id.salesTextView);
            salesTextView.setText(String.valueOf(sales));
            // Secondary achievement compares sales with the same target and uses the same
            // zero-target guard.
            double achievedPercentage = 0.0;
            if (target > 0) {
                achievedPercentage = (sales / target) * 100;
            }
            TextView achievedTextView = findViewById(R.id.achievedTextView);
            achievedTextView.setText(decimalFormatter.format(achievedPercentage) + "%");
        } catch (Exception e) {
            e.printStackTrace();
            // The dialog's only button just dismisses it, and the message is the exception's own
            // text.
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
}
