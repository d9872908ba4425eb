/*
 * Grid adapter that binds ItemButton entries to reusable rows of an image and a caption, both
 * wired to one shared click listener. Each bound view's id comes from the item's string id, either
 * hashed or parsed as an integer, so the listener can tell items apart through the clicked view.
 */
package com.welmevan.ubsService.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmevan.ubsService.ApplicationClientsVersion;
import com.welmevan.ubsService.R;

import java.util.ArrayList;

public class CustomGridViewAdapterItem extends CustomGridViewAdapter {

	View.OnClickListener listener;
	/**
	 * When false, every item id must be a decimal integer string or binding throws
	 * NumberFormatException.
	 */
	private boolean withHashCode = true;
	
	public CustomGridViewAdapterItem(Context context, int layoutResourceId,
			ArrayList<Item> data, View.OnClickListener listener ) {
		super(context, layoutResourceId, data);
		this.listener = listener;
	}
	public CustomGridViewAdapterItem(Context context, int layoutResourceId,
			ArrayList<Item> data, View.OnClickListener listener, boolean withHashCode ) {
		this(context, layoutResourceId, data, listener);
		this.withHashCode = withHashCode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		RecordHolderButton holder = null;

		if (row == null) {
			// The context must be an Activity, or this cast fails.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			FrameLayout frameLayout = (FrameLayout) row.findViewById(R.id.row_grid_item_id);


			frameLayout.setBackgroundDrawable(ApplicationClientsVersion.getListItemsBG(context));

			holder = new RecordHolderButton();
			ImageView imgBtn = (ImageView) row.findViewById(R.id.picture);
			// Listeners are attached only on inflation, and recycled rows keep them; this works
			// because the listener is fixed for the adapter.
			imgBtn.setOnClickListener(listener);

			holder.setImage(imgBtn);

			TextView lblBtn = (TextView) row.findViewById(R.id.text);

			lblBtn.setTextColor(ApplicationClientsVersion.getTextViewColor(context));
			lblBtn.setOnClickListener(listener);
			holder.setText(lblBtn);

			row.setTag(holder);
		} else {
			holder = (RecordHolderButton) row.getTag();
		}

		// Every entry must be an ItemButton, or this cast throws ClassCastException.
		ItemButton item = (ItemButton) data.get(position);

		holder.getText().setText(item.getTitle());
		if (withHashCode) {
			// Id "12" gives "12".hashCode() = 49*31+50 = 1569 here, but 12 in the parse branch.
			holder.getText().setId(item.getId().hashCode());
			holder.getImage().setId(item.getId().hashCode());
		} else {
			holder.getText().setId(Integer.valueOf(item.getId()));
			holder.getImage().setId(Integer.valueOf(item.getId()));
		}
		
		// A resource id of 0 means no resource, so the item's bitmap is shown instead.
		if (item.getBtnImage() == 0) {
			Bitmap btnImage = item.getImage();
			holder.getImage().setImageBitmap(btnImage);
		} else {
			holder.getImage().setImageResource(item.getBtnImage());
		}

		return row;
	}
}
