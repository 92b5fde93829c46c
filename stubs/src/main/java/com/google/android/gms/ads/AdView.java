/*
 * Stand-in for the Google Mobile Ads SDK's AdView, which no registry here serves.
 * Ads are not rebuilt: it is a plain View that takes a request and shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
	}
}
