/*
 * Main screen: an ActivityGroup that hosts three child activities as the pages of a ViewPager,
 * under a bottom bar of three buttons. On creation it starts the push service with a device ID and
 * channel, or stops and restarts the service if it is already running. It then calls init, which
 * reports the device to a counting URL on a background thread, builds the pages and shows a help
 * overlay until that overlay is first tapped. Tapping a button changes the page, each page change
 * slides a highlight from the old button to the new one, and Back asks before leaving.
 */
package com.rallario;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallario.adapter.PaperAdapter;
import com.rallario.util.GenericUtil;
import com.rallario.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GBTextilleActivity extends ActivityGroup implements
		View.OnClickListener {
	private ViewPager viewpager;
	/**
	 * Index of the button last tapped, 0 to 2.
	 */
	private int toId = 0;
	/**
	 * Page the highlight last moved to, and the start point of the next slide.
	 */
	private int fromId = 0;
	/**
	 * Width of one bottom button in pixels; init ends with a third of the screen width, and
	 * animations place the highlight at index × btnWidth.
	 */
	private int btnWidth = 96;
	/**
	 * Vertical offset of the highlight: the status bar height less half a pixel.
	 */
	float runHeight = 0;
	PagerAdapter adapter;

	private float screenDensity = 0;
	private float screenHeight = 0;
	private float screenWidth = 0;

	private LinearLayout[] linear_btn = new LinearLayout[3];
	private int[] linear_id = { R.id.l_zhaopeibu, R.id.l_houzhengli,
			R.id.l_shangqing };
	private ImageView moveBackground;
	private RelativeLayout help;
	private LinearLayout progressbar;
	private TextView t1;
	private TextView t2;
	private TextView t3;

	private String devId = null;
	private String url_appcount = null;

	/**
	 * On any message, hides the progress bar once the shared ad list has at least one entry.
	 */
	public final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (GBApllication._AdList.size() > 0)
				progressbar.setVisibility(LinearLayout.GONE);

		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.main);

		devId = getDevId();
		String channel_name = getResources().getString(R.string.channel_name);
		// If the service is marked running, it is sent STOP and then START, so it comes back up
		// with this device ID and channel.
		if (!GBPushService.isrun) {
			Intent intent = new Intent(GBPushService.START);
			intent.setPackage(getPackageName());
			intent.putExtra("ch", channel_name);
			intent.putExtra("devId", devId);
			startService(intent);
		} else {
			Intent intent = new Intent(GBPushService.STOP);
			intent.setPackage(getPackageName());
			startService(intent);
			Intent intent1 = new Intent(GBPushService.START);
			intent1.setPackage(getPackageName());
			intent1.putExtra("ch", channel_name);
			intent1.putExtra("devId", devId);
			startService(intent1);
		}
		init();
	}

	public void init() {
		url_appcount = getResources().getString(R.string.url_AppCount);
		// The HTTP call blocks, so it runs on its own thread, with the device ID as the k
		// parameter.
		new Thread() {
			@Override
			public void run() {
				super.run();
				TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

				String imei = tMgr.getDeviceId(); // 获取IMEI码

				String result = HttpUtil.getResponseByAppach(url_appcount
						+ "?k=" + imei);
				Log.i("TAG", (result == null ? "" : result));
			}

		}.start();
		viewpager = (ViewPager) findViewById(R.id.main_viewpager);
		progressbar = (LinearLayout) findViewById(R.id.progressbarOfMain);
		help = (RelativeLayout) findViewById(R.id.help);
		progressbar.setVisibility(LinearLayout.GONE);
		// Help stays hidden once the "login" preference is set, which happens when the overlay is
		// first tapped.
		if (GBApllication.sp.getString("login", null) != null) {
			help.setVisibility(LinearLayout.GONE);
		}

		t1 = (TextView) findViewById(R.id.text1OfMain);
		t2 = (TextView) findViewById(R.id.text2OfMain);
		t3 = (TextView) findViewById(R.id.text3OfMain);
		t1.setTextColor(Color.WHITE);

		List<View> views = new ArrayList<View>();
		// Each child activity is started under its own id in the local activity manager, and its
		// window's decor view becomes one page; pages 0 to 2 follow the button order in linear_id.
		views.add(getLocalActivityManager()
				.startActivity("zhaopeibu",
						new Intent(GBTextilleActivity.this, Zhaopeibu.class))
				.getDecorView());
		views.add(getLocalActivityManager()
				.startActivity("shouzhengli",
						new Intent(GBTextilleActivity.this, houzhengli.class))
				.getDecorView());
		views.add(getLocalActivityManager()
				.startActivity("shangqing",
						new Intent(GBTextilleActivity.this, shangqing.class))
				.getDecorView());
		adapter = new PaperAdapter(views);
		viewpager.setAdapter(adapter);
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
 
			@Override
			public void onPageSelected(int position) {
				// All three labels turn red now; the new page's label turns white only when the
				// highlight's second animation ends.
				updateTextColorBefore(toId);
				startAnimation(fromId, position, 300);
				fromId = position;
			}
		});

		help.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				GBApllication.pushPreferenceData("login", "1");
				help.setVisibility(LinearLayout.GONE);
			}
		});

		for (int i = 0; i < linear_id.length; i++) {
			linear_btn[i] = (LinearLayout) findViewById(linear_id[i]);
			linear_btn[i].setOnClickListener(this);
		}

		// Screen metrics are read only while any of them is still 0.
		if (screenDensity == 0 || screenWidth == 0 || screenHeight == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			screenDensity = dm.density;
			screenHeight = dm.heightPixels;
			screenWidth = dm.widthPixels;
		}

		linear_btn[0].setBackgroundResource(R.drawable.btm_selectitem);
		linear_btn[0].measure(0, 0);
		btnWidth = linear_btn[0].getMeasuredWidth();

		moveBackground = new ImageView(GBTextilleActivity.this);
		// The highlight is a third of the screen wide and 70 dp tall: at 360 px width and density
		// 2 it is 120 by 140 px.
		btnWidth = (int) (screenWidth / 3);
		addContentView(moveBackground, new ViewGroup.LayoutParams(btnWidth,
				(int) (70 * screenDensity)));
		moveBackground.setBackgroundResource(R.drawable.btm_selectitem_move);
		// The highlight stays fully transparent until a slide starts.
		moveBackground.getBackground().setAlpha(0);

		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		runHeight = statusBarHeight - 0.5f;
	}

	public void updateTextColorBefore(int i) {
		t2.setTextColor(Color.RED);
		t3.setTextColor(Color.RED);
		t1.setTextColor(Color.RED);
	}

	public void updateTextColor(int i) {
		switch (i) {
		case 0:
			t1.setTextColor(Color.WHITE);
			break;
		case 1:
			t2.setTextColor(Color.WHITE);
			break;
		case 2:
			t3.setTextColor(Color.WHITE);
			break;
		}

	}

	@Override
	public void onClick(View v) {
		// A click on a view that matches none of the three ids leaves toId unchanged and selects
		// that same page again.
		for (int i = 0; i < linear_id.length; i++) {
			if (v.getId() == linear_id[i]) {
				toId = i;
			}
		}

		// When the page actually changes, the pager calls onPageSelected, which runs the
		// animation.
		viewpager.setCurrentItem(toId);
	}

	/**
	 * Moves the highlight in two stages: first a dtime ms slide from fromID × btnWidth to toID ×
	 * btnWidth, then at the target a dtime ms set that scales it up and back down and fades it
	 * from 0.8 to 0.2. For example, going from 0 to 2 with btnWidth 120 slides from x 0 to x 240.
	 * Only after the second stage does the target button get its selected background and white
	 * text.
	 */
	public void startAnimation(int fromID, final int toID, final int dtime) {

		// The old button loses its selected background while the moving highlight, made visible
		// here, stands in for it.
		linear_btn[fromID].setBackgroundDrawable(null);
		moveBackground.getBackground().setAlpha(222);
		TranslateAnimation ta = new TranslateAnimation(Animation.ABSOLUTE,
				fromID * btnWidth, Animation.ABSOLUTE, toID * btnWidth,
				Animation.ABSOLUTE, runHeight, Animation.ABSOLUTE, runHeight);
		ta.setDuration(dtime);
		ta.setFillAfter(true);
		ta.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				TranslateAnimation ta = new TranslateAnimation(
						Animation.ABSOLUTE, toID * btnWidth,
						Animation.ABSOLUTE, toID * btnWidth,
						Animation.ABSOLUTE, runHeight, Animation.ABSOLUTE,
						runHeight);
				ta.setDuration(dtime);
				ScaleAnimation sa = new ScaleAnimation(1, 1.1f, 1, 1.1f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				sa.setDuration(dtime / 2);
				ScaleAnimation sa2 = new ScaleAnimation(1.1f, 0.9f, 1.1f, 0.9f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				sa2.setStartOffset(dtime / 2);
				sa2.setDuration(dtime / 2);
				AlphaAnimation aa = new AlphaAnimation(0.8f, 0.2f);
				aa.setDuration(dtime);
				AnimationSet as = new AnimationSet(true);
				as.addAnimation(aa);
				as.addAnimation(sa2);
				as.addAnimation(sa);
				as.addAnimation(ta);
				as.setFillAfter(true);
				moveBackground.startAnimation(as);
				as.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation arg0) {
						
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
						
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						// The highlight hides again, and the target button shows the selected
						// state itself.
						moveBackground.getBackground().setAlpha(0);
						linear_btn[toID]
								.setBackgroundResource(R.drawable.btm_selectitem);
						updateTextColor(toID);
					}
				});

			}

		});
		moveBackground.startAnimation(ta);

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first down event of Back opens the dialog, so holding the key does not open it
		// again, and returning true keeps the default finish from running.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			String tip = getResources().getString(R.string.leave_tip);
			AlertDialog leaveDialog = new AlertDialog.Builder(this).create();
			leaveDialog.setMessage(tip);
			leaveDialog.setTitle(getResources().getString(R.string.tip));
			leaveDialog.setButton(getResources().getString(R.string.leave),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					});

			leaveDialog.setButton2(
					getResources().getString(R.string.leave_delay),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			leaveDialog.show();

			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}

	}

	private String getDevId() {
		String devId = "";
		TelephonyManager telmgr = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (telmgr != null) {
			devId = telmgr.getDeviceId();
		}
		// Falls back to a random UUID when the telephony service gives no ID, so in that case each
		// call makes a new value.
		if (GenericUtil.isEmpty(devId))
			devId = UUID.randomUUID().toString();
		return devId;
	}
}
