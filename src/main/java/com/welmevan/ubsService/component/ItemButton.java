/*
 * Grid item that adds a button image resource id and an optional drawable to the base item's
 * bitmap, id and title.
 */
package com.welmevan.ubsService.component;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class ItemButton extends Item {

	/**
	 * Drawable resource id; the grid adapter shows the item's bitmap instead when this is 0.
	 */
	protected int btnImage;
	private Drawable imageDrawable;
	
	public ItemButton(String id, String title, int btnImage ) {
		// There is no bitmap here, so a nonzero btnImage is needed for any image to appear.
		super(null, id, title);
		this.btnImage = btnImage;
	}
	public ItemButton(Bitmap bitmap, String id, String title, int btnImage ) {
		super(bitmap, id, title);
		this.btnImage = btnImage;
	}
	public ItemButton(Bitmap bitmap, String id, String title, int btnImage,Drawable imageDrawable  ) {
		super(bitmap, id, title);
		this.btnImage = btnImage;
		this.imageDrawable = imageDrawable;
	}

	public Drawable getImageDrawable() {
		return imageDrawable;
	}

	public void setImageDrawable(Drawable imageDrawable) {
		this.imageDrawable = imageDrawable;
	}

	public int getBtnImage() {
		return btnImage;
	}
	public void setBtnImage(int btnImage) {
		this.btnImage = btnImage;
	}
}
