/*
 * Shows a search screen with an autocomplete keyword box and eight ad image slots. init binds the
 * views into the ads array and fills the slots from the shared GBApllication._AdList through
 * setAd. It then loads past keywords from GrayClothDAO into the autocomplete adapter. onClick
 * saves a non-empty keyword, refreshes the suggestions and opens SearchResult4Peibu with the
 * keyword under "key", while an ad tap passes that slot's entry of ids to GoToDetail. The arrays
 * urls, ids and ads run in step, so slot n sits at index n - 1 in each.
 */
package com.rallario;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.Toast;

import com.rallario.bean.Ad;
import com.rallario.db.dao.GrayClothDAO;
import com.rallario.helper.AsyncImageLoader;

public class Zhaopeibu extends BaseActivity {
	private AutoCompleteTextView autocompleteTextView = null;
	private ImageView search, ad0, ad1, ad2, ad3, ad4, ad5, ad6, ad7;

	private ArrayAdapter<String> adapter = null;
	private GrayClothDAO gcdao = null;

	/**
	 * Indexed in step with ads and ids, so index k describes the view held in ads[k].
	 */
	private String[] urls = new String[8];
	/**
	 * Lets setAd and its image callback reach a slot by number, so init must fill it before setAd
	 * runs.
	 */
	private ImageView[] ads = new ImageView[8];
	/**
	 * An entry stays null until setAd fills it, and a tap on an unfilled slot passes that null to
	 * GoToDetail.
	 */
	private String[] ids = new String[8];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhaopeibu);
		this.init();
	}

	@Override
	public void init() {

		autocompleteTextView = (AutoCompleteTextView) findViewById(R.id.autocompleteTextViewOfzhaopeibu);
		search = (ImageView) findViewById(R.id.imagebuttonOfzhaopeibu);
		ad0 = (ImageView) findViewById(R.id.ad0OfZhaopeibu);
		// Each view is also stored in ads so setAd can address it by slot number instead of by
		// field.
		ads[0] = ad0;
		ad1 = (ImageView) findViewById(R.id.ad1OfZhaopeibu);
		ads[1] = ad1;
		ad2 = (ImageView) findViewById(R.id.ad2OfZhaopeibu);
		ads[2] = ad2;
		ad3 = (ImageView) findViewById(R.id.ad3OfZhaopeibu);
		ads[3] = ad3;
		ad4 = (ImageView) findViewById(R.id.ad4OfZhaopeibu);
		ads[4] = ad4;
		ad5 = (ImageView) findViewById(R.id.ad5OfZhaopeibu);
		ads[5] = ad5;
		ad6 = (ImageView) findViewById(R.id.ad6OfZhaopeibu);
		ads[6] = ad6;
		ad7 = (ImageView) findViewById(R.id.ad7OfZhaopeibu);
		ads[7] = ad7;
		
		// Skipped when the shared ad list is empty, which leaves every slot unchanged and every
		// entry of ids null.
		if(GBApllication._AdList.size()>0)
			setAd();
		
		this.updateAutoAdapter();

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

	/**
	 * Fills slots only from ads whose img_num is "1". img_index is 1-based, so "3" goes to
	 * urls[2], ids[2] and ads[2]. It must parse as an int, and values outside 1 to 8 are skipped.
	 */
	public void setAd() {
		Ad adInfo;
		int index;
		for (int i = 0; i < GBApllication._AdList.size(); i++) {
			adInfo = GBApllication._AdList.get(i);
			if ("1".equals(adInfo.getImg_num())) {
				index = Integer.parseInt(adInfo.getImg_index());
				if (index > 0 && index <= urls.length) {
					urls[index - 1] = adInfo.getWebsite();
					ids[index - 1] = adInfo.getUserID();
					// A cached drawable is set at once, while a missing one is fetched and set
					// later from the callback.
					if(AsyncImageLoader.imageCache.containsKey(adInfo.getImg_path())){
						ads[index - 1].setImageDrawable(AsyncImageLoader.imageCache.get(adInfo.getImg_path()));
					}else{
						AsyncImageLoader asy = new AsyncImageLoader();
						// Copied into a final local because the anonymous callback can only
						// capture final values, and index changes on each pass.
						final int num = index;
						asy.loadDrawable(adInfo.getImg_path(),
							new AsyncImageLoader.ImageCallback() {
								public void imageLoaded(
										BitmapDrawable imageDrawable,
										String imageUrl) {
									// A null drawable leaves the slot's current image in place.
									if (imageDrawable != null)
										ads[num - 1].setImageDrawable(imageDrawable);
								}
							}, "internet");
					}
				}
			}
		}		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void updateAutoAdapter() {
		// A new DAO is made on each call, and an empty result from getAllData leaves any earlier
		// adapter in place.
		gcdao = new GrayClothDAO(true, this);
		String[] strs = gcdao.getAllData();
		if (strs.length > 0) {
			adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line, strs);
			autocompleteTextView.setAdapter(adapter);
		}
	}

	@Override
	public void refresh() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imagebuttonOfzhaopeibu:
			String keyword = autocompleteTextView.getText().toString();
			// Only a non-empty keyword is saved and searched, and an empty box shows a toast
			// prompt instead.
			if (!(keyword.equals("")) && keyword != null) {
				gcdao = new GrayClothDAO(true, this);
				// The insert comes before updateAutoAdapter, so the reload reads the history after
				// the new keyword is stored.
				gcdao.insert(keyword);
				this.updateAutoAdapter();
				Intent intent = new Intent(this, SearchResult4Peibu.class);
				intent.putExtra("key", keyword);
				startActivity(intent);
			} else
				Toast.makeText(this, "请输入关键字", Toast.LENGTH_LONG).show();
			break;
		case R.id.ad0OfZhaopeibu:
			// Each ad view maps to the ids entry with the same number, and "main" is passed for
			// every slot.
			GoToDetail(ids[0], "main");
			break;
		case R.id.ad1OfZhaopeibu:
			GoToDetail(ids[1], "main");
			break;
		case R.id.ad2OfZhaopeibu:
			GoToDetail(ids[2], "main");
			break;
		case R.id.ad3OfZhaopeibu:
			GoToDetail(ids[3], "main");
			break;
		case R.id.ad4OfZhaopeibu:
			GoToDetail(ids[4], "main");
			break;
		case R.id.ad5OfZhaopeibu:
			GoToDetail(ids[5], "main");
			break;
		case R.id.ad6OfZhaopeibu:
			GoToDetail(ids[6], "main");
			break;
		case R.id.ad7OfZhaopeibu:
			GoToDetail(ids[7], "main");
			break;
		default:
			break;
		}

	}

}
