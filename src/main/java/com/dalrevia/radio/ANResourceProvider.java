/*
 * Maps the text and drawable keys of IResourceProvider to Android resource ids through two static
 * lookup tables. Each key is then resolved through the Resources given at construction. A key
 * without a table entry yields null rather than an exception.
 */
package com.dalrevia.radio;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

public class ANResourceProvider implements IResourceProvider {
	
	/**
	 * Filled once when the class loads; the table is shared by all instances and only read
	 * afterwards.
	 */
	private static final Map<TextResource, Integer> textResources = new HashMap<IResourceProvider.TextResource, Integer>();
	static {
		textResources.put(TextResource.ERR_NO_NETWORK, R.string.network_unavailable);
		textResources.put(TextResource.ERR_SERVER_DIED, R.string.server_died);
		textResources.put(TextResource.ERR_INITIALIZATION, R.string.initialization_error);
		textResources.put(TextResource.ERR_UNKNOWN, R.string.unknown_error);
		textResources.put(TextResource.INF_LOADING, R.string.inf_loading);
	}
	
	private static final Map<DrawableResource, Integer> drawableResources = new HashMap<IResourceProvider.DrawableResource, Integer>();
	static {
		drawableResources.put(DrawableResource.DRW_PLAY_BTN, R.drawable.play_button_selector);
		drawableResources.put(DrawableResource.DRW_STOP_BTN, R.drawable.stop_button_selector);
	}
	
	private Resources mSource;

	public ANResourceProvider(Resources source) {
		mSource = source;
	}
	
	public String getText(TextResource res) {
		Integer id = textResources.get(res);
		// Every current TextResource constant has an entry, so null comes only from a constant
		// added to the enum without a matching put here.
		return id != null ? mSource.getString(id) : null;
	}
	
	public Drawable getDrawable(DrawableResource res) {
		Integer id = drawableResources.get(res);
		// Both DrawableResource constants are mapped; an unmapped key returns null without
		// touching Resources.
		return id != null ? mSource.getDrawable(id) : null;
	}
}
