/*
 * Base for the Robolectric tests. Before each test it starts the local backend, sends AsyncTask
 * work to a paused executor, and resets the app's static lists, counters and caches. Its helpers
 * step the main looper and background work together, page through lists, cut the network by proxy
 * or by connectivity shadow, follow started activities and call the backend directly.
 */
package com.rallario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;

import com.rallario.helper.AsyncImageLoader;

import backend.Backend;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the app against the backend stand-in on this machine, with the app's statics as at a
 * fresh start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Static so the static helpers can reach it. A new one is made in every setup.
	 */
	private static PausedExecutorService background;

	@Before
	public void freshApp() throws Exception {
		Backend.start(Backend.PORT);
		background = new PausedExecutorService();
		// AsyncTask work now waits until background.runAll, so only waitFor decides when it runs.
		ShadowPausedAsyncTask.overrideExecutor(background);
		// Statics outlive a single test in the same JVM, so each one is reset to its fresh-start
		// value.
		GBApllication._PeibuLists.clear();
		GBApllication._ShangqingLists.clear();
		GBApllication._ProductLists.clear();
		GBApllication._AdList.clear();
		GBApllication.chooseItem = 0;
		GBApllication.count = 0;
		GBPushService.isrun = false;
		GBReceiver.ad = null;
		AsyncImageLoader.imageCache.clear();
	}

	/**
	 * Runs the main looper and the background tasks until done holds, failing after ten seconds.
	 * The screens fill their lists in the background and tell the list in onPostExecute, so a
	 * layout pass runs only while no background task does.
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			// Moving the clock 20 ms lets delayed posts fire. The idle after runAll then runs what
			// the background tasks posted back, such as onPostExecute.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			background.runAll();
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call())
				return;
			// Checked only after done has failed, so a condition met on the last pass still
			// passes.
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(20);
		}
	}

	/**
	 * Taps the 下一页 row at the end of the list, once a layout pass has brought it in.
	 */
	static void more(ListView list) {
		int last = list.getAdapter().getCount() - 1;
		// Scrolling to the last row first gives the list a layout pass in which that row exists
		// before it is clicked.
		list.setSelection(last);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		list.performItemClick(null, last, -1);
	}

	/**
	 * Sends every request through a proxy that is not there, so none is answered.
	 */
	static void noAnswers() {
		System.setProperty("http.proxyHost", "localhost");
		// Points the proxy at port 1 on this machine. http.nonProxyHosts is emptied so that even
		// localhost requests go through the proxy.
		System.setProperty("http.proxyPort", "1");
		System.setProperty("http.nonProxyHosts", "");
	}

	@After
	public void answers() {
		// Also called in the middle of a test by moreAfterAFailedTry to bring answers back.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		System.clearProperty("http.nonProxyHosts");
	}

	/**
	 * Taps 下一页 once while no request is answered, then once more with answers.
	 */
	void moreAfterAFailedTry(ListView list) throws Exception {
		noAnswers();
		more(list);
		// A condition that is true at once still runs one full pass, so the failed request
		// finishes before answers return.
		waitFor(() -> true);
		answers();
		more(list);
	}

	static void offline() {
		Context app = RuntimeEnvironment.getApplication();
		// With no active network, NetUtil.isNetworkAvailable reports false.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/**
	 * The activity that from started, which must be of class cls, launched as the host does.
	 */
	static <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		// setup takes the activity through create, start and resume with the intent the app built.
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/**
	 * A request to the backend stand-in; the answer's body.
	 */
	static String backend(String method, String path, String body) throws Exception {
		// Goes to the backend directly, outside the app. An error status makes getInputStream
		// throw, which fails the test.
		HttpURLConnection conn = (HttpURLConnection) new URL("http://localhost:" + Backend.PORT + path).openConnection();
		conn.setRequestMethod(method);
		if (body != null) {
			conn.setDoOutput(true);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
