/*
 * Runs the app's start once from end to end under Robolectric. The station server is started
 * before the test, and AppHost.launch opens the launcher activity. It prints a text view of the
 * screen before and after play is pressed, and saves a PNG of the window at each point. The text
 * view lists each visible view that has one of the app's own ids. It gives text, seek progress or
 * drawable name, and it adds the message of any dialog that is showing.
 */
package com.dalrevia.radio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.StationServer;

/**
 * The app's start under Robolectric, the Android host here: `mvn -B test -Dtest=RadioAppStart`.
 * It starts the station stand-in, does the host's part (AppHost), opens the launcher's activity,
 * prints what the main screen shows, presses play and prints the station playing with its current
 * track. Screenshots go to target/start-main.png and target/start-playing.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RadioAppStart {

	private static StationServer stationServer;

	@BeforeClass
	public static void startStation() throws Exception {
		// Up before RadioApp's first station config fetch.
		stationServer = StationServer.start(StationServer.PORT, StationServer.DATA_DIR);
	}

	@AfterClass
	public static void stopStation() {
		stationServer.stop();
	}

	@Test
	public void start() throws Exception {
		// launch returns only after the binding dialog has closed, so the service is bound from
		// here on.
		Activity activity = AppHost.launch().get();
		// The window gets focus as it does on a device.
		activity.onWindowFocusChanged(true);
		print(activity.getClass().getSimpleName() + ", service bound", activity);
		screenshot(activity, "target/start-main.png");

		activity.findViewById(R.id.playBtn).performClick();
		print("Play pressed", activity);
		// The now-on-air value turns visible only once the station has a current track, which
		// comes from background work, so this polls the loopers for up to 10 seconds.
		AppHost.waitFor("the now-on-air text",
				() -> activity.findViewById(R.id.now_on_air_value).getVisibility() == View.VISIBLE);
		print("Playing", activity);
		screenshot(activity, "target/start-playing.png");
	}

	private static void print(String title, Activity activity) {
		StringBuilder screen = new StringBuilder("== " + title + " ==\n");
		describe(activity.getWindow().getDecorView(), activity, screen);
		// The dialog line is added only while a dialog is showing; dialogText gives null
		// otherwise.
		if (AppHost.dialogText() != null) {
			screen.append("  dialog: ").append(AppHost.dialogText()).append('\n');
		}
		System.out.print(screen);
	}

	private static void describe(View view, Activity activity, StringBuilder screen) {
		// A view that is not VISIBLE is skipped along with its whole subtree, since the return
		// comes before the recursion.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only ids in the app's own 0x7f package get a name: 0x7f0a0012 >>> 24 gives 0x7f. Views
		// without an id and framework ids are not listed, but their children are still visited.
		String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
				? activity.getResources().getResourceEntryName(view.getId()) : null;
		if (id != null) {
			screen.append("  ").append(id).append(" (").append(view.getClass().getSimpleName()).append(")");
			if (view instanceof TextView) {
				screen.append(": \"").append(((TextView) view).getText()).append('"');
			} else if (view instanceof SeekBar) {
				screen.append(": ").append(((SeekBar) view).getProgress()).append('/').append(((SeekBar) view).getMax());
			} else if (view instanceof ImageView) {
				// The resource the drawable was built from, printed by entry name; a value of 0 or
				// below means none is known, and "image" is printed.
				int drawable = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
				screen.append(": ").append(drawable > 0 ? activity.getResources().getResourceEntryName(drawable) : "image");
			}
			screen.append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), activity, screen);
			}
		}
	}

	private static void screenshot(Activity activity, String path) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Sized to the decor view as laid out; createBitmap rejects a zero width or height, so the
		// window must have had its layout pass. NATIVE graphics mode makes draw produce real
		// pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File(path))) {
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  screenshot: " + path);
	}
}
