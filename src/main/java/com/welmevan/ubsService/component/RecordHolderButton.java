package com.welmevan.ubsService.component;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Grid cell holder: the RecordHolder row's title and image under the names the grid adapter uses.
 */
public class RecordHolderButton extends RecordHolder {

	public TextView getText() {
		return txtTitle;
	}

	public void setText(TextView text) {
		this.txtTitle = text;
	}

	public ImageView getImage() {
		return imageItem;
	}

	public void setImage(ImageView image) {
		this.imageItem = image;
	}
}
