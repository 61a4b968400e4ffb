package com.rallario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.rallario.db.dao.ADDAO;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class SplashActivityTest extends AppTest {

	@Test
	public void launchLoadsAdsAndOpensMainScreen() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		final ShadowActivity shadow = shadowOf(splash);
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadow.getNextStartedActivity()) != null);
		assertEquals(GBTextilleActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals("login", GBApllication.getPreferenceData("login"));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "rallario/phonering.mp3").length() > 0);
		assertEquals(7, GBApllication._AdList.size());
		assertEquals("101", GBApllication._AdList.get(0).getUserID());
		assertEquals(7, new ADDAO(false, splash).getAllData().size());
	}
}
