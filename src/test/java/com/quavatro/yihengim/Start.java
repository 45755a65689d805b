/*
 * Starts the stub servers and binds the push service, launches MainActivity with a launcher intent
 * and builds whatever screen it starts. It then lays that screen out at 480×800, saves it as a PNG
 * and prints its visible texts. Cleanup calls onDestroy and stops the servers directly, with no
 * idle wait and without clearing the PushServiceConn.
 */
package com.quavatro.yihengim;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quavatro.yihengim.activity.MainActivity;
import com.quavatro.yihengim.service.PushService;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServers;

/**
 * The start (not a test; run with mvn -B -q test -Dtest=Start): starts the replacement servers,
 * points the app at them, launches MainActivity as the launcher does, follows to the screen it
 * opens, writes that screen to target/screen.png and prints its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		StubServers servers = StubServers.start();
		Application app = RuntimeEnvironment.getApplication();
		PushService service = ScreenRig.bindPushService(app);

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
		Activity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		// MainActivity forwards to another screen at once, so its first started intent is the
		// screen to show.
		Intent next = shadowOf(main).getNextStartedActivity();
		// The class comes from the intent's component, so any screen MainActivity picks can be
		// built.
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();

		View root = screen.getWindow().getDecorView();
		// Nothing gives the views a size in this environment, so the decor view is measured and
		// laid out at exactly 480×800 before drawing.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bm = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// With native graphics mode the drawing produces real pixels for the PNG.
		root.draw(new Canvas(bm));
		// The target directory must already exist; the stream is closed even if compress throws.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + screen.getClass().getName() + " (target/screen.png)");
		printTexts(root);
		service.onDestroy();
		servers.stop();
	}

	private static void printTexts(View v) {
		// An invisible or gone view hides its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String text = t.getText().toString();
			// An empty EditText prints its hint in brackets; for example a hint of "Password"
			// prints "  [Password]".
			if (text.isEmpty() && v instanceof EditText && t.getHint() != null) {
				text = "[" + t.getHint() + "]";
			}
			if (!text.isEmpty()) {
				System.out.println("  " + text);
			}
		}
		// Depth-first, children in layout order.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
