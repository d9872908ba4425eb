/*
 * Shows the stored users in a list and lets them be added, edited or deleted, depending on whether
 * the logged-in cashier is the admin or super user. The adapter is given a shared click listener.
 * Each row's popup menu records the chosen index in selectedUserPosition and then calls
 * userListMenuAction. Add and edit both open AddEditUserActivity in content_frame on the back
 * stack, with a "mode" argument. The list is reloaded from the database through fillData on
 * resume, after a delete, and after a non-add result.
 */
package com.welmevan.ubsService;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupMenu.OnMenuItemClickListener;
import android.widget.Toast;

import com.welmevan.ubsService.common.Params;
import com.welmevan.ubsService.dataAccess.entity.User;
import com.welmevan.ubsService.dataAccess.sqllite.DatabaseController;
import com.welmevan.ubsService.voucher.adapters.UsersListAdapter;

import java.util.ArrayList;

public class UsersListActivity extends Fragment implements
		OnItemClickListener, android.view.View.OnClickListener {

	public static final String TAG = "UsersListActivity";

	private ListView list;
	/**
	 * Working copy of the users shown. fillData replaces it with the list the database returns,
	 * then trims it for users who are neither admin nor super user.
	 */
	private ArrayList<User> data = new ArrayList<User>();
	private UsersListAdapter adapter;
	private ImageButton btnAdd;
	private OnClickListener listener;
	/**
	 * Written by the row popup listener before the menu opens, and read afterwards by
	 * userListMenuAction as an index into data.
	 */
	int selectedUserPosition;
	final int CONTEXT_MENU_EDIT = 2;
	final int CONTEXT_MENU_DELETE = 3;
	/**
	 * Set in onAttach, so it must be non-null before onCreateView calls setTitle and init.
	 */
	private FragmentActivity myContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		View myView = inflater.inflate(R.layout.users_list_activity, container,
				false);

		myContext.setTitle(getString(R.string.users));
		init(myView);

		return myView;
	}

	private void init(View myView) {

		list = (ListView) myView.findViewById(android.R.id.list);
		list.setOnItemClickListener(this);

		listener = new OnClickListener() {

			@Override
			public void onClick(final View v1) {
				// The clicked view's id is used as the row index. For example, id 3 later selects
				// data.get(3).
				selectedUserPosition = v1.getId();
				PopupMenu popup = new PopupMenu(getActivity(), v1);
				MenuInflater inflater = popup.getMenuInflater();
				inflater.inflate(R.menu.user_list_menu, popup.getMenu());
				popup.setOnMenuItemClickListener(new OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						userListMenuAction(item.getItemId());
						return true;
					}
				});
				popup.show();

			}
		};

		adapter = new UsersListAdapter(myContext, data, listener);
		list.setAdapter(adapter);

		btnAdd = (ImageButton) myView.findViewById(R.id.btn_add_user);
		btnAdd.setOnClickListener(this);

		// If any lookup throws, the login screen is opened instead. A null cashier name would do
		// this, because equals is then called on null.
		try {
			if (MainActivity.getCashierName(myContext).equals(
					MainActivity.getAdminUserCode(myContext))
					|| MainActivity.getCashierName(myContext).equals(
							MainActivity.getSuperUserCode(myContext))) {
				btnAdd.setVisibility(View.VISIBLE);
			} else {
				btnAdd.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			startActivity(new Intent(myContext, LoginActivity.class));
		}
	}

	public void userListMenuAction(int id) {
		if (id == R.id.edit) {
			// Edit passes MODE_EDIT (2) and the selected User as a parcelable under "data".
			User user = data.get(selectedUserPosition);
			Fragment fragment = new AddEditUserActivity();
			Bundle arg = new Bundle();
			arg.putInt("mode", Params.MODE_EDIT);
			arg.putParcelable("data", user);
			fragment.setArguments(arg);
			myContext.getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, fragment)
					.addToBackStack(AddEditUserActivity.TAG).commit();
		} else if (id == R.id.delete) {
			User user = data.get(selectedUserPosition);
			Log.d(TAG, MainActivity.cashierName + "   " + user.getCode());

			// A cashier can't delete their own entry. This check comes before the role check, so
			// even an admin is refused here.
			if (MainActivity.cashierName.equals(user.getCode())) {
				Toast.makeText(getActivity(),
						getString(R.string.operation_not_allowed),
						Toast.LENGTH_SHORT).show();

			} else if (MainActivity.cashierName.equals(MainActivity
					.getSuperUserCode(getActivity()))
					|| MainActivity.cashierName.equals(MainActivity
							.getAdminUserCode(getActivity()))) {
				// Only the admin or super user may delete. The list is then reloaded, so the
				// removed row disappears.
				DatabaseController.getInstance(myContext).deleteUser(
						user.getCode());
				fillData();
			} else {
				Toast.makeText(getActivity(),
						getString(R.string.operation_not_allowed),
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	@Override
	public void onItemClick(AdapterView<?> a, View view, int position, long id) {

	}

	private void fillData() {
		try {
			data = DatabaseController.getInstance(myContext).getUsersList();
			for (int i = data.size() - 1; i >= 0; i--) {
				User u = data.get(i);
				// The role test is repeated for every user. For an ordinary cashier, every user
				// whose code differs from theirs is dropped, so only their own entry remains.
				if (!MainActivity.getCashierName(myContext).equals(
						MainActivity.getAdminUserCode(myContext))
						&& !MainActivity.getCashierName(myContext).equals(
								MainActivity.getSuperUserCode(myContext))) {
					if (!u.getCode().equals(
							MainActivity.getCashierName(myContext))) {
						// Iterating by index from the end keeps removal safe for every match.
						data.remove(i);
					}
				}
			}
			// data is now a new list from the database, so the adapter is emptied and refilled
			// from it.
			adapter.clear();
			adapter.addAll(data);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
			startActivity(new Intent(myContext, LoginActivity.class));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_bar_back:
			break;
		case R.id.btn_add_user:
			addUser();
			break;
		}
	}

	private void addUser() {
		Fragment fragment = new AddEditUserActivity();
		Bundle arg = new Bundle();
		arg.putInt("mode", Params.MODE_ADD);
		fragment.setArguments(arg);

		myContext.getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment)
				.addToBackStack(AddEditUserActivity.TAG).commit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only handles request code 1 with RESULT_OK. For example, a missing "mode" extra reads as
		// 0, which is not MODE_ADD (1), so the list is reloaded.
		if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			if (data.getIntExtra("mode", 0) == Params.MODE_ADD) {
				this.data.add(data.getParcelableExtra("data"));
				adapter.clear();
				adapter.addAll(this.data);
				adapter.notifyDataSetChanged();
				adapter.notifyDataSetChanged();
			} else {
				fillData();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		fillData();
	}

	@Override
	public void onAttach(Activity activity) {
		// Set before super.onAttach, so myContext is ready for the later lifecycle calls.
		myContext = (FragmentActivity) activity;
		super.onAttach(activity);
	}

}
