/*
 * Receives the push service's notice broadcast, parses its data text as XML into ads with
 * SaxService4Ad, and keeps the first ad in the static field ad. It then builds a status-bar
 * notification whose tap opens SearchDetailActivity for that ad's user. On a background thread it
 * fills a custom layout with the ad's image and shortened message, then posts the notification.
 */
package com.rallario;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import com.rallario.bean.Ad;
import com.rallario.helper.GetPicFromURL;
import com.rallario.service.SaxService4Ad;
import com.rallario.util.GenericUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class GBReceiver extends BroadcastReceiver {
	public static Ad ad = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cleared first so an ad from an earlier push is never shown for this one.
		ad = null;
		String action = intent.getAction();
		String str = intent.getStringExtra("data");
		Log.d("TAG", str);
		// Only the service's ON_NTY action with non-empty data is handled; any other broadcast is
		// just logged.
		if (action.equals(GBPushService.ON_NTY) && !GenericUtil.isEmpty(str)) {
				try {
					InputStream iStream = new ByteArrayInputStream(str.getBytes());
					SaxService4Ad sax = new SaxService4Ad();
					List<Ad> adList = sax.getArticles(iStream);
					if (adList != null && adList.size() > 0) {
						ad = adList.get(0);
					}

				} catch (Throwable e) {
					e.printStackTrace();
				}
			if (ad != null) {
				str = ad.getMsg();
				showNotification(context, str);
			} else {
				showNotification(context, "无效推送信息");
			}
		}
		Log.i("token", "result:" + str);
	}
	private void showNotification(Context context,final String s) {

		final NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		long when = System.currentTimeMillis();

		Intent notificationIntent = new Intent();

		// Without a user ID, the detail screen gets only the "from" and "TAG" extras.
		if (ad != null && ad.getUserID() != null) {
			notificationIntent.putExtra("userid", ad.getUserID());
		}
		notificationIntent.putExtra("from", "main");

		// The component is named explicitly, so this intent opens SearchDetailActivity even though
		// it also carries the launcher action and category.
		ComponentName cmp = new ComponentName("com.rallario",
				"com.rallario.SearchDetailActivity");

		notificationIntent.setAction(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		notificationIntent.setComponent(cmp);
		notificationIntent.putExtra("TAG", "notify");
		// FLAG_UPDATE_CURRENT gives the kept PendingIntent this push's extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		final Notification notification = new Notification(R.drawable.logo, "示例公司:"
				+s, when);
		notification.sound = Uri.parse("file:///sdcard/rallario/phonering.mp3");
		notification.vibrate = new long[] { 0, 100, 200, 300 }; // 震动

		notification.setLatestEventInfo(context, "示例应用", "注意:"+s,
				contentIntent);
		// Auto-cancel removes the notice once it is tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		final RemoteViews contentView = new RemoteViews(context.getPackageName(),
				R.layout.item_notification);

		notification.contentView = contentView;
		// The image is fetched, and the notice shown, off the main thread, for this push's ad.
		final Ad pushed = ad;
		new Thread() {
			@Override
			public void run() {
				if (pushed != null) {
					if (!GenericUtil.isEmpty(pushed.getImg_path())) {
						URL url;
						try {
							url = new URL(pushed.getImg_path());
							Bitmap bm = GetPicFromURL.getBitmap(url);
							if (bm != null) {
								contentView.setImageViewBitmap(R.id.imgOfNotification,
										bm);
							}

						} catch (MalformedURLException e) {
							e.printStackTrace();
						}
					}
					String msg = pushed.getMsg();
					if (!GenericUtil.isEmpty(msg)) {
						// Messages over 50 characters are cut to their first 50 plus "...", so a
						// 60-character message shows as 53 characters.
						if (msg.length() > 50) {
							msg = msg.substring(0, 50) + "...";
						}
						contentView.setTextViewText(R.id.textOfNotification, msg);
					}
				} else {
					// With no ad, s holds the fallback text passed in by onReceive.
					contentView.setTextViewText(R.id.textOfNotification, s);
				}
				// Id 0 is used for every notice, so each push replaces the one before.
				mNotificationManager.notify(0, notification);
			}
		}.start();
	}
}
