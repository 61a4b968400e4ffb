/*
 * Base for activities that hide the window title and handle clicks, with helpers that open a web
 * address in a viewer or open the detail screen for a user ID.
 */
package com.rallario;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

public abstract class BaseActivity extends Activity implements
		View.OnClickListener {

	public abstract void refresh();

	public abstract void init();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before any content is set, so subclasses call
		// setContentView only after this super call.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	

	public void GoToUrl(String url) {
		if (url != null) {
			if (url.indexOf("http") == -1) {
				url = "http://" + url;
			}
			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		}
	}
	public void GoToDetail(String userID,String from) {
		if (userID != null) {
			Intent it = new Intent(this,SearchDetailActivity.class);
	         it.putExtra("userid", userID);
	         it.putExtra("from", from);
	         startActivity(it);
		}
	}
}
