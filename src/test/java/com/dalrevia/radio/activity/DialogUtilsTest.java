/*
 * Checks the dialogs DialogUtils builds. Each has its title and message from resources, with the
 * network's name formatted in, and one neutral button with the shared button text. Pressing that
 * button closes the dialog. A plain error message is shown without formatting.
 */
package com.dalrevia.radio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.dalrevia.radio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {

	private final Activity ctx = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * The dialog is shown first because AlertDialog creates its buttons only then; before that
	 * getButton gives null.
	 */
	private static void assertShows(AlertDialog dialog, String title, String message, String button) {
		dialog.show();
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		assertEquals(button, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
	}

	@Test
	public void socialNetworkDialogsFormatTheNetworkNameAndCloseOnTheirButton() {
		String ok = ctx.getString(R.string.share_sn_dlg_btn);
		assertShows(DialogUtils.createSNSuccessDialog(ctx, "Net"), ctx.getString(R.string.share_sn_dlg_success_title),
				ctx.getString(R.string.share_sn_dlg_success_text, "Net"), ok);
		AlertDialog error = DialogUtils.createSNErrorDialog(ctx, "Net");
		assertShows(error, ctx.getString(R.string.share_sn_dlg_error_title),
				ctx.getString(R.string.share_sn_dlg_error_text, "Net"), ok);
		error.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// The click's dismissal goes through the dialog's handler, so the main looper must run
		// before isShowing turns false.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(error.isShowing());
		// A message with percent signs and a %s comes back unchanged, which shows
		// createErrorDialog does not run its text through formatting.
		assertShows(DialogUtils.createErrorDialog(ctx, "50% %s"), ctx.getString(R.string.share_sn_dlg_error_title),
				"50% %s", ok);
	}
}
