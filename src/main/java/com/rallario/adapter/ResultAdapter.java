/*
 * Shows the shared GBApllication._PeibuLists as a paged result list with one footer row after the
 * records. addNewData only tells the list view to redraw, so the shared list must already hold the
 * new records when it is called. A record row reuses convertView when it contains the company name
 * view and keeps its two TextViews in a ViewHolder tag. The footer is inflated new each time with
 * a null tag.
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
import com.rallario.bean.Peibu;

import java.util.List;

public class ResultAdapter extends BaseAdapter {

	private Context mcontext;
	private LayoutInflater lin;
	private List<Peibu> _PeibuList;

	public ResultAdapter(Context context) {
		mcontext = context;
		lin = LayoutInflater.from(mcontext);
		_PeibuList = GBApllication._PeibuLists;
	}

	public void addNewData() {
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		TextView textName;
		TextView textAddress;
	}

	@Override
	public int getCount() {
		// The last position is the footer. For example, 20 records give 21 rows, and position 20
		// returns null from getItem and -1 from getItemId.
		return _PeibuList.size() + 1;
	}

	@Override
	public Object getItem(int position) {

		return position == getCount() - 1 ? null : _PeibuList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return (position == getCount() - 1) ? -1 : _PeibuList.indexOf(_PeibuList
				.get(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == getCount() - 1) {
			convertView = lin.inflate(R.layout.moreitemsview, null);
			TextView textView = (TextView) convertView.findViewById(R.id.moreText);
			textView.setText("下一页");
			convertView.setTag(null);
		} else {
			if (convertView != null
					&& convertView.findViewById(R.id.companyNameOfResultItem) != null)// 看下是否可以这么判断
																						// 也就是上一页的页脚被设置下一页属性
				Log.d("getview-----saved", "doGetView-------get TextView-----------"
						+ position);
			else {
				Log.d("getview", "doGetView-------new TextView-----------"
						+ position);
				convertView = lin.inflate(R.layout.item_result, null);
			}
			ViewHolder vh = (ViewHolder) convertView.getTag();
			// A null tag means the row was just inflated, because a reused row got its holder at
			// the end of an earlier call.
			if (vh == null) {
				vh = new ViewHolder();
				vh.textName = (TextView) convertView
						.findViewById(R.id.companyNameOfResultItem);
				vh.textAddress = (TextView) convertView
						.findViewById(R.id.addressOfResultItem);
			}// 至此完成创建，添加，需要添加设置显示主题

			Peibu p = _PeibuList.get(position);
			// A null field clears its TextView, so a recycled row keeps nothing of the previous item.
			vh.textName.setText(p.getEnterprise());
			vh.textAddress.setText(p.getAddress() == null ? "" : "地址  ： " + p.getAddress());

			convertView.setTag(vh);

		}
		return convertView;
	}

}
