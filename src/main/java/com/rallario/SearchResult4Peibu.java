/*
 * Shows search results page by page for the keyword passed in the "key" extra, plus a rotating ad
 * image. DataTask fetches a page over the network and parses it. It caches the page through
 * PeibuDAO and appends it to the shared static GBApllication._PeibuLists. Without a network it
 * loads cached rows for the keyword once instead. refresh then binds or updates the list on the UI
 * thread. The static GBApllication.count is raised by item and ad taps and reset in onDestroy, and
 * it picks which ad resetAd shows.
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
import com.rallario.db.dao.PeibuDAO;
import com.rallario.helper.AsyncImageLoader;
import com.rallario.service.SaxService4Ad;
import com.rallario.service.SaxService4CorpList;
import com.rallario.util.HttpUtil;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 搜索结果界面
 */
public class SearchResult4Peibu extends BaseActivity implements View.OnClickListener{

	private ListView listview;
	private LinearLayout progressbar;
	private BaseAdapter adapter = null;
	
	private TextView title, back, count; //标题,返回,数量
	private Context c;
	private String url=null; //搜索接口地址
	
	/**
	 * Holds only the most recently fetched page or the offline rows; the accumulated results live
	 * in GBApllication._PeibuLists.
	 */
	private ArrayList<Peibu> _PeibuLists = null; //搜索数据集合

