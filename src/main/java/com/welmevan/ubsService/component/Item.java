package com.welmevan.ubsService.component;

import android.graphics.Bitmap;

/**
 * A grid cell: its image, the title shown under it and the id that the grid listeners match
 * (through the id's hashCode or its int value) to tell cells apart.
 */
public class Item {

	protected Bitmap image;
	protected String title;
	protected String id;

	public Item(Bitmap image, String title, String id) {
		this.image = image;
		this.title = title;
		this.id = id;
	}

	public Bitmap getImage() {
		return image;
	}

	public String getTitle() {
		return title;
	}

	public String getId() {
		return id;
	}
}
