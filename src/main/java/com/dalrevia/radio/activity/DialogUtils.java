package com.dalrevia.radio.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;

import com.dalrevia.radio.R;

/**
 * @class DialogUtils provides static utility methods for working with dialogs
 */
public final class DialogUtils {

	// Private construction to prevent instantiation
	private DialogUtils() {

	}

	/**
	 * Creates VK specific error dialog with a OnClickListener()
	 * @param ctx Dialog context
	 * @param socialNetworkName Name of social network which will be displayed in dialog description
	 * @param listener {@link android.content.DialogInterface.OnClickListener} instance which acts as a callback for click on neutral button
	 * @return Alert dialog
	 */
	public static AlertDialog createVKErrorDialog(Context ctx, String socialNetworkName, DialogInterface.OnClickListener listener) {
		// A VK error dialog is the same as the generic social network error dialog, with the
		// caller's listener attached to the neutral button.
		return createSNErrorDialog(ctx, socialNetworkName, listener);
	}

	/**
	 * Creates error dialog with a {@link DismissDialogOnClickListener} as callback for click event on neutral button
	 * @param ctx Dialog context
	 * @param socialNetworkName Name of social network which will be displayed in dialog description
	 * @return Alert dialog instance
	 */
	public static AlertDialog createSNErrorDialog(Context ctx, String socialNetworkName) {
		// Each call gets a new listener. That listener keeps no state and only closes the dialog.
		return createSNErrorDialog(ctx, socialNetworkName, new DismissDialogOnClickListener());
	}

	/**
	 * Creates social network specific dialog
	 * variation for error dialogs
	 * @param ctx Dialog context
	 * @param socialNetworkName Name of social network which will be displayed in dialog description
	 * @param listener {@link android.content.DialogInterface.OnClickListener} instance which acts as a callback for click on neutral button
	 * @return Alert dialog instance
	 */
	public static AlertDialog createSNErrorDialog(Context ctx, String socialNetworkName, DialogInterface.OnClickListener listener) {
		Resources res = ctx.getResources(); // Extract resources manager from context
		String title = res.getString(R.string.share_sn_dlg_error_title);
		// The resource text is the format pattern and needs one specifier for the network name. A
		// null name is printed as "null".
		String text = String.format(res.getString(R.string.share_sn_dlg_error_text), socialNetworkName);
		String btnText = res.getString(R.string.share_sn_dlg_btn);
		// The title and button text come from the same resources as the other social network
		// dialogs. Only the message text differs per network.
		return createNeutralDialog(ctx, title, text, btnText, listener);
	}

	/**
	 * Creates error dialog with a {@link DismissDialogOnClickListener} as callback for click event on neutral button
	 * @param ctx Dialog context
	 * @param text Dialog description
	 * @return Alert dialog instance
	 */
	public static AlertDialog createErrorDialog(Context ctx, String text) {
		Resources res = ctx.getResources(); // Extract resources manager from context
		String title = res.getString(R.string.share_sn_dlg_error_title);
		String btnText = res.getString(R.string.share_sn_dlg_btn);
		// The text is shown as passed and is not run through String.format. A '%' in it is
		// displayed as is.
		return createNeutralDialog(ctx, title, text, btnText, new DismissDialogOnClickListener());
	}

	/**
	 * Creates dialog with one neutral button
	 * @param ctx Dialog context
	 * @param title Dialog title
	 * @param text Dialog description
	 * @param btnText Neutral button text
	 * @param listener {@link android.content.DialogInterface.OnClickListener} instance which acts as a callback for click on neutral button
	 * @return Alert dialog instance
	 */
	public static AlertDialog createNeutralDialog(Context ctx, String title, String text, String btnText, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(ctx);
        dlgBuilder.setTitle(title);
        dlgBuilder.setMessage(text);
        dlgBuilder.setNeutralButton(btnText, listener);
        // The dialog is built but not shown, so the caller must call show() on it.
        return dlgBuilder.create();
	}

	/**
	 * Creates social network specific dialog
	 * variation for success dialogs
	 * @param ctx Dialog context
	 * @param socialNetworkName Name of social network which will be displayed in dialog description
	 * @return Alert dialog instance
	 */
	public static AlertDialog createSNSuccessDialog(Context ctx, String socialNetworkName) {
		return createSNSuccessDialog(ctx, socialNetworkName, new DismissDialogOnClickListener());
	}

	/**
	 * Creates social network specific dialog
	 * variation for success dialogs
	 * @param ctx Dialog context
	 * @param socialNetworkName Name of social network which will be displayed in dialog description
	 * @param listener {@link android.content.DialogInterface.OnClickListener} instance which acts as a callback for click on neutral button
	 * @return Alert dialog instance
	 */
	public static AlertDialog createSNSuccessDialog(Context ctx, String socialNetworkName, DialogInterface.OnClickListener listener) {
		Resources res = ctx.getResources(); // Extract resources manager from context
		String title = res.getString(R.string.share_sn_dlg_success_title);
		// This has the same one-specifier format rule as the error text. Only the title and
		// message resources differ from the error variant.
		String text = String.format(res.getString(R.string.share_sn_dlg_success_text), socialNetworkName);
		String btnText = res.getString(R.string.share_sn_dlg_btn);
		return createNeutralDialog(ctx, title, text, btnText, listener);
	}

	/**
	 * @class DismissDialogOnClickListener implements {@link android.content.DialogInterface.OnClickListener}
	 * and dispatches onClick() in itself by simply dismissing parent dialog
	 */
	private static class DismissDialogOnClickListener implements DialogInterface.OnClickListener {
		/**
		 * Dispatches onClick event by dismissing parent dialog. ONLY for dialogs with one neutral button!
		 * (when you can say that dialog is just informational)
		 */
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The button index is ignored. Any button wired to this listener just closes its
			// dialog.
			dialog.dismiss();
		}
	}
}
