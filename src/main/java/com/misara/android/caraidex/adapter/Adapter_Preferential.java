/*
 * Lists coupons in a list view, one recycled row per entry. A used coupon is drawn in grey with
 * the plain background. Any other coupon is drawn in blue and shows either the days left or, when
 * ExpiredTime is 0, a no-expiry text. When setShowSelect is on, a selected coupon gets the
 * alternate background.
 */
package com.misara.android.caraidex.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misara.android.caraidex.struct.PreferentialInfo;
import com.misara.android.zdj.R;

import zenvetra.library.common.base.BaseActivity;
import zenvetra.library.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Adapter_Preferential extends BaseAdapter
{
	private LayoutInflater _layout;
	private BaseActivity _rootActivity;
	private List<PreferentialInfo> _list;
	/**
	 * When false, no row ever gets the selected background, whatever its SelectItem says.
	 */
	private boolean _showSelect=false;
	
	public Adapter_Preferential(BaseActivity context)
	{
		_list=new ArrayList<PreferentialInfo>();
		_rootActivity=context;
		_layout=LayoutInflater.from(_rootActivity);
	}
	public Adapter_Preferential(BaseActivity context,List<PreferentialInfo> list)
	{
		_list=list;
		_rootActivity=context;
		_layout=LayoutInflater.from(_rootActivity);
	}
	@Override
	public int getCount()
	{
		return _list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return _list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (_list.size()==0)
		{
			return null;
		}
		
		ChildItem item=null;
		if(convertView==null)
		{
			item=new ChildItem();
			convertView=_layout.inflate(R.layout.listview_preferential_item, null);
			item._textDate=(TextView)convertView.findViewById(R.id.preferentialitem_text_date);
			item._textMoney=(TextView)convertView.findViewById(R.id.preferentialitem_text_money);
			item._textName=(TextView)convertView.findViewById(R.id.preferentialitem_text_name);
			item._textNumDay=(TextView)convertView.findViewById(R.id.preferentialitem_text_numday);
			item._layoutMain=(LinearLayout)convertView.findViewById(R.id.preferentialitem_layout_main);
			item._textFlag=(TextView)convertView.findViewById(R.id.preferentialitem_text_flag);
			convertView.setTag(item);
		}
		else
		{
			item=(ChildItem)convertView.getTag();
		}
		
		PreferentialInfo info=_list.get(position);
		// The name is cleared for an empty description, so a recycled row does not keep the
		// previous coupon's text.
		if (!StringUtils.isNullOrEmpty(info.CouponDesc))
		{
			item._textName.setText(info.CouponDesc);
		}
		else
		{
			item._textName.setText("");
		}
		// The amount is truncated, not rounded. 12.8 shows as "12".
		item._textMoney.setText(String.valueOf((int)(info.Amount)));
		Calendar cal=Calendar.getInstance();
		cal.setTimeInMillis((long)(info.ExpiredTime));
		String dateStr=StringUtils.getDateStr(cal);
		item._textDate.setText("有效期至"+dateStr);
	    // Each state branch sets all five text colors and the background, so a recycled row never
	    // keeps the other state's styling.
	    if (info.Status==PreferentialInfo.s_used)
	    {
	    	item._textNumDay.setText("已使用");
	    	item._textFlag.setTextColor(Color.rgb(143, 142, 147));
	    	item._textName.setTextColor(Color.rgb(143, 142, 147));
	    	item._textMoney.setTextColor(Color.rgb(143, 142, 147));
	    	item._textNumDay.setTextColor(Color.rgb(143, 142, 147));
	    	item._textDate.setTextColor(Color.rgb(143, 142, 147));
	    	item._layoutMain.setBackgroundResource(R.drawable.preferential_item);
		}
	    else 
		{
	    	// An ExpiredTime of 0 means no expiry. The date text set above is overwritten and the
	    	// days text is cleared.
	    	if (info.ExpiredTime==0)
	    	{
	    		item._textDate.setText("长期有效");
	    		item._textNumDay.setText("");
	    	}
	    	else
	    	{
	    		Calendar nowcal=Calendar.getInstance();
	    		// The division is integer and truncates toward zero. With 36 hours left, 129600000
	    		// ms gives 1 day. An expiry already past gives 0 or a negative count.
	    		long days=(cal.getTimeInMillis()-nowcal.getTimeInMillis())/1000/3600/24;
	    		item._textNumDay.setText("还有"+days+"天过期");
	    	}
	    	item._textFlag.setTextColor(Color.rgb(101, 135, 208));
	    	item._textName.setTextColor(Color.rgb(101, 135, 208));
	    	item._textMoney.setTextColor(Color.rgb(101, 135, 208));
	    	item._textNumDay.setTextColor(Color.rgb(101, 135, 208));
	    	item._textDate.setTextColor(Color.rgb(101, 135, 208));
	    	if (_showSelect && info.SelectItem)
	    	{
	    		item._layoutMain.setBackgroundResource(R.drawable.preferential_item2);
			}
	    	else
	    	{
	    		item._layoutMain.setBackgroundResource(R.drawable.preferential_item);
			}
		}
	    
	    
		return convertView;
	}
	public List<PreferentialInfo> getList() {
		return _list;
	}
	public void setList(List<PreferentialInfo> _list) {
		this._list = _list;
	}
	
	/**
	 * Affects only rows bound after the call.
	 */
	public void setShowSelect(boolean show)
	{
		_showSelect=show;
	}
	private final class ChildItem
	{
		TextView _textMoney;
		TextView _textName;
		TextView _textDate;
		TextView _textNumDay;
		LinearLayout _layoutMain;
		TextView _textFlag;
	}
	
	
}
