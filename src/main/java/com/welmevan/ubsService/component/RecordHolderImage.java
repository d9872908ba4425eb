package com.welmevan.ubsService.component;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * List row holder: the title and image of RecordHolderButton, the image named item here, plus a
 * second text line.
 */
public class RecordHolderImage extends RecordHolderButton {

	private TextView text2;

	public ImageView getItem() {
		return imageItem;
	}

	public void setItem(ImageView item) {
		this.imageItem = item;
	}

	public TextView getText2() {
		return text2;
	}

	public void setText2(TextView text2) {
		this.text2 = text2;
	}
}
