package com.welmevan.ubsService.component;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Base of the grid adapters: keeps the context, the cell layout and the items for getView.
 */
public class CustomGridViewAdapter extends ArrayAdapter<Item> {

	protected Context context;
	protected int layoutResourceId;
	protected ArrayList<Item> data;

	public CustomGridViewAdapter(Context context, int layoutResourceId, ArrayList<Item> data) {
		super(context, layoutResourceId, data);
		this.context = context;
		this.layoutResourceId = layoutResourceId;
		this.data = data;
	}
}
