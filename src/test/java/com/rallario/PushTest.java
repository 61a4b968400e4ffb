/*
 * Drives GBPushService inside Robolectric against the backend. start() creates the service and
 * delivers one START command with the channel and device id. send() then posts a message for that
 * device, and shown() waits for the resulting notification. The tests read the notification's
 * ticker, its inflated view and its content intent. They also read two static fields:
 * GBReceiver.ad, which holds the last ad the receiver parsed, and GBPushService.isrun.
 */
package com.rallario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.view.View;

import java.net.ServerSocket;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

public class PushTest extends AppTest {
	/**
	 * The message is longer than 50 characters, which the truncation asserts rely on.
	 */
	private static final String AD = "<ad><msg>恒达纺织 锦纶坯布大量现货，欢迎来电洽谈，价格从优，量大可议，另有多种涤纶坯布可供选择，全国发货，质量保证，诚信经营</msg>"
			+ "<img_path>http://localhost:8765/img/ad2.png</img_path><userid>102</userid></ad>";

	private final Context app = RuntimeEnvironment.getApplication();

	private static ServiceController<GBPushService> start(String devId) throws Exception {
		Intent start = new Intent(GBPushService.START).putExtra("ch", "rallario").putExtra("devId", devId);
		return Robolectric.buildService(GBPushService.class, start).create().startCommand(0, 1);
	}

	/**
	 * Sends a message on the channel to devId once it listens.
	 */
	private static void send(String devId, String message) throws Exception {
		// Retries until the backend answers anything but "0". The stop test reads "0" as the
		// device not taking messages, so this call only returns once the service has joined the
		// channel.
		waitFor(() -> !"0".equals(backend("POST", "/push/send?ch=rallario&devId=" + devId, message)));
	}

	private Notification shown() throws Exception {
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notifications arrive asynchronously, so this polls. It then requires exactly one, which
		// means a later push must replace the earlier notification rather than add another.
		waitFor(() -> shadowOf(nm).getAllNotifications().size() > 0);
		List<Notification> all = shadowOf(nm).getAllNotifications();
		assertEquals(1, all.size());
		return all.get(0);
	}

	private String text(Notification n) {
		// Inflates the RemoteViews into a throwaway parent, to read the text the notification
		// would display.
		View view = n.contentView.apply(app, new FrameLayout(app));
		return ((TextView) view.findViewById(R.id.textOfNotification)).getText().toString();
	}

	@Test
	public void adMessageBecomesANotificationThatOpensItsCompany() throws Exception {
		start("dev-ad");
		send("dev-ad", AD);
		Notification n = shown();
		assertTrue(n.tickerText.toString().startsWith("示例公司:恒达纺织"));
		// The text is the first 50 characters of the message followed by "...".
		assertEquals(GBReceiver.ad.getMsg().substring(0, 50) + "...", text(n));
		View view = n.contentView.apply(app, new FrameLayout(app));
		// A BitmapDrawable shows that the image from img_path was loaded into the view.
		assertTrue(((ImageView) view.findViewById(R.id.imgOfNotification)).getDrawable() instanceof BitmapDrawable);
		// These are the same extras (userid, from "main") that SearchDetailActivityTest uses to
		// open a company from an ad.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(SearchDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("102", open.getStringExtra("userid"));
		assertEquals("main", open.getStringExtra("from"));
		assertEquals("notify", open.getStringExtra("TAG"));
		assertEquals("102", GBReceiver.ad.getUserID());
	}

	@Test
	public void eachNoticeOpensTheCompanyOfItsOwnPush() throws Exception {
		start("dev-two");
		send("dev-two", AD);
		shown();
		// shown() still asserts a single notification, so the second push replaces the first one.
		send("dev-two", AD.replace("102", "103").replace("恒达纺织", "华纺"));
		waitFor(() -> shown().tickerText.toString().startsWith("示例公司:华纺"));
		// The replaced notice carries userid 103, so each push keeps its own intent extras instead
		// of reusing the first ones.
		assertEquals("103", shadowOf(shown().contentIntent).getSavedIntent().getStringExtra("userid"));
	}

	@Test
	public void aSlowImageDoesNotHoldUpTheMainThread() throws Exception {
		// A socket bound to a free port but never accepted gives no reply, so the image download
		// hangs. The ad must still be parsed within 5 seconds.
		try (ServerSocket silent = new ServerSocket(0)) {
			start("dev-slow");
			long begin = System.currentTimeMillis();
			send("dev-slow", AD.replace("8765/img/ad2.png", silent.getLocalPort() + "/ad.png"));
			waitFor(() -> GBReceiver.ad != null);
			assertTrue(System.currentTimeMillis() - begin < 5000);
		}
		assertEquals(GBReceiver.ad.getMsg().substring(0, 50) + "...", text(shown()));
	}

	@Test
	public void aRestartWithoutAnIntentKeepsTheServiceRunning() {
		// A null intent is what Android passes when it restarts a sticky service; isrun must stay
		// true in that case.
		Robolectric.buildService(GBPushService.class).create().get().onStart(null, 1);
		assertTrue(GBPushService.isrun);
	}

	@Test
	public void dataThatIsNoAdShowsInvalidPush() throws Exception {
		start("dev-bad");
		send("dev-bad", "not an ad");
		// A payload that is not an ad shows a fixed text and leaves GBReceiver.ad null.
		assertEquals("无效推送信息", text(shown()));
		assertEquals(null, GBReceiver.ad);
	}

	@Test
	public void stopEndsTheConnection() throws Exception {
		ServiceController<GBPushService> service = start("dev-stop");
		send("dev-stop", AD);
		shown();
		// STOP arrives as a second start command (startId 2), and the service stops itself.
		service.withIntent(new Intent(GBPushService.STOP)).startCommand(0, 2);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		// The device leaves the channel: a message for it is no longer taken.
		waitFor(() -> {
			backend("POST", "/push/send?ch=rallario&devId=dev-stop", "not an ad");
			// Only the answer to the second post decides the wait: "0" means the device has left
			// the channel.
			return "0".equals(backend("POST", "/push/send?ch=rallario&devId=dev-stop", "not an ad"));
		});
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		// An invalid push would set GBReceiver.ad to null. Since it still holds 102 after the
		// looper has idled, none of the rejected posts reached the receiver.
		assertEquals("102", GBReceiver.ad.getUserID());
		assertTrue(GBPushService.isrun);
		service.destroy();
		// Stopping itself leaves isrun true; only destroy clears it.
		assertFalse(GBPushService.isrun);
	}
}
