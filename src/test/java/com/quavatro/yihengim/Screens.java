/*
 * Runs screens as Android would for the screen that launched them. Each controller is kept so
 * closeScreens can destroy it, and each child is mapped to the intent that asked for it so its
 * result can go back to its parent. The flow is: startChild polls the parent's next intent and
 * starts that screen, then returnResult waits for it to finish and hands its result to the parent.
 */
package com.quavatro.yihengim;

import static com.quavatro.yihengim.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Screens started as Android starts them for the screen that asked, their results handed back, all closed at the end. */
public class Screens {
	public final Application app = RuntimeEnvironment.getApplication();
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();
	private final HashMap<Activity, Intent> requests = new HashMap<Activity, Intent>();

	/** Starts the screen with this intent, as Android does for the activity that asked for it. */
	public <T extends Activity> T start(Class<T> type, Intent intent) {
		// setClass changes the given intent, so the class it names is always the type started.
		ActivityController<T> c = Robolectric.buildActivity(type, intent.setClass(app, type)).setup();
		opened.add(c);
		// Lets work posted during creation run before the screen is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return c.get();
	}

	/** Waits for the screen the parent starts next and returns its intent. */
	public static Intent started(final Activity parent, Class<?> type) throws Exception {
		final Intent[] next = new Intent[1];
		// Polling removes the intent from the parent's queue; the wait fails after the timeout.
		waitFor(() -> (next[0] = shadowOf(parent).getNextStartedActivity()) != null);
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** Starts what the parent asked for next; its result goes back through returnResult. */
	public <T extends Activity> T startChild(Activity parent, Class<T> type) throws Exception {
		Intent next = started(parent, type);
		// A copy is started, so the intent saved for the result is left as the parent sent it.
		T child = start(type, new Intent(next));
		// Lets the child see who called it, as it would for startActivityForResult.
		shadowOf(child).setCallingActivity(parent.getComponentName());
		requests.put(child, next);
		return child;
	}

	/** Hands the finished child's result to the parent that started it. */
	public void returnResult(Activity child, Activity parent) throws Exception {
		waitFor(() -> child.isFinishing());
		// Passing the original request intent lets the shadow match it to the request code the
		// parent used.
		shadowOf(parent).receiveResult(requests.get(child), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Destroys the screens started here that are still there. */
	protected void closeScreens() {
		for (ActivityController<?> c : opened) {
			// Screens already destroyed are skipped, and the rest go through pause and stop before
			// destroy.
			if (!c.get().isDestroyed()) c.pause().stop().destroy();
		}
	}
}
