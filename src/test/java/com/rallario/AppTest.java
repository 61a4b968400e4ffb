package com.rallario;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.rallario.helper.AsyncImageLoader;

import backend.Backend;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the app against the backend stand-in on this machine, with the app's statics as at a
 * fresh start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void freshApp() throws Exception {
		Backend.start(Backend.PORT);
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
	 * Runs the main looper until done holds, failing after ten seconds.
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call())
				return;
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(20);
		}
	}
}
