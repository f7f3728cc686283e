/*
 * Feeds a list of address suggestions to a list widget, with each row showing the two strings of
 * an Item_AutoAddress. The rows reuse recycled views through a holder stored in the view tag.
 * setList swaps the backing list reference but does not refresh the display itself.
 */
package com.misara.android.caraidex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.misara.android.zdj.R;

import java.util.ArrayList;
import java.util.List;

public class Adapter_AutoAddress extends BaseAdapter {
	private Context _context;
	private List<Item_AutoAddress> _list = new ArrayList<Item_AutoAddress>();
	private LayoutInflater _layout;

	public Adapter_AutoAddress(Context context) {
		_context = context;
		_layout = LayoutInflater.from(_context);
	}

	public Adapter_AutoAddress(Context context, List<Item_AutoAddress> list) {
		_list = list;
		_context = context;
		_layout = LayoutInflater.from(_context);
	}

	@Override
	public int getCount() {
		return _list.size();
	}

	@Override
	public Object getItem(int position) {
		return _list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private final class ListViewItem {
		TextView _textFirst;
		TextView _textSecond;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Returns null without inflating when there is no inflater or the list is empty.
		if (_layout == null || _list.size() == 0)
			return null;

		ListViewItem holder = null;
		// The first call inflates the row and caches its two TextViews in a holder on the tag;
		// later calls with a recycled view only read the tag back.
		if (convertView == null) {
			holder = new ListViewItem();

			convertView = _layout.inflate(R.layout.adapter_autoaddress, null);

			holder._textFirst = (TextView) convertView.findViewById(R.id.itemautoaddress_text_first);
			holder._textSecond= (TextView) convertView.findViewById(R.id.itemautoaddress_text_second);

			convertView.setTag(holder);
		} else {
			holder = (ListViewItem) convertView.getTag();
		}

		holder._textFirst.setText(_list.get(position)._firstStr);
		holder._textSecond.setText(_list.get(position)._secondStr);

		return convertView;
	}

	public List<Item_AutoAddress> getList() {
		return _list;
	}

	/**
	 * Replaces the reference and does not notify observers, so the caller triggers the redraw.
	 */
	public void setList(List<Item_AutoAddress> list) {
		this._list = list;
	}
}
