/*
 * Stand-in for the Android device that hosts the app: runs the app in Robolectric from its
 * launcher activity, against the backend stand-in (backend.Backend) on this machine. It does the
 * host's part and no more: it idles the main looper, launches each activity that the app starts
 * (Robolectric only records them), runs each service that it starts, and prints what each screen
 * shows once the app has settled. Start: mvn -q test -Dtest=AppHost (see README.md).
 */
package apphost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import backend.Backend;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppHost {
	private final List<Activity> activities = new ArrayList<>();
	private int toasts = 0;

	@Test
	public void run() throws Exception {
		Backend.start(Backend.PORT);
		String launcher = "com.rallario.SplashActivity";
		System.out.println("host: launching " + launcher);
		activities.add(Robolectric.buildActivity(activity(launcher)).setup().get());
		long settled = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < settled) {
			shadowOf(Looper.getMainLooper()).idle();
			if (step())
				settled = System.currentTimeMillis() + 3000;
			Thread.sleep(50);
		}
		for (Activity a : activities)
			show(a);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing())
			System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
	}

	/**
	 * Launches what the app started since the last step; true when anything happened.
	 */
	private boolean step() throws Exception {
		boolean moved = false;
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			moved = true;
		}
		for (Activity a : new ArrayList<>(activities)) {
			Intent next;
			while ((next = shadowOf(a).getNextStartedActivity()) != null) {
				moved = true;
				// An intent without a component is only printed here, whereas Android would
				// resolve an implicit intent to a matching activity.
				if (next.getComponent() == null) {
					System.out.println("host: " + a.getClass().getSimpleName() + " asks for " + next);
					continue;
				}
				System.out.println("host: " + a.getClass().getSimpleName() + " starts " + next.getComponent().getShortClassName());
				activities.add(Robolectric.buildActivity(activity(next.getComponent().getClassName()), next).setup().get());
			}
			while ((next = shadowOf(a).getNextStartedService()) != null) {
				moved = true;
				String cls = RuntimeEnvironment.getApplication().getPackageManager()
						.resolveService(next, 0).serviceInfo.name;
				System.out.println("host: starting service " + cls + " for " + next.getAction());
				// Each start creates a new service instance, whereas Android reuses a service that
				// is already running and only calls onStartCommand on it again.
				Robolectric.buildService(Class.forName(cls).asSubclass(Service.class), next).create().startCommand(0, 1);
			}
		}
		return moved;
	}

	private static Class<? extends Activity> activity(String name) throws ClassNotFoundException {
		return Class.forName(name).asSubclass(Activity.class);
	}

	private void show(Activity a) {
		System.out.println("== " + a.getClass().getSimpleName() + (a.isFinishing() ? " (finished)" : ""));
		show(a.getWindow().getDecorView(), "  ");
		if (a instanceof ActivityGroup) {
			List<?> records = ReflectionHelpers.getField(((ActivityGroup) a).getLocalActivityManager(), "mActivityArray");
			for (Object record : records) {
				Activity child = ReflectionHelpers.getField(record, "activity");
				System.out.println("  -- tab " + child.getClass().getSimpleName());
				show(child.getWindow().getDecorView(), "     ");
			}
		}
	}

	private static void show(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : null;
		if (v instanceof TextView) {
			CharSequence text = ((TextView) v).getText();
			CharSequence hint = ((TextView) v).getHint();
			if (text.length() > 0 || hint != null)
				System.out.println(indent + (text.length() > 0 ? text : "[" + hint + "]"));
		} else if (v instanceof ImageView && id != null) {
			Object d = ((ImageView) v).getDrawable();
			System.out.println(indent + id + ": " + (d == null ? "empty" : d instanceof BitmapDrawable
					? "image " + ((BitmapDrawable) d).getBitmap().getWidth() + "x" + ((BitmapDrawable) d).getBitmap().getHeight()
					: "placeholder"));
		}
		if (v instanceof AbsListView && ((AbsListView) v).getAdapter() != null) {
			AbsListView list = (AbsListView) v;
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				show(list.getAdapter().getView(i, null, list), indent + "| ");
		} else if (v instanceof ViewGroup && !(v instanceof android.support.v4.view.ViewPager)) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				show(((ViewGroup) v).getChildAt(i), indent);
		}
	}
}
