/*
 * Drives the users list opened from the super user's drawer against a local server. Rows are read
 * from the populated list by their user-code labels, and a row's options popup is opened to edit
 * or delete. save fills both password fields on the add/edit screen and returns the error shown.
 * One test walks a cashier through adding, editing and deleting, and checks each time whether that
 * cashier can still log in.
 */
package com.welmevan.ubsService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

/** The super user adds, edits and deletes a cashier from the drawer's users list. */
@RunWith(RobolectricTestRunner.class)
public class UsersListActivityTest {
    private Context context;
    private MainActivity main;

    @Before
    public void openUsers() throws Exception {
        context = Jobs.startServer();
        main = Jobs.superMenu(R.id.nav_users);
    }

    @After
    public void stop() {
        Jobs.stopServer();
    }

    private ListView list() {
        ListView list = main.findViewById(android.R.id.list);
        // Robolectric does not lay out list rows by itself; populateItems creates the child views
        // so getChildAt finds them.
        shadowOf(list).populateItems();
        return list;
    }

    private List<String> users() {
        List<String> codes = new ArrayList<>();
        ListView list = list();
        for (int i = 0; i < list.getChildCount(); i++)
            codes.add(((TextView) list.getChildAt(i).findViewById(R.id.lbl_user_code)).getText().toString());
        return codes;
    }

    /** Picks the item of the row's options popup. */
    private void menu(String code, int item) {
        // The code must be listed: indexOf gives -1 otherwise, and the row is then null.
        ViewGroup row = (ViewGroup) list().getChildAt(users().indexOf(code));
        // The row's third child is the view that opens the options popup.
        row.getChildAt(2).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is called directly with the chosen item, since popup items are not clicked
        // through a view.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        Jobs.idle();
    }

    /** Types the password twice on AddEditUserActivity, saves, and gives the error shown, if any. */
    private CharSequence save(String password, String confirm) {
        ((EditText) main.findViewById(R.id.txt_user_password)).setText(password);
        ((EditText) main.findViewById(R.id.txt_confirm_password)).setText(confirm);
        TextInputLayout passwordLayout = main.findViewById(R.id.txt_password1_layout);
        TextInputLayout confirmLayout = main.findViewById(R.id.txt_confirm_password_layout);
        main.findViewById(R.id.btn_save).performClick();
        Jobs.idle();
        // The password layout's error wins, and the confirm layout is read only when the first has
        // none; null means the save went through.
        return passwordLayout.getError() != null ? passwordLayout.getError() : confirmLayout.getError();
    }

    /** Whether the cashier signs in: the login screen opens another. */
    private boolean logsIn(String code, String password) {
        return Jobs.login(code, password) != null;
    }

    @Test
    public void addsEditsAndDeletesCashier() {
        assertTrue(users().contains("admin"));
        main.findViewById(R.id.btn_add_user).performClick();
        Jobs.idle();
        ((EditText) main.findViewById(R.id.txt_user_code)).setText("7");
        // Mismatched entries fail first and matching 123456 is still refused; only then does 1111
        // save and code 7 appear in the list.
        assertEquals(context.getString(R.string.password_confirm_pwd_not_equels), save("1111", "2222"));
        assertEquals(context.getString(R.string.password_not_accepted), save("123456", "123456"));
        assertNull(save("1111", "1111"));
        assertTrue(users().contains("7"));

        menu("7", R.id.edit);
        assertEquals("7", ((EditText) main.findViewById(R.id.txt_user_code)).getText().toString());
        // Editing replaces the password: the old one stops working and only the new one logs in.
        assertNull(save("2222", "2222"));
        assertFalse(logsIn("7", "1111"));
        assertTrue(logsIn("7", "2222"));

        // Signs the super user back in before deleting, since the successful login above made
        // cashier 7 the current user.
        Jobs.login("super", Jobs.superPassword());
        menu("7", R.id.delete);
        assertFalse(users().contains("7"));
        assertFalse(logsIn("7", "2222"));
    }
}
