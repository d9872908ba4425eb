package com.welmevan.ubsService.component;

import android.content.Context;

/**
 * Round image for the vendor icons, drawn by the circleimageview library.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

	public CircleImageView(Context context) {
		super(context);
	}
}
