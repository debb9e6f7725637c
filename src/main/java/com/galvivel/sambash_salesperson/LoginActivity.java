/*
 * Collects a mobile number and password, checks that both are non-blank, saves the chosen branch
 * in a private preferences file, then passes the credentials to a background login task. The
 * preferences file is named by the login_sales_person_name string resource, and MainActivity reads
 * the same file to decide whether someone is logged in. updateSalesPersonSharedPreference is the
 * completion step: it stores the returned identity and switches to MainActivity.
 */
package com.galvivel.sambash_salesperson;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import com.galvivel.sambash_salesperson.webservices.ValidateSalesPersonLoginTask;

public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        addButtonListener();
        hideKeyboard();
    }

    private void addButtonListener() {

        Button submitButton = findViewById(R.id.loginButton);
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The fields are looked up on each click, so the text is read at submit time
                // rather than when the listener was created.
                EditText mobileNoEditText = findViewById(R.id.mobileNoEditText);
                String mobileNo = mobileNoEditText.getText().toString();
                EditText passwordEditText = findViewById(R.id.passwordEditText);
                String password = passwordEditText.getText().toString();

                // Both errors are cleared first so that only the first failing field shows a
                // message, with the mobile number checked before the password.
                mobileNoEditText.setError(null);
                passwordEditText.setError(null);
                if (!isValidField(mobileNo)) {
                    mobileNoEditText.setError("Pls enter registered Mobile Number");
                    mobileNoEditText.requestFocus();
                } else if (!isValidField(password)) {
                    passwordEditText.setError("Pls enter Password");
                    passwordEditText.requestFocus();
                } else {
                    RadioButton chennaiRadioButton = findViewById(R.id.radioChennai);
                    RadioButton maduraiRadioButton = findViewById(R.id.radioMadurai);
                    SharedPreferences sharedpreferences = LoginActivity.this.getSharedPreferences(getString(R.string.login_sales_person_name), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    // If neither radio button is checked, no branch is written, and a branch saved
                    // by an earlier login stays in place.
                    if(chennaiRadioButton.isChecked()) {
                        editor.putString(getString(R.string.login_company_branch), getString(R.string.chennai));
                    } else if (maduraiRadioButton.isChecked()) {
                        editor.putString(getString(R.string.login_company_branch), getString(R.string.madurai));
                    }
                    // commit writes synchronously, so the branch is stored before the login task
                    // is started.
                    editor.commit();
                    ValidateSalesPersonLoginTask validateSalesPersonLoginTask = new ValidateSalesPersonLoginTask(LoginActivity.this);
                    validateSalesPersonLoginTask.execute(mobileNo, password);
                }
            }
        });
    }

    /**
     * Expects at least three entries in the order id, name, company database; fewer throws
     * ArrayIndexOutOfBoundsException. The stored name is what MainActivity treats as the logged-in
     * marker, and finish removes the login screen from the back stack.
     */
    public void updateSalesPersonSharedPreference(String[] salesPersonInfo) {
        SharedPreferences sharedpreferences = LoginActivity.this.getSharedPreferences(getString(R.string.login_sales_person_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(getString(R.string.login_sales_person_id), salesPersonInfo[0]);
        editor.putString(getString(R.string.login_sales_person_name), salesPersonInfo[1]);
        editor.putString(getString(R.string.login_company_db), salesPersonInfo[2]);
        editor.commit();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    public boolean isValidField(String fieldValue) {
        // Trimming makes whitespace-only input count as empty, for example "  " has trimmed length
        // 0 and returns false.
        if(fieldValue.trim().length() > 0) {
            return true;
        }
        return false;
    }

    private void hideKeyboard() {
        // ALWAYS_HIDDEN keeps the soft keyboard closed when the window gains focus, until a field
        // is tapped.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
