/*
 * Lists the latest purchase requests page by page, with the same ad rotation as the search results
 * screen. DataTask requests a page with an empty keyword and parses it. It appends the page to the
 * shared static GBApllication._ShangqingLists and saves it through ShangqingDAO. Without a network
 * it loads all cached rows once instead. refresh binds or updates the list, and tapping a row
 * stores its position in GBApllication.chooseItem before opening ShangqingDetail.
 * GBApllication.count is raised by taps, reset in onDestroy, and picks the ad resetAd shows.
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

import com.rallario.adapter.ShangqingAdapter;
import com.rallario.bean.Ad;
import com.rallario.bean.Shangqing;
import com.rallario.db.dao.ShangqingDAO;
import com.rallario.helper.AsyncImageLoader;
import com.rallario.service.SaxService4Ad;
import com.rallario.service.SaxService4Shangqing;
import com.rallario.util.HttpUtil;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * 商情界面--搜索结果界面
 */
public class SearchResult4Shangqing extends BaseActivity implements View.OnClickListener{

	private ListView listview;
	private LinearLayout progressbar;
	private BaseAdapter adapter = null;
	
	private TextView title, back; //标题,返回
	private Context c;
	private String url=null; //接口地址
	
	/**
	 * Holds only the last fetched page or the cached rows; accumulated rows are in
	 * GBApllication._ShangqingLists.
	 */
	private ArrayList<Shangqing> _ShangqingLists = null; //数据集合

	/**
	 * Raised before each load-more request and stepped back if that request throws or yields no
	 * stream; an empty page leaves it advanced.
	 */
	private int pageIndex = 1; //默认第一页
	private int cacheLocalCount = 0; //断网情况下,只获取一次本地数据
	private ImageView img_ad;  //广告图片
	private ArrayList<Ad> _AdLists = null;
	/**
	 * User id of the last tapped ad; the initial "1" means there is no ad to open.
	 */
	private String id = "1";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.result);
		c = this;
		// Starts every visit with an empty shared list so pages are not appended to an earlier
		// visit's rows.
		GBApllication._ShangqingLists.clear();
		init();
	}
	
	
	public void init()
	{
		title = (TextView)findViewById(R.id.titleOfheader);
		back = (TextView)findViewById(R.id.backOfheader);
		listview = (ListView)findViewById(R.id.listViewOfResult);
		progressbar = (LinearLayout)findViewById(R.id.progressbarOfResult);
		img_ad = (ImageView)findViewById(R.id.imgAdOfResult);
		
		//更新标题
		title.setText("最新求购信息");
		url = getResources().getString(R.string.url_buyinfo);
		
		back.setOnClickListener(this);
		img_ad.setOnClickListener(this);
		
		//list 监听器
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> convertView, View view,int position, long id) 
			{
				// A row id of -1 marks the load-more row; any other id opens that row's detail.
				if (id == -1L)
				{//更多数据，获取更多
					if (HttpUtil.checkNet(c)) {
						TextView tv = (TextView) convertView.findViewById(R.id.moreText);
						// The busy text guards against a second task and against raising pageIndex
						// twice.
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
					GBApllication.chooseItem = position;
					// Raising the shared counter also rotates the ad shown when this screen
					// resumes.
					GBApllication.count++;
					Intent i=new Intent(c,ShangqingDetail.class);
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
		// Ads appear only after the first tap; they are fetched once and later resumes only rotate
		// them.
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
		// Resetting the counter keeps the next screen without an ad until a tap happens there.
		GBApllication.count=0;
	}


	@Override
	public void refresh() {
		// A null page list leaves the list untouched; the progress bar is hidden in every case.
		if (_ShangqingLists!=null) {
			if (_ShangqingLists.size()>0) {
				// The adapter is created on the first non-empty page and only notified afterwards.
				if (adapter!=null) {
					adapter.notifyDataSetChanged(); 
				}else {
					adapter = new ShangqingAdapter(this);
					listview.setAdapter(adapter);
					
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
				// With 2 ads, count 1, 2, 3 picks positions 0, 1, 0.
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
			// Raised before navigating so the following ad shows on return; with 2 ads and count
			// 1, this tap opens ad 0 and the next resume shows ad 1.
			GBApllication.count++;
			// A user id kept from an earlier tap is reused; the initial "1" skips navigation.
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
				String path =  getResources().getString(R.string.url_shangqing_ad);
				InputStream iStream = HttpUtil.getInputStream(path);
				if (iStream != null) {
					SaxService4Ad sax = new SaxService4Ad();
					try {
						// On a parse failure _AdLists keeps its old value, and resetAd may show
						// nothing.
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
			// "local" shows the toast.
			String from="";
			if (HttpUtil.checkNet(c)) 
			{
				// The keyword parameter is always empty here, so only the page index changes
				// between requests.
				String path = url + "?k=" + "" + "&p=" + pageIndex;
				InputStream iStream = HttpUtil.getInputStream(path);
				if (iStream != null) {
					SaxService4Shangqing sax = new SaxService4Shangqing();
					try {
						_ShangqingLists = sax.getArticles(iStream);
						if (_ShangqingLists != null && _ShangqingLists.size() > 0)
						{
							// Rows are appended to the shared list first, then cached through
							// ShangqingDAO for offline use.
							GBApllication._ShangqingLists.addAll(_ShangqingLists);
							ShangqingDAO dao = new ShangqingDAO(true, SearchResult4Shangqing.this);
							dao.saveData(_ShangqingLists);
						}
					} catch (Throwable e) {
						e.printStackTrace();
						// A failed page is asked for again on the next load-more tap.
						pageIndex--;
					}
					from="net";
				}
				else
				{
					// A missing stream steps the page back as well.
					pageIndex--;
				}
			}else
			{
				from="local";
				if (cacheLocalCount == 0) //断网情况下,默认只获取一次数据
				{
					cacheLocalCount++;
					ShangqingDAO dao = new ShangqingDAO(true, SearchResult4Shangqing.this);
					_ShangqingLists = (ArrayList<Shangqing>) dao.getAllData();
					// A null result from the DAO is skipped; an empty one makes refresh show the
					// no-data toast.
					if (_ShangqingLists!=null)
					{
						GBApllication._ShangqingLists.addAll(_ShangqingLists);
					}
				}
				
			}
			return from;
		}
		
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			String res = result.toString();
			if("local".equals(res)){
				Toast.makeText(c, "网络连接失败,获取本地数据", Toast.LENGTH_LONG).show();
			}
			// refresh runs on the UI thread after the shared list was updated in the background.
			refresh();
		}
	}
}
