/*
 * Shows only the given image in an untitled, transparent dialog that back and outside taps don't
 * close.
 */
package com.belletia.firstcarrental.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ImageView;

/**
 * The loading dialog shown while a request runs: the given drawable alone, which the user can't
 * dismiss.
 */
public class CustomSpinner extends Dialog {

	public CustomSpinner(Context context, int drawableId) {
		super(context);
		// Must come before setContentView, or the window rejects the request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Transparent, so only the image shows.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		ImageView image = new ImageView(context);
		image.setImageResource(drawableId);
		setContentView(image);
		setCancelable(false);
	}
}
