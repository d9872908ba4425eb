/*
 * Lets a user, identified by the "USER_CODE" intent extra, set a new password and then sends them
 * onward. onCreate clears the shared MainActivity.cashierName and wires the button. A click runs
 * signIn, which validates both fields and stores the password through
 * DatabaseController.updateUser. On success it chooses between MainActivity and SyncActivity using
 * the last sync time in shared preferences, the lookup sync window from Setting, and whether the
 * user is the super user. Back presses are ignored, so the only way forward is a successful
 * signIn.
 */
package com.welmevan.ubsService;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welmevan.ubsService.common.InputValidation;
import com.welmevan.ubsService.dataAccess.entity.Setting;
import com.welmevan.ubsService.dataAccess.entity.User;
import com.welmevan.ubsService.dataAccess.sqllite.DatabaseController;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ResetPasswordActivity extends Activity implements View.OnClickListener {
    private EditText txtPassword1;
    private EditText txtPassword2;
    private TextInputLayout txtPassword1Layout;
    private TextInputLayout txtConfirmPasswordLayout;
    private Button btnLogin;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared before the layout loads so that no earlier cashier stays recorded while the
        // password is being reset.
        MainActivity.cashierName = "";
        setContentView(R.layout.reset_password_activity);
        buildUI();
    }

    private void buildUI() {
        txtPassword1 = (EditText) this.findViewById(R.id.txt_password1);
        txtPassword1Layout = (TextInputLayout) this.findViewById(R.id.txt_password1_layout);
        // Error display is turned on up front so the later setError calls on both layouts can show
        // their messages.
        txtPassword1Layout.setErrorEnabled(true);
        txtPassword2 = (EditText) this.findViewById(R.id.txt_confirm_password);
        txtConfirmPasswordLayout = (TextInputLayout) this.findViewById(R.id.txt_confirm_password_layout);
        txtConfirmPasswordLayout.setErrorEnabled(true);

        btnLogin = (Button) this.findViewById(R.id.btn_signin);
        btnLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_signin) {
            signIn();
        }
    }

    private void signIn() {
        // Clears the messages from the previous attempt, so only the first check that fails below
        // shows an error.
        txtPassword1Layout.setError("");
        txtConfirmPasswordLayout.setError("");
        // The checks run in order and each one returns early: the first field must be filled, then
        // both fields must match, then the password must pass isAcceptedPassword.
        if (!InputValidation.isNotEmptyNumber(txtPassword1, getString(R.string.password_not_available), txtPassword1Layout)) {
            return;
        }
        if (!InputValidation.isValidPassword(txtPassword1, txtPassword2, txtConfirmPasswordLayout, getString(R.string.password_confirm_pwd_not_equels))) {
            return;
        }
        if (!InputValidation.isAcceptedPassword(txtPassword1, getString(R.string.password_not_accepted), txtPassword1Layout)) {
            return;
        }
        String userCode = this.getIntent().getStringExtra("USER_CODE");
        // Set before the update runs, so the cashier name holds this user code even when the
        // update below fails.
        MainActivity.cashierName = userCode;
        long id = DatabaseController.getInstance(ResetPasswordActivity.this).updateUser(getData(userCode, txtPassword1.getText().toString()));
        // updateUser returning exactly 1 is the only success case; any other value shows the
        // generic system error and keeps the user on this screen.
        if (id != 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ResetPasswordActivity.this);
            builder.setMessage(getString(R.string.error_in_system));
            builder.create().show();
        } else {
            Toast.makeText(ResetPasswordActivity.this, getString(R.string.wlcome) + " " + userCode, Toast.LENGTH_SHORT).show();
            SharedPreferences snyc = getSharedPreferences("com.welmevan.orangeService", Context.MODE_PRIVATE);
            // LAST_SYNC_TIME holds a millisecond timestamp as text. The empty default means no
            // sync has been recorded, and that case takes the else branch below.
            String DateTime = snyc.getString("LAST_SYNC_TIME", "");
            if (InputValidation.isNotEmptyString(DateTime)) {
                Date soldate = new Date();
                long diff = soldate.getTime() - Long.parseLong(DateTime);
                long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);
                int lookupSyncTime = Setting.getInstance(this).getLookupSyncTime();
                // The super user always goes to the main screen. Other users go there only if a
                // non-zero window is set and the last sync falls within it. For example, a sync 10
                // minutes ago with a window of 15 opens MainActivity, while a window of 0, or a
                // sync 20 minutes ago, opens SyncActivity.
                if (MainActivity.getSuperUserCode(this).equals(userCode) || (lookupSyncTime != 0 && minutes <= lookupSyncTime)) {
                    openMainActivity();
                } else {
                    openSyncActivty();
                }
            } else {
                // When no sync has ever been recorded, every user except the super user is sent to
                // sync first.
                if (!MainActivity.getSuperUserCode(this).equals(userCode)) {
                    openSyncActivty();
                } else {
                    openMainActivity();
                }
            }
        }
    }

    private void openSyncActivty() {
        Intent intent = new Intent(ResetPasswordActivity.this, SyncActivity.class);
        startActivity(intent);
        finish();
    }

    private void openMainActivity() {
        Intent intent = new Intent(ResetPasswordActivity.this, MainActivity.class);
        // CLEAR_TOP removes any activities stacked above an existing MainActivity, so that
        // instance comes to the front instead of a new one piling on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * The User passed to updateUser carries only these two values: the code from the intent and
     * the new password.
     */
    private User getData(String loginName, String _password) {
        User user = new User();
        user.setPassword(_password);
        user.setCode(loginName);
        return user;
    }

    @Override
    public void onBackPressed() {
        // Do nothing
    }

    /**
     * Hides the soft keyboard using whichever view has focus at the moment; if no view is focused
     * it does nothing.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        if (v != null)

            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onResume() {

        super.onResume();
        try {
            InputMethodManager imm =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Asks the keyboard to appear for the first password field on every resume. Any
            // failure is printed and ignored, so the screen still opens.
            imm.showSoftInput(txtPassword1, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