	private String key = null;
	/**
	 * URL-encoded form of key used in the request query; it stays null if GB2312 encoding is
	 * unavailable.
	 */
	private String key_gb2312 = null;
	/**
	 * Raised before each load-more request and stepped back when that request throws, returns no
	 * stream or returns an empty page.
	 */
	private int pageIndex = 1; //默认第一页
	/**
	 * Once cached rows were loaded, refresh also shows the shared list's size as the total instead
	 * of the server's value.
	 */
	private int cacheLocalCount = 0; //断网情况下,只获取一次本地数据
	private ImageView img_ad;  //广告图片
	private ArrayList<Ad> _AdLists = null;
	/**
	 * User id of the last tapped ad; the initial "1" means there is no ad to open, and onClick
	 * skips navigation for it.
	 */
	private String id = "1";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.result);
		c = this;
		// Empties the shared result list so rows from an earlier search are not mixed into this
		// one.
		GBApllication._PeibuLists.clear();
		init();
	}
	
	
	public void init()
	{
		title = (TextView)findViewById(R.id.titleOfheader);
		back = (TextView)findViewById(R.id.backOfheader);
		count = (TextView)findViewById(R.id.countOfheader);
		listview = (ListView)findViewById(R.id.listViewOfResult);
		progressbar = (LinearLayout)findViewById(R.id.progressbarOfResult);
		img_ad = (ImageView)findViewById(R.id.imgAdOfResult);
		
		//更新标题/显示数量
		key = getIntent().getStringExtra("key");
		title.setText(key);
		
		//转成gb2312编码
		try {
			key_gb2312 = URLEncoder.encode(key,"GB2312");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		url = getResources().getString(R.string.url_searchEnterpriselist);
		
		count.setVisibility(View.VISIBLE);
		
		back.setOnClickListener(this);
		img_ad.setOnClickListener(this);
		
		//list 监听器
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> convertView, View view,int position, long id) 
			{
				// A row id of -1 is treated as the load-more row; any other id opens the tapped
				// result.
				if (id == -1L)
				{//更多数据，获取更多
					if (HttpUtil.checkNet(c)) {
						TextView tv = (TextView) convertView.findViewById(R.id.moreText);
						// The row text doubles as a busy flag, so a second tap during a load is
						// ignored and pageIndex is not raised twice.
						if ("正在获取数据...".equals(tv.getText())){
							return;
						}
						tv.setText("正在获取数据...");
						pageIndex++;
						DataTask ts = new DataTask();
						ts.execute();
					}else {
						Toast.makeText(c, "请联网再尝试！", Toast.LENGTH_SHORT).show();
					}
				} else {//具体某条信息
					// Position and tap counter go through static GBApllication fields; the raised
					// count also advances the ad shown when this screen resumes.
					GBApllication.chooseItem = position;
					GBApllication.count++;
					Intent i = new Intent(SearchResult4Peibu.this, SearchDetailActivity.class);
					i.putExtra("from", "zhaopeibu");
					startActivity(i);
				}
			}
		});
		
		progressbar.setVisibility(View.VISIBLE);
		DataTask ts = new DataTask();
		ts.execute();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// No ad appears until count is above zero, that is after the first item or ad tap; ads are
		// fetched once and later resumes only rotate them.
		if (GBApllication.count>0) {
			if (_AdLists==null || _AdLists.isEmpty()) {
				ADTask task = new ADTask();
				task.execute();
			}else {
				resetAd();
			}
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resetting the shared counter makes the next results screen start without an ad.
		GBApllication.count=0;
	}


	@Override
	public void refresh() {
		// When _PeibuLists is null the list is left as is; the progress bar is hidden in every
		// case.
		if (_PeibuLists!=null) {
			if (_PeibuLists.size()>0) {
				// The adapter is created on the first non-empty page and only notified afterwards.
				if (adapter!=null) {
					adapter.notifyDataSetChanged(); 
				}else {
					adapter = new ResultAdapter(this);
					listview.setAdapter(adapter);
					
				}
				//显示数量
				if (GBApllication._PeibuLists.size() > 0)
				{
					String total = GBApllication._PeibuLists.get(0).getTotal();
					// Example: offline with 12 cached rows, the header shows "12" rather than the
					// total stored on the first row.
					if (cacheLocalCount > 0)
					{
						total = GBApllication._PeibuLists.size()+"";
					}
					count.setText(total);
				}
			} else {
				Toast.makeText(this, "没有数据", Toast.LENGTH_LONG).show();
				if(adapter!=null){
					adapter.notifyDataSetChanged(); 
				}
			}
		}
		progressbar.setVisibility(View.GONE);
	}
	
	/**
	 * 重设置广告图片
	 */
	public void resetAd(){
		if (_AdLists!=null && _AdLists.size()>0) {
			int ad_count = _AdLists.size();
			int click = GBApllication.count;
			if (click > 0) {
				click = click-1;
				// Ads rotate with the tap counter: with 3 ads, count 1, 2, 3, 4 picks positions 0,
				// 1, 2, 0.
				int pos = click%ad_count;
				String url = _AdLists.get(pos).getImg_path();
				if (url!=null && !"".equals(url)) {
					AsyncImageLoader asy = new AsyncImageLoader();
					asy.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(BitmapDrawable imageDrawable,
								String imageUrl) {
							// The ad view is only made visible once a drawable actually arrives.
							if (imageDrawable != null) {
								img_ad.setVisibility(View.VISIBLE);
								img_ad.setImageDrawable(imageDrawable);
							}
						}
					},"internet");
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backOfheader:
			this.finish();
			break;
		case R.id.imgAdOfResult:
			if (_AdLists!=null && _AdLists.size()>0) {
				int ad_count = _AdLists.size();
				int click = GBApllication.count;
				if (click>0) {
					//与resetAd中显示的广告位置一致
					int pos = (click-1)%ad_count;
					id=_AdLists.get(pos).getUserID();
				}
			}
			// Raised before navigating so the following ad shows on return; with 3 ads and count
			// 2, this tap opens ad 1 and the next resume shows ad 2.
			GBApllication.count++;
			// id keeps its value from an earlier tap, and the initial "1" skips navigation.
			if(!("1".equals(id))){
				GoToDetail(id, "main");
			}
			break;
		default:
			break;
		}
	}
	
	
	private class ADTask extends AsyncTask<String, Integer, Object> {
		
		protected Object doInBackground(String... params) {
			if (HttpUtil.checkNet(c)) {
				String path =  getResources().getString(R.string.url_search_ad);
				InputStream iStream = HttpUtil.getInputStream(path);
				if (iStream != null) {
					SaxService4Ad sax = new SaxService4Ad();
					try {
						// On a parse failure _AdLists keeps its old value, so resetAd shows
						// nothing or the previous set.
						_AdLists = sax.getArticles(iStream);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}
			return "net";
		}
		
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Runs on the UI thread after the background fetch, so the image loading starts from
			// here.
			resetAd();
		}
		
	}
	

	private class DataTask extends AsyncTask<String, Integer, Object> {

		protected Object doInBackground(String... params) {
			// Returns "net", "local", or "" when the network is up but no stream came back; only
			// "local" triggers the toast.
			String from="";
			if (HttpUtil.checkNet(c)) 
			{
				// Sends the already encoded keyword and the current page index.
				String path = url + "?k=" + key_gb2312 + "&p=" + pageIndex + "&t=1";
				InputStream iStream = HttpUtil.getInputStream(path);
				if (iStream != null) {
					SaxService4CorpList sax = new SaxService4CorpList();
					try {
						_PeibuLists = sax.getArticles(iStream, key);
						if (_PeibuLists != null)
						{
							if (_PeibuLists.size() > 0)
							{
								PeibuDAO dao = new PeibuDAO(true, SearchResult4Peibu.this);
								// Each non-empty page is cached through PeibuDAO for offline use,
								// then appended to the shared list.
								dao.insert(_PeibuLists);
								GBApllication._PeibuLists.addAll(_PeibuLists);
							}
							else //没有更多数据,页码回退
							{
								pageIndex--;
							}
						}
					} catch (Throwable e) {
						e.printStackTrace();
						pageIndex--;
					}
					from="net";
				}
				else // a failed request rolls the page number back too
				{
					pageIndex--;
				}
			}else
			{
				from="local";
				if (cacheLocalCount == 0) //断网情况下,默认只获取一次数据
				{
					cacheLocalCount++;
					PeibuDAO dao = new PeibuDAO(true, SearchResult4Peibu.this);
					_PeibuLists = (ArrayList<Peibu>) dao.getAllData(key);
					if (_PeibuLists.size()>0) 
					{
						GBApllication._PeibuLists.addAll(_PeibuLists);
						// The first shared row's total is overwritten with the shared list's size,
						// so the header count matches the cached rows.
						GBApllication._PeibuLists.get(0).setTotal(""+GBApllication._PeibuLists.size());
					}
				}
				
			}
			return from;
		}
		
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			String res = result.toString();
			if("local".equals(res)){
				Toast.makeText(SearchResult4Peibu.this, "网络连接失败,获取本地数据", Toast.LENGTH_LONG).show();
			}
			// refresh runs on the UI thread after the shared list was updated in the background.
			refresh();
		}
	}
}
