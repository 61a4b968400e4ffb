/*
 * Application class that holds process-wide lists and counters as static fields, opens the default
 * shared preferences at startup, and wraps string reads and writes to those preferences.
 */
package com.rallario;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.rallario.bean.Ad;
import com.rallario.bean.Peibu;
import com.rallario.bean.Product;
import com.rallario.bean.Shangqing;

import java.util.ArrayList;

public class GBApllication extends Application {

	public static ArrayList<Peibu> _PeibuLists = new ArrayList<Peibu>();
	public static ArrayList<Shangqing> _ShangqingLists = new ArrayList<Shangqing>();
	public static ArrayList<Product> _ProductLists = new ArrayList<Product>();
	public static ArrayList<Ad> _AdList = new ArrayList<Ad>();

	public static int chooseItem = 0;
	public static int count = 0;
	public static SharedPreferences sp = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// sp stays null until this runs, so the static helpers below must not be called before the
		// application is created.
		sp = PreferenceManager.getDefaultSharedPreferences(this);
	}

	public static void pushPreferenceData(String tag, String data) {
		SharedPreferences.Editor e = sp.edit();
		e.putString(tag, data);
		e.commit();
	}

	public static String getPreferenceData(String tag) {
		// Returns null for a tag that was never stored.
		return sp.getString(tag, null);
	}
}
