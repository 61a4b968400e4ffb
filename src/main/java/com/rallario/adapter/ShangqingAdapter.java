/*
 * Lists Shangqing entries from the static GBApllication._ShangqingLists and adds one footer row.
 * Each method that uses the list reads that field again on each call instead of keeping a
 * reference. An entry row reuses convertView when it contains the product info view and keeps
 * three TextViews in a ViewHolder tag. The footer row is inflated new with its tag cleared.
 */
package com.rallario.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallario.GBApllication;
import com.rallario.R;
import com.rallario.bean.Shangqing;

public class ShangqingAdapter extends BaseAdapter {

	private Context mcontext;
	private LayoutInflater lin;

	public ShangqingAdapter(Context context) {
		mcontext = context;
		lin = LayoutInflater.from(mcontext);
	}

	private static class ViewHolder {
		TextView textName;
		TextView textPrice;
		TextView textPublish;
	}

	@Override
	public int getCount() {
		return GBApllication._ShangqingLists.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return (position == getCount() - 1) ? null
				: GBApllication._ShangqingLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// An entry returns its list index found with indexOf, which gives the first equal element,
		// so two equal entries share an id. The footer returns -1.
		return (position == getCount() - 1) ? -1 : GBApllication._ShangqingLists
				.indexOf(GBApllication._ShangqingLists.get(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == getCount() - 1) {
			convertView = lin.inflate(R.layout.moreitemsview, null);
			TextView textView = (TextView) convertView.findViewById(R.id.moreText);
			textView.setText("下一页");
			convertView.setTag(null);
		} else {
			// A footer view passed back as convertView lacks the product info view, so it falls
			// through to a new item_shangqing inflate.
			if (convertView != null
					&& convertView.findViewById(R.id.productinfoOfShangqingItem) != null)// 看下是否可以这么判断
																							// 也就是上一页的页脚被设置下一页属性
				Log.d("getview-----saved", "doGetView-------get TextView-----------"
						+ position);
			else {
				Log.d("getview", "doGetView-------new TextView-----------"
						+ position);
				convertView = lin.inflate(R.layout.item_shangqing, null);
			}
			ViewHolder vh = (ViewHolder) convertView.getTag();
			if (vh == null) {
				vh = new ViewHolder();
				vh.textName = (TextView) convertView
						.findViewById(R.id.productinfoOfShangqingItem);
				vh.textPrice = (TextView) convertView
						.findViewById(R.id.priceOfShangqingItem);
				vh.textPublish = (TextView) convertView
						.findViewById(R.id.publishdateOfShangqingItem);
			}
			Shangqing shangqing = GBApllication._ShangqingLists.get(position);
			vh.textName.setText(shangqing.getProduct_name());
			vh.textPrice.setText(shangqing.getPublish_datetime());
			vh.textPublish.setText(shangqing.getPublisher());

			convertView.setTag(vh);
		}

		return convertView;
	}

}
