/*
 * Lists price tiers for each car class, with each row showing the class name, the minimum fare,
 * the per-time and per-kilometre rates on two lines, and a picture for the class. Rows reuse
 * recycled views through a holder kept in the view tag. The class name and the picture both come
 * from the item's CarType, matched against UseCarPriceMgr's constants.
 */
package com.misara.android.caraidex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.misara.android.caraidex.struct.UseCarPriceInfo;
import com.misara.android.caraidex.struct.UseCarPriceMgr;
import com.misara.android.zdj.R;

import zenvetra.library.common.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class Adapter_CarTyepePrice extends BaseAdapter {
	private BaseActivity _context;
	private List<UseCarPriceInfo> _list = new ArrayList<UseCarPriceInfo>();
	private LayoutInflater _layout;

	public Adapter_CarTyepePrice(BaseActivity context) {
		_context = context;
		_layout = LayoutInflater.from(_context);
	}

	public Adapter_CarTyepePrice(BaseActivity context, List<UseCarPriceInfo> list) {
		_list = list;
		_context = context;
		_layout = LayoutInflater.from(_context);
	}

	@Override
	public int getCount() {
		return (_list == null ? 0 : _list.size());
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
		TextView _textCarName;
		TextView _textCarType;
		TextView _textMinMoney;
		TextView _textOtherMoney;
		
		ImageView _imageHead;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Returns null without inflating when there is no inflater or the list is empty.
		if (_layout == null || _list.size() == 0)
			return null;

		ListViewItem holder = null;
		if (convertView == null) {
			holder = new ListViewItem();

			convertView = _layout.inflate(R.layout.adapter_cartypeprice, null);

			holder._textCarName = (TextView) convertView.findViewById(R.id.cartypepriceitem_text_carname);
			holder._textCarType = (TextView) convertView.findViewById(R.id.cartypepriceitem_text_typename);
			holder._textMinMoney=(TextView)convertView.findViewById(R.id.cartypepriceitem_text_min);
			holder._textOtherMoney=(TextView)convertView.findViewById(R.id.cartypepriceitem_text_other);
			holder._imageHead=(ImageView)convertView.findViewById(R.id.cartypepriceitem_image_head);

			convertView.setTag(holder);
		} else {
			holder = (ListViewItem) convertView.getTag();
		}

		UseCarPriceInfo info = _list.get(position);
		// The class label is looked up from the numeric CarType and not stored on the item.
		holder._textCarType.setText(UseCarPriceMgr.getCarType(info.CarType));
		holder._textMinMoney.setText(info.getMinMoneyStr());
		// The two rate strings are joined with a newline so they appear stacked in one TextView.
		holder._textOtherMoney.setText(info.getUnitTimeStr()+"\n"+info.getUnitKmStr());

		// Only the four UseCarPriceMgr constants choose a picture; a CarType with any other value
		// sets no image in this call.
		switch(info.CarType)
		{
		case UseCarPriceMgr.s_luxury:
			holder._imageHead.setImageResource(R.drawable.image_usecar_luxruy);
			break;
		case UseCarPriceMgr.s_business:
			holder._imageHead.setImageResource(R.drawable.image_usecar_business);
			break;
		case UseCarPriceMgr.s_cosy:
			holder._imageHead.setImageResource(R.drawable.image_usecar_cosy);
			break;
		case UseCarPriceMgr.s_economy:
			holder._imageHead.setImageResource(R.drawable.image_usecar_income);
			break;
		}
		return convertView;
	}

	public List<UseCarPriceInfo> getList() {
		return _list;
	}

	public void setList(List<UseCarPriceInfo> list) {
		this._list = list;
	}
}
