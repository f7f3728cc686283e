/*
 * Lists car-booking orders in a list view with recycled ListViewItem rows. Each row shows the
 * formatted booking time with the service-type name, the pickup address and the vehicle type. The
 * divider under the last row is hidden. getBookTime turns the stored time string into a "MM月dd日
 * HH:mm" label.
 */
package com.misara.android.caraidex.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.misara.android.caraidex.struct.Order_UseCarInfo;
import com.misara.android.caraidex.struct.UseCarPriceMgr;
import com.misara.android.zdj.R;

import zenvetra.library.common.base.BaseActivity;
import zenvetra.library.common.utils.CommonFun;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Adapter_UseCarOrder extends BaseAdapter
{
	private BaseActivity _context;
	private LayoutInflater _layout;
	private List<Order_UseCarInfo> _list;
	
	public Adapter_UseCarOrder(BaseActivity context)
	{
		_list=new ArrayList<Order_UseCarInfo>();
		_context=context;
		_layout=LayoutInflater.from(_context);
	}
	public Adapter_UseCarOrder(BaseActivity context,List<Order_UseCarInfo> list)
	{
		_list=list;
		_context=context;
		_layout=LayoutInflater.from(_context);
	}
	@Override
	public int getCount()
	{
		// A null list counts as zero rows.
		return (_list==null)?0:_list.size();
	}

	@Override
	public Object getItem(int position)
	{
		// With a null list this returns a boxed 0, not an order.
		return (_list==null)?0:_list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (_layout==null || _list.size()==0)
		{
			return null;
		}
		ListViewItem viewItem=null;
		if (convertView==null)
		{
			viewItem=new ListViewItem();
			convertView=_layout.inflate(R.layout.adapter_usecarorder, null);
			
			viewItem._textTime=(TextView)convertView.findViewById(R.id.usecarorderitem_text_time);
			viewItem._textStartAddr=(TextView)convertView.findViewById(R.id.usecarorderitem_text_addr);
			viewItem._textCarType=(TextView)convertView.findViewById(R.id.usecarorderitem_text_cartype);
			viewItem._viewLine=convertView.findViewById(R.id.usecarorderitem_view_line);
			convertView.setTag(viewItem);
		}
		else
		{
			viewItem=(ListViewItem)convertView.getTag();
		}
		Order_UseCarInfo info=_list.get(position);
		viewItem._textTime.setText(getBookTime(info.BookTime)+"   "+UseCarPriceMgr.getServiceType(info.ServiceType));
		viewItem._textStartAddr.setText("上车地点:"+info.BookAddr);
		viewItem._textCarType.setText("车型:"+info.VehicleType);
		// Both branches set the divider, because a recycled view may come from the last row with
		// its divider hidden.
		if (position==(_list.size()-1))
		{
			viewItem._viewLine.setVisibility(View.GONE);
		}
		else
		{
			viewItem._viewLine.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
	public List<Order_UseCarInfo> getList()
	{
		return _list;
	}
	public void setList(List<Order_UseCarInfo> list)
	{
		_list=list;
	}
	private final class ListViewItem
	{
		TextView _textTime;
		TextView _textStartAddr;
		TextView _textCarType;
		View _viewLine;
	}
	/**
	 * Parses the string as a double, so both "1400000000000" and "1.4E12" are accepted. It then
	 * truncates to epoch milliseconds and formats in the default locale and time zone. Null or
	 * non-numeric input throws, which is caught and logged, and the result is then an empty
	 * string.
	 */
	private String getBookTime(String bookTime)
	{
		String s = "";
		try 
		{   
			double ldate = Double.valueOf(bookTime);
			
			Calendar cal = Calendar.getInstance();
			
			cal.setTimeInMillis((long)ldate);
			
			SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm", Locale.getDefault());  
			
			Date date= cal.getTime();
			s = sdf.format(date); 
			
		}
		catch(Exception e)
		{ 
			CommonFun.showDebugMsg(null, e.getMessage());

		}
		 	   
		return s; 
	}
}
