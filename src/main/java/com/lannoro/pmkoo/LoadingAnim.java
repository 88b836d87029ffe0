/*
 * Looks up the loading image by id and starts the R.anim.lodding animation on it.
 */
package com.lannoro.pmkoo;

import android.app.Activity;
import android.view.View;
import android.view.animation.AnimationUtils;

/** Starts the turning image of the loading block (layout "loading", image R.id.lodding) in a screen or view. */
public class LoadingAnim {

	public static void ininLoding(Activity activity) {
		start(activity.findViewById(R.id.lodding));
	}

	public static void ininLodingView(View root) {
		start(root.findViewById(R.id.lodding));
	}

	private static void start(View image) {
		// When the layout has no such image, nothing happens.
		if (null != image) {
			image.startAnimation(AnimationUtils.loadAnimation(image.getContext(), R.anim.lodding));
		}
	}
}
