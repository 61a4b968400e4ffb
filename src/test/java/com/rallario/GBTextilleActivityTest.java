/*
 * Checks the main screen: its three pager tabs and their embedded activities, starting or
 * restarting the push service, the launch the backend counts, tab clicks that move the pager and
 * the highlight, the one-time help overlay, and the exit question on back.
 */
package com.rallario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class GBTextilleActivityTest extends AppTest {

	/**
	 * Builds a new main activity through create, start and resume on every call.
	 */
	private GBTextilleActivity main() {
		return Robolectric.buildActivity(GBTextilleActivity.class).setup().get();
	}

	private static int launches() throws Exception {
		// Strips every non-digit from the backend's answer and reads what remains as the count, so
		// an answer of "count: 7" gives 7.
		return Integer.parseInt(backend("GET", "/AppCount?k=null", null).replaceAll("\\D", ""));
	}

	@Test
	public void showsThreeTabsStartsPushAndReportsTheLaunch() throws Exception {
		// Read before the activity starts, so the app's own report comes after this value.
		final int before = launches();
		GBTextilleActivity main = main();
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		assertTrue(main.getLocalActivityManager().getActivity("zhaopeibu") instanceof Zhaopeibu);
		assertTrue(main.getLocalActivityManager().getActivity("shouzhengli") instanceof houzhengli);
		assertTrue(main.getLocalActivityManager().getActivity("shangqing") instanceof shangqing);
		assertEquals("找坯布", ((TextView) main.findViewById(R.id.text1OfMain)).getText().toString());
		Intent push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GBPushService.START, push.getAction());
		assertEquals("rallario", push.getStringExtra("ch"));
		assertFalse(push.getStringExtra("devId").isEmpty());
		// Each look adds one launch too; the app's own report makes the second.
		final int[] looks = { 1 };
		// The count returned includes the look that asked for it. With before at 5, the first look
		// sees 6, and 6-5-1 is 0. After the app reports, the next look sees 8, and 8-5-2 is 1,
		// which passes.
		waitFor(() -> launches() - before - looks[0]++ >= 1);
	}

	@Test
	public void restartsARunningPushService() throws Exception {
		// Marks a push service as already running, so the screen must stop it before starting it
		// again.
		GBPushService.isrun = true;
		main();
		// Started services are read in order, so STOP must have been sent before START.
		assertEquals(GBPushService.STOP, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
		assertEquals(GBPushService.START, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
	}

	@Test
	public void tabClickMovesThePagerAndTheHighlight() throws Exception {
		GBTextilleActivity main = main();
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpager);
		main.findViewById(R.id.l_shangqing).performClick();
		assertEquals(2, pager.getCurrentItem());
		// The first tab loses its background and turns red at once. The chosen tab's background
		// and white text are checked only after two seconds of looper time.
		assertNull(main.findViewById(R.id.l_zhaopeibu).getBackground());
		assertEquals(Color.RED, ((TextView) main.findViewById(R.id.text1OfMain)).getCurrentTextColor());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(main.findViewById(R.id.l_shangqing).getBackground() != null);
		assertEquals(Color.WHITE, ((TextView) main.findViewById(R.id.text3OfMain)).getCurrentTextColor());
	}

	@Test
	public void helpOverlayHidesOnClickAndIsRemembered() throws Exception {
		GBTextilleActivity main = main();
		View help = main.findViewById(R.id.help);
		assertEquals(View.VISIBLE, help.getVisibility());
		help.performClick();
		assertEquals(View.GONE, help.getVisibility());
		// The click stores "1" under login, and a new activity reads it and keeps the overlay
		// hidden.
		assertEquals("1", GBApllication.getPreferenceData("login"));
		assertEquals(View.GONE, main().findViewById(R.id.help).getVisibility());
	}

	@Test
	public void backAsksBeforeLeaving() throws Exception {
		GBTextilleActivity main = main();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出吗？", shadowOf(dialog).getMessage());
		// The negative button only closes the dialog, and the activity keeps running.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A second back press shows a new dialog, and its positive button finishes the activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}
}
