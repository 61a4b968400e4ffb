/*
 * Shows one enterprise record and a paged list of its products. On create it decides which
 * enterprise to show, either from the intent and GBReceiver.ad or from the record at
 * GBApllication.chooseItem in the shared list. It then runs DataTask in the background. Online,
 * that task fetches the detail and the first product page and caches both in the database;
 * offline, it reads both from the database instead. Tapping the footer row starts MoreProductsTask
 * for the next page. Both tasks end in refresh(), and they share p, pageIndex, cacheLocalCount and
 * the application-wide product list.
 */
package com.rallario;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallario.adapter.ProductAdapter;
import com.rallario.bean.Peibu;
import com.rallario.bean.Product;
import com.rallario.db.dao.HouZhengLiDAO;
import com.rallario.db.dao.PeibuDAO;
import com.rallario.db.dao.ProductsDAO;
import com.rallario.service.SaxService4CorpDetail;
import com.rallario.service.SaxService4ProductList;
import com.rallario.util.HttpUtil;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchDetailActivity extends Activity {
	
	private TextView back = null;
	private TextView name = null;
	private TextView link = null;
	private TextView address = null;
	private TextView telphone = null;
	private TextView owner = null;
	private LinearLayout profile = null;
	private TextView desc = null;
	private ListView listview = null;
	private BaseAdapter adapter = null;
	/**
	 * The record on screen. It comes from the shared list unless the screen was opened from
	 * "main", and the fetched detail replaces it. If it is still null when refresh runs, only a
	 * network-error toast is shown.
	 */
	private Peibu p = null;
	/**
	 * Either "main", "zhaopeibu" or "houzhengli". It decides how id is found and which DAO the
	 * fetched detail is saved to.
	 */
	private String from = null;
	private LinearLayout progressbar = null;
	private Context c = null;
	private LinearLayout linearWeb = null;
	private String url_detail = null;
	private String url_products = null;
	/**
	 * Holds only the most recently fetched page, or the whole cached product set when offline. The
	 * accumulated list is GBApllication._ProductLists.
	 */
	private ArrayList<Product> _ProductLists = new ArrayList<Product>();
	private String key = null;
	private String id = null;
	private String key_gb2312 = null;
	/**
	 * Number of the last product page requested, starting at 1.
	 */
	private int pageIndex = 1;
	/**
	 * Limits the offline product load to once per screen, because getAllData returns every cached
	 * product for the id in one call.
	 */
	private int cacheLocalCount = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题显示
		setContentView(R.layout.detail);
		c = this;
		// The shared product list collects every loaded page for this screen, so it starts empty
		// on each open, before init starts the first load.
		GBApllication._ProductLists.clear();
		init();
	}
	
	public void init()
	{
		back = (TextView)this.findViewById(R.id.backOfdetail);//后退
		name = (TextView)this.findViewById(R.id.nameOfDetail);//企业名称
		link  = (TextView)this.findViewById(R.id.linkOfDetail);//企业网址
		address = (TextView)this.findViewById(R.id.addressOfDetail);//企业地址
		telphone = (TextView)this.findViewById(R.id.telphoneOfDetail);//企业电话
		owner = (TextView)this.findViewById(R.id.ownerOfDetail);//企业联系人
		profile = (LinearLayout)this.findViewById(R.id.profireLinearlyoutOfDetail);//企业简介（主营产品）
		desc = (TextView)this.findViewById(R.id.descOfDetail);//简短文字描述
		listview = (ListView)this.findViewById(R.id.listviewOfDetail);//列表显示
		progressbar = (LinearLayout)this.findViewById(R.id.progressbarOfResult);//进度条
		linearWeb = (LinearLayout)this.findViewById(R.id.linearWebOfDetail);//若无网址则隐藏
			from = this.getIntent().getStringExtra("from");
			String tag = this.getIntent().getStringExtra("TAG");
			// From "main", id comes from GBReceiver.ad when a TAG extra is present, otherwise from
			// the "userid" extra, and p and key stay null.
			if("main".equals(from)){
				if(tag!=null){
					if(GBReceiver.ad!=null)
					id = GBReceiver.ad.getUserID();
				}else{
					id = this.getIntent().getStringExtra("userid");
				}
			}else{
				 p = GBApllication._PeibuLists.get(GBApllication.chooseItem);
				 id = p.getCorp_Id();
				 key = p.getType();
				 try {
					// If GB2312 is unsupported, the exception is only logged and key_gb2312 stays
					// null.
					key_gb2312 = URLEncoder.encode(key,"GB2312");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
		url_detail = this.getResources().getString(R.string.url_searchEnterpriseDetail);
		url_products = this.getResources().getString(R.string.url_productList_key);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// id为-1表示点击了“更多”项，加载下一页
				if(id==-1 && HttpUtil.checkNet(c)){
					TextView text = (TextView)parent.findViewById(R.id.moreText);
					// The loading text doubles as a busy flag. A tap while it is showing is
					// ignored, so one request cannot advance pageIndex twice.
					if(!"正在获取数据...".equals(text.getText())){
						text.setText("正在获取数据...");
					
						// Advanced before the request; the task steps it back if the page comes
						// back empty or fails, so the next tap asks for the same page again.
						pageIndex++;
						new MoreProductsTask().execute();
					}
				}
			}});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		// Stays visible until refresh hides it after the task finishes.
		progressbar.setVisibility(View.VISIBLE);
		 new DataTask().execute();
	}
	
	//加载数据并刷新页面
	private void refresh() {
		if(p!=null){
			name.setText(p.getEnterprise());
			if(p.getLink()==null||"".equals(p.getLink())){
				linearWeb.setVisibility(View.GONE);
			}
			link.setText(p.getLink());
			address.setText(p.getAddress());
			telphone.setText(p.getTel_phone());
			owner.setText(p.getOwner());
	
			// The accumulated list decides whether the product list is shown at all. The last page
			// decides the "no more data" toast. Example: page 1 returns 10 products and the
			// adapter is created; page 2 returns none, so the toast shows and the list keeps its
			// 10 rows.
			if(GBApllication._ProductLists == null || GBApllication._ProductLists.size() == 0){
				//无法获取主营产品时
				profile.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
				desc.setText(p.getDesc());
			}else{
				//展示主营产品
				if(_ProductLists == null || _ProductLists.size() == 0){
					Toast.makeText(this, "没有更多的数据了", Toast.LENGTH_LONG).show();
					if(adapter!=null)
						adapter.notifyDataSetChanged(); //刷新数据
				}else if(adapter!=null){
					adapter.notifyDataSetChanged(); //刷新数据
				}else{
					adapter = new ProductAdapter(this);// 为ListView定制的适配器
					listview.setAdapter(adapter);// 添加适配器到ListView
				}
			}
		}else{
			Toast.makeText(this, "网络异常!", Toast.LENGTH_LONG).show();
		}
		progressbar.setVisibility(View.GONE);
	}

	private class DataTask extends AsyncTask<String, Integer, Object> {
		
		@Override
		protected Object doInBackground(String... params) {
			String res;
			//判断网络是否可用
			if(HttpUtil.checkNet(c)){
				//获取企业的详细信息
				String path = url_detail+"?k="+id;
				InputStream iStream = HttpUtil.getInputStream(path);
				if (iStream != null) {
					SaxService4CorpDetail detailSax = new SaxService4CorpDetail();
					try {
						// If the parser returns nothing, p keeps the record taken from the shared
						// list.
						List<Peibu> list = detailSax.getArticles(iStream,key);
						if(list.size()>0)
							p = list.get(0);
						if(p!=null){
							//将企业资料缓存到数据库
							if("zhaopeibu".equals(from)){
								PeibuDAO dao = new PeibuDAO(true, c);
								dao.updateOneData(p);//保存到数据库							
								GBApllication._PeibuLists.set(GBApllication.chooseItem, p);
							}else if("houzhengli".equals(from)){
								HouZhengLiDAO dao = new HouZhengLiDAO(true, c);
								dao.updateOneData(p);//保存到数据库							
								GBApllication._PeibuLists.set(GBApllication.chooseItem, p);
							}
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
					
					//获取企业的主营产品
					 path = url_products+"?key="+key_gb2312+"&id="+id+"&p="+pageIndex;
					iStream = HttpUtil.getInputStream(path);
					SaxService4ProductList productSax = new SaxService4ProductList();
					try {
						_ProductLists = productSax.getArticles(iStream,id);
						if(_ProductLists !=null){
							if(_ProductLists.size()>0){
								// The page is appended to the shared list. The entire accumulated
								// list, not only the new page, is then attached to p and passed to
								// ProductsDAO.insert.
								GBApllication._ProductLists.addAll(_ProductLists);
								p.setProducts(GBApllication._ProductLists);
								new ProductsDAO(true, c).insert(GBApllication._ProductLists);
							}else{
								// An empty page steps pageIndex back. On the first load this takes
								// it from 1 to 0, so the next tap requests page 1 again. An
								// exception here is only logged and leaves pageIndex unchanged.
								pageIndex--;
							}
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
				res = "net";
			
			}else{
				
				// The enterprise is looked up in the PeibuDAO table first. HouZhengLiDAO is tried
				// only when nothing was found or the record has no enterprise name.
				PeibuDAO dao = new PeibuDAO(true, c);
				p = dao.getOneData(id);		
				
				if(p==null || p.getEnterprise() ==null){
					HouZhengLiDAO houZhengLiDao = new HouZhengLiDAO(true, c);
					p = houZhengLiDao.getOneData(id);
				}
					
				// The shared list variable is made to refer to the cached list itself. Pages
				// fetched later are therefore appended to that same list.
				if(cacheLocalCount==0){
					cacheLocalCount++;
					ProductsDAO productdao = new ProductsDAO(true, c);
					_ProductLists = (ArrayList<Product>) productdao.getAllData(id);
					if(p!=null) p.setProducts(_ProductLists);
					GBApllication._ProductLists = _ProductLists;
				}
				res = "local";
			}
			return res;
		}
		
		@Override
		protected void onPostExecute(Object result) {//有返回值
			super.onPostExecute(result);
			// The result is always "net" or "local"; only "local" adds the toast before refresh.
			String res = result.toString();
			if("local".equals(res))
				Toast.makeText(c, "网络连接失败,获取本地数据",Toast.LENGTH_LONG).show();
			 refresh(); 
		}
	}
	
	/**
	 * Fetches only the product page at pageIndex, which the click handler has already advanced.
	 * Unlike DataTask, it also steps pageIndex back when parsing throws.
	 */
	private class MoreProductsTask extends AsyncTask<String, Integer, Object> {
		
		@Override
		protected Object doInBackground(String... params) {
			String res;
			//判断网络是否可用
			if(HttpUtil.checkNet(c)){
				//获取企业的主营产品
				String	path = url_products+"?key="+key_gb2312+"&id="+id+"&p="+pageIndex;
					InputStream iStream = HttpUtil.getInputStream(path);
					SaxService4ProductList productSax = new SaxService4ProductList();
					try {
						_ProductLists = productSax.getArticles(iStream,id);
						if(_ProductLists !=null){
							if(_ProductLists.size()>0){
								GBApllication._ProductLists.addAll(_ProductLists);
								p.setProducts(GBApllication._ProductLists);
								new ProductsDAO(true, c).insert(GBApllication._ProductLists);
							}else{
								pageIndex--;
							}
						}
					} catch (Throwable e) {
						e.printStackTrace();
						pageIndex--;
					}
					res = "net";
			}else{
				// The click handler starts this task only when the network check passes, so this
				// branch is reached only if the connection drops in between. Because
				// cacheLocalCount is shared with DataTask, the cache is read here only if DataTask
				// never read it.
				if(cacheLocalCount==0){
					cacheLocalCount++;
					ProductsDAO productdao = new ProductsDAO(true, c);
					_ProductLists = (ArrayList<Product>) productdao.getAllData(id);
					if(p!=null) p.setProducts(_ProductLists);
					GBApllication._ProductLists = _ProductLists;
				}
				res = "local";
			}
			return res;
		}
		
		@Override
		protected void onPostExecute(Object result) {//有返回值
			super.onPostExecute(result);
			String res = result.toString();
			if("local".equals(res))
				Toast.makeText(c, "网络连接失败,获取本地数据",Toast.LENGTH_LONG).show();
			 refresh(); 
		}
	}
}
