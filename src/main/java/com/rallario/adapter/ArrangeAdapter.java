/*
 * Shows the Peibu records in GBApllication._PeibuLists and adds one extra row after the last
 * record. Each record row is inflated from item_result and shows the enterprise name and address.
 * The extra row becomes a footer from moreitemsview only when the list holds ten or more records;
 * otherwise it is an empty placeholder view. getView builds a new view on every call and ignores
 * convertView.
 */
package com.rallario.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallario.GBApllication;
import com.rallario.R;
import com.rallario.bean.Peibu;

import java.util.List;

public class ArrangeAdapter extends BaseAdapter {

	private Context mcontext;
	private LayoutInflater lin;
	private List<Peibu> _ArrangeList;

	public ArrangeAdapter(Context context) {
		mcontext = context;
		lin = LayoutInflater.from(mcontext);
		_ArrangeList = GBApllication._PeibuLists;
	}

	@Override
	public int getCount() {
		// The +1 keeps the last position for the extra row, which is why getItem returns null and
		// getItemId returns -1 there.
		return _ArrangeList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return (position == getCount() - 1) ? null : _ArrangeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return (position == getCount() - 1) ? -1 : _ArrangeList
				.indexOf(_ArrangeList.get(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (position < getCount() - 1) {
			view = lin.inflate(R.layout.item_result, null);
			TextView textName = (TextView) view
					.findViewById(R.id.companyNameOfResultItem);
			TextView textAddress = (TextView) view
					.findViewById(R.id.addressOfResultItem);

			Peibu p = _ArrangeList.get(position);
			// A null field leaves the text that the layout already has.
			if (p.getEnterprise() != null)
				textName.setText(p.getEnterprise());
			if (p.getAddress() != null)
				textAddress.setText("地址  ： " + p.getAddress());
		} else if (getCount() > 10) {
			// footer offering more results, only shown for longer lists
			view = lin.inflate(R.layout.moreitemsview, null);
			TextView textView = (TextView) view.findViewById(R.id.moreText);
			textView.setText("更多");
		} else
			view = new View(mcontext);
		return view;
	}

}
