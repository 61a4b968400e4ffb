/*
 * Splash screen that prepares the app and then opens `GBTextilleActivity`. On first launch it
 * copies a raw resource through `GetPicFromURL` and marks the "login" preference. With a network
 * it runs `CheckVersionTask` on a thread, whose codes reach `handler_update` and lead either to an
 * update dialog or to `init()`. `init()` loads ads from the server, caching them in `ADDAO`, or
 * from `ADDAO` when offline. It then signals `handler`, which starts the main screen and finishes
 * the splash.
 */
package com.rallario;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.rallario.bean.Ad;
import com.rallario.bean.UpdataInfo;
import com.rallario.db.dao.ADDAO;
import com.rallario.helper.CheckVersionTask;
import com.rallario.helper.DownLoadManager;
import com.rallario.helper.GetPicFromURL;
import com.rallario.service.SaxService4Ad;
import com.rallario.util.HttpUtil;
import com.rallario.util.NetUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class SplashActivity extends Activity {
	private Context c;
	UpdataInfo info;
	private String url_ad = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉Activity上面的状态栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.splash);
	
		c = this;
		// The "login" preference is null only until it is written just below, so the resource copy
		// runs once per install.
		if(GBApllication.getPreferenceData("login") == null){
			InputStream iStream = getResources().openRawResource(R.raw.phonering);
			if(iStream != null){
				try {
					GetPicFromURL.saveLocalFile(iStream);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			GBApllication.pushPreferenceData("login", "login");
			
		}
		
		// Without a network the version check is skipped and startup goes straight to `init()`.
		if(NetUtil.isNetworkAvailable(this)){
			// Stays empty if the package lookup throws, and is passed to the version check anyway.
			String versionString = "";
			try {
				versionString = getVersionName();
			} catch (Exception e) {
				e.printStackTrace();
			}
			CheckVersionTask ts_version = new CheckVersionTask(handler_update,this,
					versionString,getResources().getString(R.string.url_check_version));
			Thread t = new Thread(ts_version);
			t.start();
		}else{
			init();
		}
		
	}
	
	
	/**
	 * Receives codes from `CheckVersionTask` and from `downLoadApk` (622). Every branch except 624
	 * calls `init()`, so startup always continues unless the update dialog takes over.
	 */
	private Handler handler_update = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 624:
				// 提醒升级
				info = (UpdataInfo) msg.obj;
				// 显示提示升级的对话框
				showUpdataDialog();
				break;
			case 625:
				// 直接进入主界面
				init();
				break;
			case 622:
				Toast.makeText(getApplicationContext(), "下载新版本失败",
						Toast.LENGTH_SHORT).show();
				init();
				break;
			case 223:
				Toast.makeText(getApplicationContext(), "获取服务器更新信息失败",
						Toast.LENGTH_SHORT).show();
				init();
				break;

			}
		}
	};
	
	public void init(){
		
		// Both branches do their network or database work on a worker thread and report through
		// `handler` with `arg1`. That handler was created during construction on the main thread,
		// so the activity switch happens there.
		url_ad = this.getResources().getString(R.string.url_ad);
		if(NetUtil.isNetworkAvailable(this)){
			new Thread(){
				@Override
				public void run() {
					super.run();
					InputStream iStream = HttpUtil.getInputStream(url_ad);
					if(iStream != null){
						SaxService4Ad sax = new SaxService4Ad();
						try {
							ArrayList<Ad> ads = sax.getArticles(iStream);
							// A null stream, a null list or a parse error still sends `arg1` 1, so
							// startup proceeds with whatever `_AdList` already held.
							if(ads!=null){ 
								GBApllication._AdList = ads;
								ADDAO dao = new ADDAO(true, SplashActivity.this);
								dao.insert(ads);
							}
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
					Message message = handler.obtainMessage();
					message.arg1 = 1;
					handler.sendMessage(message);
				}
			}.start();
		}else{
			new Thread(){
				@Override
				public void run() {
					super.run();
					ADDAO dao = new ADDAO(true, SplashActivity.this);
					// Offline, the ads cached by an earlier online start are used instead.
					GBApllication._AdList = (ArrayList<Ad>) dao.getAllData();
					Message message = handler.obtainMessage();
					message.arg1 = 2;
					handler.sendMessage(message);
				}
			}.start();
		}
	}
	
	public final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Both cases open the main screen with TAG "splash" and finish the splash; case 2 also
			// shows a toast asking the user to connect.
			switch (msg.arg1) {
			case 1:
				Intent intent = new Intent();
				intent.setClass(SplashActivity.this, GBTextilleActivity.class);
				intent.putExtra("TAG", "splash");
				startActivity(intent);
				finish();
				break;
			case 2:
				Toast.makeText(SplashActivity.this, "请链接网络", Toast.LENGTH_LONG).show();
				Intent intent2 = new Intent();
				intent2.setClass(SplashActivity.this, GBTextilleActivity.class);	
				intent2.putExtra("TAG", "splash");
				startActivity(intent2);
				finish();
				break;
			
			}
		}
	};
	//弹出版本升级提示框
		protected void showUpdataDialog() {
			// Relies on `info` having been set by the 624 branch before this call. The dialog
			// cannot be cancelled, so the user must choose update or continue.
			AlertDialog.Builder builder = new AlertDialog.Builder(c);
			builder.setTitle("版本升级");
			builder.setMessage(info.getDescription());
			// 当点确定按钮时从服务器上下载新的apk 然后安装
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	
				@Override
				public void onClick(DialogInterface dialog, int which) {
					downLoadApk();
	
				}
			});
			// 当点取消按钮时继续初始化
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Posting to a new main-thread Handler runs `init()` after the click callback
					// has returned.
					Handler hd = new Handler();
					hd.post(new Runnable() {
						
						@Override
						public void run() {
							init();
						}
					});
					
				}
			});
			builder.setCancelable(false);
			builder.show();
		}
		
		// 从服务器中下载APK
				protected void downLoadApk() {
					// Final so the worker thread can use it; it is passed to `getFileFromServer`
					// while downloading. Any exception dismisses it and sends 622, which shows a
					// toast and continues with `init()`.
					final ProgressDialog pd;    //进度条对话框
					pd = new  ProgressDialog(c);
					pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					pd.setMessage("正在下载更新");
					pd.show();
					new Thread(){
						@Override
						public void run() {
							try {
								File file = DownLoadManager.getFileFromServer(info.getUrl(), pd);
								// Called from the worker thread; it starts the installer and
								// finishes the splash, so `init()` is not reached on success.
								installApk(file);
								pd.dismiss(); //结束掉进度条对话框
							} catch (Exception e) {
								pd.dismiss();
								handler_update.sendEmptyMessage(622);
							}
						}}.start();
		}
//		安装apk
				protected void installApk(File file) {
					Intent intent = new Intent();
					//执行动作
					intent.setAction(Intent.ACTION_VIEW);
					//执行的数据类型
					intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
					// The APK MIME type makes ACTION_VIEW resolve to the system package installer.
					startActivity(intent);
					finish();
				}
		
		//获取当前的版本号
				private String getVersionName() throws Exception{
					//获取packagemanager的实例
					PackageManager packageManager = getPackageManager();
					//getPackageName()是当前应用的包名
					PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
						0);
				// The versionName from the manifest, which `CheckVersionTask` compares with the
				// server.
				return packInfo.versionName;
		}
}
