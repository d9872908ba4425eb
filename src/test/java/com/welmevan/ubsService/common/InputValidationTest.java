/*
 * Robolectric tests of the InputValidation field checks. Each check runs against a TextInputLayout
 * that wraps an EditText. It is given inputs that must fail and show the given error on the
 * layout, then one input that must pass and clear that error. The helper assertRule drives this
 * sequence for each rule. The e-mail check runs on a bare EditText, and its own error is read
 * instead.
 */
package com.welmevan.ubsService.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.view.ContextThemeWrapper;
import android.widget.EditText;

import com.welmevan.ubsService.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InputValidationTest {

    /**
     * Every TextInputLayout and EditText in these tests is built from this context, so they get
     * the app theme's attributes.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    /**
     * Fits each InputValidation method to one shape, taking the layout and the error text, so that
     * assertRule can drive every rule the same way.
     */
    private interface Rule {
        boolean check(TextInputLayout layout, String error);
    }

    /** Each bad input shows the error on the field's layout; the good one then clears it. */
    private void assertRule(Rule rule, int error, String good, String... bad) {
        TextInputLayout layout = new TextInputLayout(context);
        layout.addView(new EditText(context));
        String text = context.getString(error);
        for (String input : bad) {
            layout.getEditText().setText(input);
            assertFalse(input, rule.check(layout, text));
            // String.valueOf turns a null error into "null", so a check that fails without setting
            // an error fails this comparison.
            assertEquals(input, text, String.valueOf(layout.getError()));
        }
        // The good input comes after the failures, so a passing check must clear the error the
        // last bad input left behind.
        layout.getEditText().setText(good);
        assertTrue(good, rule.check(layout, text));
        assertNull(layout.getError());
    }

    @Test
    public void fieldRulesShowTheirErrorOnTheLayout() {
        // Empty and whitespace-only input fail, but "admin" passes although it is no number.
        assertRule((layout, error) -> InputValidation.isNotEmptyNumber(layout.getEditText(), error, layout),
                R.string.user_code_not_available, "admin", "", "  ");
        // Only a whole, unsigned number passes: a letter, a minus sign and a decimal point each
        // fail.
        assertRule((layout, error) -> InputValidation.isValidNumOfCards(layout.getEditText(), error, layout),
                R.string.please_enter_num_of_cards, "12", "", "1a", "-1", "1.5");
        // Exactly ten digits pass: nine digits, eleven digits, and ten characters that end in a
        // letter all fail.
        assertRule((layout, error) -> InputValidation.isValidMSISDN(error, layout),
                R.string.ten_digit_len, "0791234567", "079123456", "07912345678", "079123456a");
        // Empty, zero, negative and non-numeric input fail, and a positive decimal passes.
        assertRule((layout, error) -> InputValidation.isValidDouble(error, layout),
                R.string.plz_check_your_input, "2.5", "", "0", "-3", "abc");
        EditText email = new EditText(context);
        email.setText("shop@example");
        // An address whose domain has no dot fails, and the error is set on the EditText itself.
        assertFalse(InputValidation.isValidEmaill(email, "e-mail"));
        assertEquals("e-mail", String.valueOf(email.getError()));
    }

    @Test
    public void newPasswordMustMatchItsConfirmationAndNotBeTheDefault() {
        EditText password = new EditText(context);
        password.setText("654321");
        // The layout's field is the confirmation, checked against the first password's text: a
        // shorter or empty confirmation fails.
        assertRule((layout, error) -> InputValidation.isValidPassword(password, layout.getEditText(), layout, error),
                R.string.password_confirm_pwd_not_equels, "654321", "65432", "");
        // Params.DEFAULT_USER_PASSWORD is refused as a new password, while any other value, such
        // as 654321, is accepted.
        assertRule((layout, error) -> InputValidation.isAcceptedPassword(layout.getEditText(), error, layout),
                R.string.password_not_accepted, "654321", Params.DEFAULT_USER_PASSWORD);
    }
}
