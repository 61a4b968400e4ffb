/*
 * Push service built on APNService that turns its own START and STOP actions into the parent's
 * actions before passing them on, and rebroadcasts each received notice inside this package. The
 * static isrun flag is set on each start and cleared after destroy, so other code can tell whether
 * the service is running.
 */
package com.rallario;

import android.content.Intent;
import android.util.Log;
import android.webkit.CacheManager;

import com.apns.APNService;

import java.io.File;

public class GBPushService extends APNService {
	public static boolean isrun=false;
	public static final String START = "com.rallario.service.GBPushService.START";
	public static final String STOP = "com.rallario.service.GBPushService.STOP";
	public static final String ON_NTY = "com.rallario.service.GBPushService.ON_NTY";

	@Override
	public void onStart(Intent intent, int startId) {
		isrun = true;
		Intent i = null;
		if (intent != null) {
			if (intent.getAction().equals(START)) {
				i = new Intent("com.apns.APNService.START");
				String dev = intent.getStringExtra("devId");
				String ch = intent.getStringExtra("ch");

				// The START form carries the caller's channel and device ID and always asks the
				// parent for no cache.
				i.putExtra("ch", ch);
				i.putExtra("devId", dev);
				i.putExtra("noCache", true);
			} else if (intent.getAction().equals(STOP)) {
				i = new Intent("com.apns.APNService.STOP");
			} else {
				// Any other action goes to the parent unchanged.
				i = intent;
			}
		}

		// A restart by the system brings a null intent, which is handed on as it is.
		Log.i("com.apns.Service", "" + (i == null ? null : i.getAction()));
		super.onStart(i, startId);
	}

	@Override
	public void onDestroy() {
		// Before the parent shuts down, the WebView cache directory is emptied and then deleted.
		File file = CacheManager.getCacheFileBaseDir();
		if (file != null && file.exists() && file.isDirectory()) {
			for (File item : file.listFiles()) {
				item.delete();
			}
			file.delete();
		}
		super.onDestroy();
		isrun=false;
	}

	@Override
	protected void onRecvNty(String str) {
		Intent intent = new Intent(ON_NTY);
		// Limiting the broadcast to this package keeps the notice within this app.
		intent.setPackage(getPackageName());
		intent.putExtra("data", str);
		sendBroadcast(intent);
	}

}
