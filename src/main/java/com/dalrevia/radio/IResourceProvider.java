/*
 * Lets callers request UI text and button images by enum key instead of by Android resource id;
 * the implementation resolves each key to the actual resource.
 */
package com.dalrevia.radio;

import android.graphics.drawable.Drawable;

public interface IResourceProvider {
	
	public enum TextResource {
		ERR_NO_NETWORK,
		ERR_SERVER_DIED,
		ERR_INITIALIZATION,
		ERR_UNKNOWN,
		INF_LOADING
	}
	
	public enum DrawableResource {
		DRW_PLAY_BTN,
		DRW_STOP_BTN
	}

	String getText(TextResource res);
	Drawable getDrawable(DrawableResource res);
}
