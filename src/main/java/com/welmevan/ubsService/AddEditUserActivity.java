/*
 * Shows a form for adding a new user or changing an existing user's password, and writes the
 * result to the local database. The framework calls onAttach before onCreateView, so myContext is
 * set before onCreateView runs. onCreateView wires the fields through buildUI and then reads the
 * "mode" argument in callIntent to set up add or edit. On Save, saveData checks the inputs and
 * then inserts or updates through DatabaseController. Both Save on success and Cancel pop this
 * fragment off the back stack.
 */
package com.welmevan.ubsService;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welmevan.ubsService.common.InputValidation;
import com.welmevan.ubsService.dataAccess.entity.User;
import com.welmevan.ubsService.dataAccess.sqllite.DatabaseController;

public class AddEditUserActivity extends Fragment implements View.OnClickListener {
    /**
     * Error display is switched on for each layout in buildUI, so the messages that
     * InputValidation sets on them can be shown.
     */
    private TextInputLayout txtUserCodeLayout, txtPassword1Layout, txtConfirmPasswordLayout;
    private Button btnSave, btnCancel;
    private EditText txtUserCode, txtPassword, txtConfirmPassword;
    private FragmentActivity myContext;
    /**
     * Read from the "mode" argument. callIntent treats 2 as edit, while saveData inserts only when
     * it is 1 and updates for any other value.
     */
    private int mode;
    public static final String TAG = AddEditUserActivity.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.add_edit_user_activity, container, false);
        buildUI(view);
        callIntent();
        return view;
    }

    private void buildUI(View view) {
        txtUserCode = (EditText) view.findViewById(R.id.txt_user_code);
        txtUserCodeLayout = (TextInputLayout) view.findViewById(R.id.txt_user_code_layout);
        txtUserCodeLayout.setErrorEnabled(true);
        txtPassword = (EditText) view.findViewById(R.id.txt_user_password);
        txtPassword1Layout = (TextInputLayout) view.findViewById(R.id.txt_password1_layout);
        txtPassword1Layout.setErrorEnabled(true);

        txtConfirmPassword = (EditText) view.findViewById(R.id.txt_confirm_password);
        txtConfirmPasswordLayout = (TextInputLayout) view.findViewById(R.id.txt_confirm_password_layout);
        txtConfirmPasswordLayout.setErrorEnabled(true);

        btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        btnSave = (Button) view.findViewById(R.id.btn_save);
        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    /**
     * Needs an arguments bundle holding "mode", and "data" as a User when mode is 2. A missing
     * "mode" key reads as 0.
     */
    private void callIntent() {
        getArguments().getInt("mode");
        mode = getArguments().getInt("mode");
        // mode 2 = edit an existing user, otherwise add a new one
        if (mode == 2) {
            setData((User) getArguments().getParcelable("data"));
            // The code field is locked in edit mode, so the code that getData sends with the
            // update stays the one loaded from "data".
            txtUserCode.setClickable(false);
            txtUserCode.setFocusable(false);
            txtUserCode.setFocusableInTouchMode(false);
            myContext.setTitle(getString(R.string.edit_user));
            txtPassword.requestFocus();
        } else {
            myContext.setTitle(getString(R.string.add_user));
            txtUserCode.requestFocus();
        }

    }

    private void setData(User user) {
        txtUserCode.setText(user.getCode());
    }

    /**
     * Builds a new User from the current field text on each call. saveData calls it once for the
     * database call and again for the intent extra.
     */
    private User getData() {
        User user = new User();
        user.setPassword(txtPassword.getText().toString());
        user.setCode(txtUserCode.getText().toString());
        return user;
    }

    @Override
    public void onClick(View view) {
        // Only the save and cancel buttons use this listener, so any other id here is Cancel.
        if (view.getId() == R.id.btn_save) {
            saveData();
        } else {
            getFragmentManager().popBackStackImmediate();
        }
    }

    private void saveData() {
        // Errors left from a previous attempt are cleared, so only the current failure is shown.
        txtUserCodeLayout.setError("");
        txtPassword1Layout.setError("");
        txtConfirmPasswordLayout.setError("");

        // Because || short-circuits and the else-if chain stops at the first failure, at most one
        // error appears. For example, an empty user code sets its error and returns before the
        // password is checked.
        if (!InputValidation.isNotEmptyNumber(txtUserCode, getString(R.string.user_code_not_available), txtUserCodeLayout) ||
                !InputValidation.isNotEmptyNumber(txtPassword, getString(R.string.password_not_available), txtPassword1Layout)) {
            return;
        } else if (!InputValidation.isValidPassword(txtPassword, txtConfirmPassword, txtConfirmPasswordLayout, getString(R.string.password_confirm_pwd_not_equels))) {
            return;
        } else if (!InputValidation.isAcceptedPassword(txtPassword, getString(R.string.password_not_accepted), txtPassword1Layout)) {
            return;
        }


        long status = -10;
        if (mode == 1)
            status = DatabaseController.getInstance(myContext).insertNewUser(getData());
        else
            status = DatabaseController.getInstance(myContext).updateUser(getData());

        // Only a status of exactly 1 counts as success. Any other value, such as -10 or 0, shows
        // the error toast and keeps the form open for another try.
        if (status == 1) {
            Toast.makeText(myContext, getString(R.string.success_operation), Toast.LENGTH_LONG).show();
            Intent intent = new Intent();
            Log.d(AddEditUserActivity.class.getSimpleName(), "Mode  "+mode);
            intent.putExtra("data", getData());
            intent.putExtra("mode", mode);

            getFragmentManager().popBackStackImmediate();

        } else {
            Toast.makeText(myContext, "Error in saving user", Toast.LENGTH_LONG).show();
        }
    }
    
    @Override
    public void onAttach(Activity activity) {
        // The host must be a FragmentActivity or this cast throws. It is stored before
        // super.onAttach.
        myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }
}
