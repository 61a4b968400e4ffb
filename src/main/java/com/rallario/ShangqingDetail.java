/*
 * Shows one entry chosen elsewhere from the shared `GBApllication._ShangqingLists`, at index
 * `GBApllication.chooseItem`. It fills the product name, publish time, publisher, phone and
 * description views, and the header's back view closes the screen.
 */
package com.rallario;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.rallario.bean.Shangqing;

public class ShangqingDetail extends Activity {
	private TextView back;
	private TextView name;
	
	private TextView publish_date;
	private TextView publisher;
	private TextView tel_phone;
	private TextView desc;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.detail_shangqing);
		init();
	}
	
	private void init(){
		name = (TextView)findViewById(R.id.nameOfShangqingDetail);
		
		publish_date = (TextView)findViewById(R.id.publishDateOfShangqingDetai);
		publisher = (TextView)findViewById(R.id.publisherOfShangqingDetail);
		tel_phone = (TextView)findViewById(R.id.telphoneOfShangqingDetail);
		desc = (TextView)findViewById(R.id.descOfShangqingDetail);
		back = (TextView)findViewById(R.id.backOfheader);
		
		// Depends on `chooseItem` having been set before this screen starts. A null entry leaves
		// every view with its layout default.
		Shangqing shangqing = GBApllication._ShangqingLists.get(GBApllication.chooseItem);
		if(shangqing!=null){
			name.setText(shangqing.getProduct_name());
			publish_date.setText(shangqing.getPublish_datetime());
			publisher.setText(shangqing.getPublisher());
			tel_phone.setText(shangqing.getTel_phone());
			desc.setText(shangqing.getDesc());
		}
		
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
	}
}
