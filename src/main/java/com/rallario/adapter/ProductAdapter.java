/*
 * Shows GBApllication._ProductLists with a fixed header row at position 0 and a footer row at the
 * end, so adapter position p reads list index p - 1. The header and footer are always inflated new
 * from moreitemsview. A product row reuses convertView only when it already contains the product
 * name view. Product rows keep their three TextViews in a ViewHolder that is stored as the view's
 * tag.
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
import com.rallario.bean.Product;

import java.util.List;

public class ProductAdapter extends BaseAdapter {

	private Context mcontext;
	private LayoutInflater lin;
	private List<Product> _ProductList;

	public ProductAdapter(Context context) {
		mcontext = context;
		lin = LayoutInflater.from(mcontext);
		_ProductList = GBApllication._ProductLists;
	}

	private static class ViewHolder {

		TextView textName;
		TextView textStandard;
		TextView textWidth;
	}

	@Override
	public int getCount() {
		// header row, products, footer row
		return _ProductList.size() + 2;
	}

	@Override
	public Object getItem(int position) {

		return (position == getCount() - 1) || (position == 0) ? null : _ProductList
				.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		// The footer returns -1 and the header returns -2. A product row returns its list index
		// plus one: position 3 reads index 2 and returns 3. indexOf finds the first equal element,
		// so equal products share an id.
		return (position == getCount() - 1) ? -1 : ((position == 0) ? -2 : _ProductList
				.indexOf(_ProductList.get(position - 1)) + 1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (position == 0) {
			convertView = lin.inflate(R.layout.moreitemsview, null);
			TextView textView = (TextView) convertView.findViewById(R.id.moreText);
			textView.setText("产品列表");
			// With the tag cleared, a reused header or footer carries no ViewHolder. Such a view
			// also lacks the product name view, so a product row inflates a new layout instead of
			// using it.
			convertView.setTag(null);
		} else if (position == getCount() - 1) {
			convertView = lin.inflate(R.layout.moreitemsview, null);
			TextView textView = (TextView) convertView.findViewById(R.id.moreText);
			textView.setText("下一页");
			convertView.setTag(null);
		} else {
			if (convertView != null
					&& convertView.findViewById(R.id.NameOfProductItem) != null)// 看下是否可以这么判断
				Log.d("getview-----saved", "doGetView-------get TextView-----------"
						+ position);// 也就是上一页的页脚被设置下一页属性
			else {
				Log.d("getview", "doGetView-------new TextView-----------"
						+ position);
				convertView = lin.inflate(R.layout.item_product, null);
			}
			ViewHolder vh = (ViewHolder) convertView.getTag();
			if (vh == null) {
				vh = new ViewHolder();
				vh.textName = (TextView) convertView
						.findViewById(R.id.NameOfProductItem);
				vh.textStandard = (TextView) convertView
						.findViewById(R.id.standardOfProductItem);
				vh.textWidth = (TextView) convertView
						.findViewById(R.id.width_controlOfProductItem);
			}
			// 至此完成创建，添加，需要添加设置显示主题
			Product p = _ProductList.get(position - 1);
			vh.textStandard.setText(p.getStandards());
			vh.textWidth.setText(p.getWidth_control());
			vh.textName.setText(p.getName());

			convertView.setTag(vh);

		}

		return convertView;
	}

}
