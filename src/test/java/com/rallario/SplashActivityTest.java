/*
 * Launches SplashActivity and follows it to GBTextilleActivity, which it starts with TAG "splash"
 * before finishing itself. On the way it stores the login preference, writes a file to external
 * storage and loads the ads into GBApllication._AdList and ADDAO. When offline, it reads the ads
 * from ADDAO instead. When the backend reports a version other than 1.0, it shows an upgrade
 * dialog that leads either to an APK install intent or on to the main screen.
 */
package com.rallario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.rallario.bean.Ad;
import com.rallario.db.dao.ADDAO;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SplashActivityTest extends AppTest {

	@After
	public void sameVersion() throws Exception {
		// Runs after every test and undoes noAnswers() and any version change, so later tests see
		// version 1.0 with update.apk again.
		answers();
		backend("POST", "/admin/version?v=1.0&apk=update.apk", null);
	}

	private static Intent nextStarted(SplashActivity splash) throws Exception {
		final ShadowActivity shadow = shadowOf(splash);
		final Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns. The one-cell array lets the lambda
		// keep that intent, since it cannot be fetched a second time.
		waitFor(() -> (next[0] = shadow.getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void launchLoadsAdsAndOpensMainScreen() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = nextStarted(splash);
		assertEquals(GBTextilleActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("splash", next.getStringExtra("TAG"));
		assertTrue(splash.isFinishing());
		assertEquals("login", GBApllication.getPreferenceData("login"));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "rallario/phonering.mp3").length() > 0);
		assertEquals(7, GBApllication._AdList.size());
		Ad first = GBApllication._AdList.get(0);
		assertEquals("101", first.getUserID());
		assertEquals("1", first.getImg_num());
		// All 7 ads loaded online are also written to ADDAO.
		assertEquals(7, new ADDAO(false, splash).getAllData().size());
	}

	@Test
	public void offlineLaunchReadsCachedAds() throws Exception {
		ArrayList<Ad> cached = new ArrayList<Ad>();
		for (String index : new String[] { "1", "2" }) {
			Ad ad = new Ad();
			ad.setImg_index(index);
			ad.setImg_num("1");
			ad.setImg_path("http://localhost:8765/img/ad" + index + ".png");
			cached.add(ad);
		}
		// Two ads are stored before going offline. The offline launch must read them back in
		// insertion order, so index "2" ends up at position 1.
		new ADDAO(true, org.robolectric.RuntimeEnvironment.getApplication()).insert(cached);
		offline();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(GBTextilleActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
		// Offline, the app toasts but still opens the main screen.
		assertEquals("请链接网络", ShadowToast.getTextOfLatestToast());
		assertEquals(2, GBApllication._AdList.size());
		assertEquals("2", GBApllication._AdList.get(1).getImg_index());
	}

	private AlertDialog updateDialog(SplashActivity[] splash) throws Exception {
		// The activity is passed out through the array because the method returns the dialog.
		splash[0] = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本升级", shadowOf(dialog).getTitle());
		assertEquals("修复已知问题，提升搜索速度。", shadowOf(dialog).getMessage());
		return dialog;
	}

	@Test
	public void newerVersionDownloadsAndInstallsTheApk() throws Exception {
		// Version 2.0 differs from the 1.0 that the @After method restores, and that difference
		// brings up the dialog.
		backend("POST", "/admin/version?v=2.0", null);
		SplashActivity[] splash = new SplashActivity[1];
		updateDialog(splash).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent install = nextStarted(splash[0]);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent points at the downloaded file, which must not be empty.
		assertTrue(new File(install.getData().getPath()).length() > 0);
	}

	@Test
	public void cancelledUpdateGoesOnToTheMainScreen() throws Exception {
		backend("POST", "/admin/version?v=2.0", null);
		SplashActivity[] splash = new SplashActivity[1];
		updateDialog(splash).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(GBTextilleActivity.class.getName(), nextStarted(splash[0]).getComponent().getClassName());
	}

	@Test
	public void failedDownloadSaysSoAndGoesOn() throws Exception {
		// missing.apk makes the download fail. The app toasts, closes the dialog and still opens
		// the main screen.
		backend("POST", "/admin/version?v=2.0&apk=missing.apk", null);
		SplashActivity[] splash = new SplashActivity[1];
		updateDialog(splash).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(GBTextilleActivity.class.getName(), nextStarted(splash[0]).getComponent().getClassName());
		assertTrue(ShadowToast.showedToast("下载新版本失败"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void failedCheckSaysSoAndGoesOn() throws Exception {
		// With noAnswers() the version check fails, and the app still goes on.
		noAnswers();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(GBTextilleActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
		assertTrue(ShadowToast.showedToast("获取服务器更新信息失败"));
	}
}
