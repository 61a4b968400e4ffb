/*
 * Shows a search screen backed by the ArrangeDAO keyword history, with an autocomplete box and
 * eight ad slots filled from ads whose img_num is "2". init binds the views and runs setAd when
 * the shared ad list has entries. It then loads the suggestions and registers this activity as the
 * listener for every click. The search click stores the typed text as it is, reloads the
 * suggestions and opens SearchResult4Zhengli with that text under "key". The ad views are reached
 * by a switch on the slot number instead of an array, and a tap passes that slot's ids entry to
 * GoToDetail.
 */
package com.rallario;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import com.rallario.bean.Ad;
import com.rallario.db.dao.ArrangeDAO;
import com.rallario.helper.AsyncImageLoader;

public class houzhengli extends BaseActivity {
	private AutoCompleteTextView autocompleteTextView;
	private ImageView ad0, ad1, ad2, ad3, ad4, ad5, ad6, ad7;
	private ImageView search;
	private ArrayAdapter<String> adapter;
	private ArrangeDAO ardao = null;
	/**
	 * Slot n is stored at index n - 1, in step with ids.
	 */
	private String[] urls = new String[8];
	/**
	 * Stays null for any slot that setAd does not fill.
	 */
	private String[] ids = new String[8];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.houzhengli);
		this.init();
	}

	@Override
	public void init() {
		autocompleteTextView = (AutoCompleteTextView) findViewById(R.id.autocompleteTextViewOfhouzhengli);
		search = (ImageView) findViewById(R.id.imagebuttonOfhouzhengli);
		ad0 = (ImageView) findViewById(R.id.ad0OfHouzhengli);
		ad1 = (ImageView) findViewById(R.id.ad1OfHouzhengli);
		ad2 = (ImageView) findViewById(R.id.ad2OfHouzhengli);
		ad3 = (ImageView) findViewById(R.id.ad3OfHouzhengli);
		ad4 = (ImageView) findViewById(R.id.ad4OfHouzhengli);
		ad5 = (ImageView) findViewById(R.id.ad5OfHouzhengli);
		ad6 = (ImageView) findViewById(R.id.ad6OfHouzhengli);
		ad7 = (ImageView) findViewById(R.id.ad7OfHouzhengli);
		// setAd runs before the adapter is loaded, and both finish before any listener is set.
		if(GBApllication._AdList.size()>0)
			setAd();
		updateAutoAdapter();

		search.setOnClickListener(this);
		ad0.setOnClickListener(this);
		ad1.setOnClickListener(this);
		ad2.setOnClickListener(this);
		ad3.setOnClickListener(this);
		ad4.setOnClickListener(this);
		ad5.setOnClickListener(this);
		ad6.setOnClickListener(this);
		ad7.setOnClickListener(this);
	}

	public void updateAutoAdapter() {
		// A fresh DAO is made on each call, and when getAllData returns nothing the earlier
		// adapter, if any, is kept.
		ardao = new ArrangeDAO(true, this);
		String[] strs = ardao.getAllData();
		if (strs.length > 0) {
			adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line, strs);
			autocompleteTextView.setAdapter(adapter);
		}
	}

	/**
	 * Follows the same slot rules as the other ad screens, but for img_num "2". img_index is
	 * 1-based and must parse as an int, so "5" fills urls[4] and ids[4] and lands in ad4. Values
	 * outside 1 to 8 are skipped.
	 */
	public void setAd() {
		// One loader serves every ad in the loop, and no cache lookup is made first, so every
		// image goes through loadDrawable.
		AsyncImageLoader asy = new AsyncImageLoader();
		int index;
		for (int i = 0; i < GBApllication._AdList.size(); i++) {
			// Made final so the callback can read it, since the callback parses img_index again
			// rather than using index, which later passes overwrite.
			final Ad adInfo = GBApllication._AdList.get(i);
			if ("2".equals(adInfo.getImg_num())) {
				// A non-numeric img_index throws here, and values outside 1 to 8 are skipped by
				// the next check.
				index = Integer.parseInt(adInfo.getImg_index());
				if (index > 0 && index <= urls.length) {
					urls[index - 1] = adInfo.getWebsite();
					ids[index - 1] = adInfo.getUserID();
					asy.loadDrawable(adInfo.getImg_path(),
							new AsyncImageLoader.ImageCallback() {
								public void imageLoaded(
										BitmapDrawable imageDrawable,
										String imageUrl) {
									// A null drawable sets nothing, and the switch maps slot 1 to
									// ad0 through slot 8 to ad7, so "5" lands in ad4.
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
		case R.id.imagebuttonOfhouzhengli:
			String keyword = autocompleteTextView.getText().toString();
			// Stored before updateAutoAdapter runs, so the reload reads the history after the
			// insert.
			ardao = new ArrangeDAO(true, this);
			ardao.insert(keyword);
			updateAutoAdapter();
			Intent intent = new Intent(this, SearchResult4Zhengli.class);
			intent.putExtra("key", keyword);
			startActivity(intent);
			break;
		// Each ad view maps to the ids entry with the same number, and "main" is passed for every
		// slot.
		case R.id.ad0OfHouzhengli:
			GoToDetail(ids[0], "main");
			break;
		case R.id.ad1OfHouzhengli:
			GoToDetail(ids[1], "main");
			break;
		case R.id.ad2OfHouzhengli:
			GoToDetail(ids[2], "main");
			break;
		case R.id.ad3OfHouzhengli:
			GoToDetail(ids[3], "main");
			break;
		case R.id.ad4OfHouzhengli:
			GoToDetail(ids[4], "main");
			break;
		case R.id.ad5OfHouzhengli:
			GoToDetail(ids[5], "main");
			break;
		case R.id.ad6OfHouzhengli:
			GoToDetail(ids[6], "main");
			break;
		case R.id.ad7OfHouzhengli:
			GoToDetail(ids[7], "main");
			break;
		default:
			break;
		}
	}
}
