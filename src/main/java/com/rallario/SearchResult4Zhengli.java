/*
 * Runs a keyword search over the network and lists the results page by page. The keyword comes
 * from the intent's "key" extra. DataTask fetches one page, parses it into `_ArrangeLists`,
 * appends it to the shared `GBApllication._PeibuLists` and stores it through `HouZhengLiDAO`;
 * without a network it reads that local copy once instead. `refresh()` then updates the list and
 * the header count. Opening a row or tapping the ad increments `GBApllication.count`, and on
 * return `onResume` uses that count to fetch or rotate the ad image.
 */
package com.rallario;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallario.adapter.ResultAdapter;
import com.rallario.bean.Ad;
import com.rallario.bean.Peibu;
import com.rallario.db.dao.HouZhengLiDAO;
import com.rallario.helper.AsyncImageLoader;
import com.rallario.service.SaxService4Ad;
import com.rallario.service.SaxService4CorpList;
import com.rallario.util.HttpUtil;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class SearchResult4Zhengli extends BaseActivity implements View.OnClickListener{
	private ListView listview;
	private TextView title;
	private BaseAdapter adapter = null;
	private LinearLayout progressbar;
	private String url = null;
	/**
	 * Holds only the most recent page, because each fetch replaces it; the accumulated results
	 * live in `GBApllication._PeibuLists`.
	 */
	private ArrayList<Peibu> _ArrangeLists = null;
	private String key = null;
	private String key_gb2312 = null;
	/**
	 * One-based page number. It is raised before each "load more" fetch and lowered again when the
	 * stream is null, the parse returns null or parsing throws, so the next tap asks for the same
	 * page.
	 */
	private int pageIndex = 1;
	private TextView back;
	private TextView count;
	/**
	 * Becomes 1 after the first offline load. This stops later offline fetches from appending the
	 * cached rows a second time, and makes `refresh` show the list size instead of the server
	 * total.
	 */
	private int cacheLocalCount = 0;
	private ImageView img_ad;
	
	private ArrayList<Ad> _AdLists = null;	
	private Context c;
	/**
	 * "1" means no ad target: `onClick` only opens a detail when an ad has replaced this value.
	 */
	private String id = "1";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.result);
		c = this;
		// Cleared before `init()` starts the first DataTask, so results from an earlier search are
		// not mixed into this one.
		GBApllication._PeibuLists.clear();
		init();
	}
	
	public void init(){
		title = (TextView)findViewById(R.id.titleOfheader);
		back = (TextView)findViewById(R.id.backOfheader);
		count = (TextView)findViewById(R.id.countOfheader);
		listview = (ListView)findViewById(R.id.listViewOfResult);
		progressbar = (LinearLayout) findViewById(R.id.progressbarOfResult);
		img_ad = (ImageView)findViewById(R.id.imgAdOfResult);
		
		key = getIntent().getStringExtra("key");
		title.setText(key);
		try {
			key_gb2312 = URLEncoder.encode(key,"GB2312");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		url = this.getResources().getString(R.string.url_searchEnterpriselist);
		
		count.setVisibility(View.VISIBLE);
		
		back.setOnClickListener(this);
		img_ad.setOnClickListener(this);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// id -1 is the "load more" footer
				if(id == -1){
			        if(HttpUtil.checkNet(c)){  
			        	TextView textView = (TextView)parent.findViewById(R.id.moreText);  
				        // The footer's own text works as a busy flag: while it shows the loading
				        // text, further taps start no second fetch.
				        if(!("正在获取数据...".equals(textView.getText()))){
				        	textView.setText("正在获取数据...");
				        	pageIndex ++;
				        	new DataTask().execute();
				        }
			        }else{
			        	Toast.makeText(c, "请联网再尝试！", Toast.LENGTH_SHORT).show();
			        }
				}else{
					// The tapped index is handed to the next screen through
					// `GBApllication.chooseItem`. Incrementing `count` here also makes `onResume`
					// show an ad when the user comes back.
					GBApllication.chooseItem = position;
					GBApllication.count++;
					Intent intent = new Intent(c, SearchDetailActivity.class);
					intent.putExtra("from", "houzhengli");
					startActivity(intent);
				}
			}
		});
		progressbar.setVisibility(View.VISIBLE);
		new DataTask().execute();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Ads appear only after at least one row or ad has been opened. The ad list is fetched
		// once and reused afterwards.
		if(GBApllication.count > 0){
			if(_AdLists == null || _AdLists.isEmpty()){
				new ADTask().execute();
			}else{
				resetAd();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resetting the shared counter means the next search screen starts without an ad.
		GBApllication.count = 0;
	}
	
	/**
	 * The adapter is created only when the first non-empty page arrives and is notified after
	 * that. The header shows the total from the first item, or the list size after a local load.
	 * An empty page shows the no-data toast, and the progress bar is hidden in every case.
	 */
	public void refresh(){
		if(_ArrangeLists != null){
			if(_ArrangeLists.size() > 0){
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}else{			
					adapter = new ResultAdapter(c);
					listview.setAdapter(adapter);
				}
				
				if(GBApllication._PeibuLists.size()>0){
					String str = GBApllication._PeibuLists.get(0).getTotal();
					if(cacheLocalCount > 0){
						str = GBApllication._PeibuLists.size() +"";
					}
					count.setText(str);
				}
			}else{
				Toast.makeText(c, "没有数据", Toast.LENGTH_LONG).show();
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
			}
		}
		progressbar.setVisibility(View.GONE);
	}
	
	public void resetAd(){
		if(_AdLists != null && _AdLists.size() > 0){
			int ad_count = _AdLists.size();
			int click = GBApllication.count;
			if(click > 0){
				// Cycles through the ads by click count. For example, with 3 ads a count of 1
				// gives index 0, 3 gives 2 and 4 gives 0 again.
				int pos = (click - 1) % ad_count;
				String url = _AdLists.get(pos).getImg_path();
				if(url != null && !"".equals(url)){
					AsyncImageLoader asy = new AsyncImageLoader();
					asy.loadDrawable(url, new com.rallario.helper.AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(BitmapDrawable imageDrawable,
								String imageUrl) {
							if(imageDrawable != null){
								img_ad.setVisibility(View.VISIBLE);
								img_ad.setImageDrawable(imageDrawable);
							}
						}
					}, "internet");			
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.backOfheader:
			finish();
			break;
		case R.id.imgAdOfResult:
			if(_AdLists!=null && _AdLists.size()>0){
				int ad_count = _AdLists.size();
				int click = GBApllication.count;
				if(click > 0){
					int pos = (click - 1) % ad_count;
					// Same index formula as `resetAd`, so the user ID comes from the ad image
					// currently shown.
					id = _AdLists.get(pos).getUserID();
					
				}
			}
			// Incremented even when nothing opens, so the next `resetAd` moves on to the following
			// ad.
			GBApllication.count ++;
			if(!"1".equals(id)){
				GoToDetail(id,"main");
			}
			break;
		}
		
	}
	
	private class DataTask extends AsyncTask<String, Integer, Object>{

		@Override
		protected Object doInBackground(String... params) {
			String result = "";
			if(HttpUtil.checkNet(c)){
				// Query string: encoded keyword as `k`, the page as `p` and a fixed `t=2`.
				String path = url + "?k=" + key_gb2312 +"&p="+pageIndex +"&t=2";
				InputStream iStream = HttpUtil.getInputStream(path);
				if(iStream != null){
					SaxService4CorpList sax = new SaxService4CorpList();
					try {
						// Only non-empty pages are appended and cached. A null result rolls the
						// page back, while an empty page is kept and is reported by `refresh` as
						// no data.
						_ArrangeLists = sax.getArticles(iStream,key);
						if(_ArrangeLists!= null){
							if(_ArrangeLists.size() > 0){
								GBApllication._PeibuLists.addAll(_ArrangeLists);
								HouZhengLiDAO dao = new HouZhengLiDAO(true, SearchResult4Zhengli.this);
								dao.insert(_ArrangeLists);
							}
						}else{
							pageIndex--;
						}
					} catch (Throwable e) {
						e.printStackTrace();
						pageIndex--;
					}
					// Set to "net" whenever a stream was obtained, even if parsing failed. A null
					// stream leaves the result empty, so neither case shows the local-data toast.
					result = "net";
				}else{
					pageIndex--;
				}
			}else{
				// The cached rows for this key are read only on the first offline fetch. The first
				// item's total is overwritten with the cached count so the header shows it.
				if(cacheLocalCount == 0){
					cacheLocalCount++;
					HouZhengLiDAO dao = new HouZhengLiDAO(true, SearchResult4Zhengli.this);
					_ArrangeLists = (ArrayList<Peibu>)dao.getAllData(key);
					if(_ArrangeLists.size()>0){
						GBApllication._PeibuLists.addAll(_ArrangeLists);
						GBApllication._PeibuLists.get(0).setTotal(""+GBApllication._PeibuLists.size());
					}
				}
				result = "local";
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// "local" adds a toast saying the network failed and local data is shown; `refresh`
			// runs for every result.
			String res = result.toString();
			if("local".equals(res)){
				Toast.makeText(c, "网络连接失败,获取本地数据", Toast.LENGTH_LONG).show();
			}
			refresh();
		}
	}
	
	/**
	 * Fetches the ad list. When there is no network, the stream is null or parsing throws,
	 * `_AdLists` keeps its previous value, and `resetAd` still runs on the main thread.
	 */
	private class ADTask extends AsyncTask<String, Integer, Object>{

		@Override
		protected Object doInBackground(String... params) {
			if(HttpUtil.checkNet(c)){
				String path = SearchResult4Zhengli.this.getResources().getString(R.string.url_zhengli_ad);
				InputStream iStream = HttpUtil.getInputStream(path);
				if(iStream != null){
					SaxService4Ad sax = new SaxService4Ad();
					try {
						_AdLists = sax.getArticles(iStream);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}
			return "net";
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			resetAd();
		}
	}
}
