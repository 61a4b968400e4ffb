/*
 * Shows a menu with two entries and eight ad slots filled from ads whose img_num is "3", with no
 * keyword box or DAO. onCreate drops the window title before setting the layout. init then binds
 * the views, registers this activity as the click listener for all ten of them, and runs setAd
 * when the shared ad list has entries. The first entry opens SearchResult4Shangqing with no
 * extras, and the second only shows a long toast. An ad tap sends that slot's ids entry to
 * GoToDetail.
 */
package com.rallario;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rallario.bean.Ad;
import com.rallario.helper.AsyncImageLoader;

public class shangqing extends BaseActivity {
	private ImageView ad0, ad1, ad2, ad3, ad4, ad5, ad6, ad7;
	private LinearLayout qiugou, hangqing;
	private String[] urls = new String[8];
	/**
	 * Stays null for any slot that setAd does not fill, and that null reaches GoToDetail on a tap.
	 */
	private String[] ids = new String[8];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, because Android rejects a
		// feature request once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shangqing);
		this.init();
	}

	@Override
	public void init() {
		ad0 = (ImageView) findViewById(R.id.ad0OfShangqing);
		ad1 = (ImageView) findViewById(R.id.ad1OfShangqing);
		ad2 = (ImageView) findViewById(R.id.ad2OfShangqing);
		ad3 = (ImageView) findViewById(R.id.ad3OfShangqing);
		ad4 = (ImageView) findViewById(R.id.ad4OfShangqing);
		ad5 = (ImageView) findViewById(R.id.ad5OfShangqing);
		ad6 = (ImageView) findViewById(R.id.ad6OfShangqing);
		ad7 = (ImageView) findViewById(R.id.ad7OfShangqing);
		qiugou = (LinearLayout) findViewById(R.id.qiugouinfo);
		hangqing = (LinearLayout) findViewById(R.id.hangqingfo);
		// Listeners are set before setAd, so a tap before any image arrives still routes to
		// onClick.
		qiugou.setOnClickListener(shangqing.this);
		hangqing.setOnClickListener(shangqing.this);
		ad0.setOnClickListener(shangqing.this);
		ad1.setOnClickListener(shangqing.this);
		ad2.setOnClickListener(shangqing.this);
		ad3.setOnClickListener(shangqing.this);
		ad4.setOnClickListener(shangqing.this);
		ad5.setOnClickListener(shangqing.this);
		ad6.setOnClickListener(shangqing.this);
		ad7.setOnClickListener(shangqing.this);
		// Skipped when the shared ad list is empty, which leaves every slot unchanged.
		if (GBApllication._AdList.size() > 0)
			setAd();
	}

	/**
	 * Follows the same slot rules as the other ad screens, for img_num "3". img_index "1" fills
	 * ids[0] and ad0. It must parse as an int, and values outside 1 to 8 are skipped.
	 */
	public void setAd() {
		// A single loader is shared by every matching ad, with no cache lookup before each
		// loadDrawable call.
		AsyncImageLoader asy = new AsyncImageLoader();
		int index;
		for (int i = 0; i < GBApllication._AdList.size(); i++) {
			// Made final so the callback can parse img_index again when the image arrives, after
			// index has moved on.
			final Ad adInfo = GBApllication._AdList.get(i);
			if ("3".equals(adInfo.getImg_num())) {
				// A non-numeric img_index throws here, and only values from 1 to 8 reach the
				// loader.
				index = Integer.parseInt(adInfo.getImg_index());
				if (index > 0 && index <= urls.length) {
					urls[index - 1] = adInfo.getWebsite();
					ids[index - 1] = adInfo.getUserID();
					asy.loadDrawable(adInfo.getImg_path(),
							new AsyncImageLoader.ImageCallback() {
								public void imageLoaded(
										BitmapDrawable imageDrawable,
										String imageUrl) {
									// A null drawable sets nothing, and slot 1 maps to ad0 through
									// slot 8 to ad7, so "3" lands in ad2.
									if (imageDrawable != null)
										switch (Integer.parseInt(adInfo
												.getImg_index())) {
										case 1:
											ad0.setImageDrawable(imageDrawable);
											break;
										case 2:
											ad1.setImageDrawable(imageDrawable);
											break;
										case 3:
											ad2.setImageDrawable(imageDrawable);
											break;
										case 4:
											ad3.setImageDrawable(imageDrawable);
											break;
										case 5:
											ad4.setImageDrawable(imageDrawable);
											break;
										case 6:
											ad5.setImageDrawable(imageDrawable);
											break;
										case 7:
											ad6.setImageDrawable(imageDrawable);
											break;
										case 8:
											ad7.setImageDrawable(imageDrawable);
											break;
										}
								}
							}, "internet");
				}
			}
		}
	}

	@Override
	public void refresh() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qiugouinfo:
			// No extras are added, so the opened screen gets no keyword from here.
			Intent intent = new Intent(this, SearchResult4Shangqing.class);
			startActivity(intent);
			break;
		case R.id.hangqingfo:
			// This entry opens no screen, so a tap only shows a notice.
			Toast.makeText(this, "暂未开通请到电脑端浏览http://www.clothmarket.example",
					Toast.LENGTH_LONG).show();
			break;
		// Each ad view maps to the ids entry with the same number, and "main" is passed for every
		// slot.
		case R.id.ad0OfShangqing:
			GoToDetail(ids[0], "main");
			break;
		case R.id.ad1OfShangqing:
			GoToDetail(ids[1], "main");
			break;
		case R.id.ad2OfShangqing:
			GoToDetail(ids[2], "main");
			break;
		case R.id.ad3OfShangqing:
			GoToDetail(ids[3], "main");
			break;
		case R.id.ad4OfShangqing:
			GoToDetail(ids[4], "main");
			break;
		case R.id.ad5OfShangqing:
			GoToDetail(ids[5], "main");
			break;
		case R.id.ad6OfShangqing:
			GoToDetail(ids[6], "main");
			break;
		case R.id.ad7OfShangqing:
			GoToDetail(ids[7], "main");
			break;
		default:
			break;
		}
	}

}
