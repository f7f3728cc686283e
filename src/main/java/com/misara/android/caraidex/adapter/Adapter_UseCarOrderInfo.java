/*
 * Pages through car-booking orders, one FragmentOrderDetail page per order. An empty list gives a
 * single FragmentNoOrder page. Detail fragments are created lazily in getItem and cached. setList
 * removes every cached fragment from the FragmentManager so the pager rebuilds all pages from the
 * new list.
 */
package com.misara.android.caraidex.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;

import com.misara.android.caraidex.activity.usecar.FragmentNoOrder;
import com.misara.android.caraidex.activity.usecar.FragmentOrderDetail;
import com.misara.android.caraidex.struct.Order_UseCarInfo;

import java.util.ArrayList;
import java.util.List;

public class Adapter_UseCarOrderInfo extends FragmentPagerAdapter
{
	private List<Order_UseCarInfo> _list;
	private FragmentManager _fragmentMgr;
	private FragmentNoOrder _noOrder;
	private List<FragmentOrderDetail> _carOrderList;
	
	public Adapter_UseCarOrderInfo(FragmentManager fm)
	{
		super(fm);
		_list=new ArrayList<Order_UseCarInfo>();
		_fragmentMgr=fm;
		_carOrderList=new ArrayList<FragmentOrderDetail>();
	}

	@Override
	public Fragment getItem(int pos)
	{
		if (_list.size()==0)
		{
			if (_noOrder==null)
			{
				_noOrder=new FragmentNoOrder();
			}
			return _noOrder;
		}
		// Extends the cache from its current size up to the list size, so the first call builds
		// fragments for every order and later calls reuse them.
		for (int i=_carOrderList.size();i<_list.size();i++)
		{
			FragmentOrderDetail order=new FragmentOrderDetail();
			order.initData(_list.get(i));
			_carOrderList.add(order);
		}
		
		return _carOrderList.get(pos);
	}
	@Override
	public int getItemPosition(Object object)
	{
		// Reporting every page as gone makes the ViewPager destroy and request all pages again
		// whenever the data set changes.
		return PagerAdapter.POSITION_NONE;
	}
	@Override
	public int getCount()
	{
		return (_list.size()==0)?1:_list.size();
	}
	public void setList(List<Order_UseCarInfo> list)
	{
		_list=list;
		// FragmentPagerAdapter reattaches any fragment it still finds by tag instead of calling
		// getItem. Removing the old fragments and executing the transaction at once makes the new
		// list's fragments get created.
		FragmentTransaction ft=_fragmentMgr.beginTransaction();
		if (_noOrder!=null)
		{
			ft.remove(_noOrder);
			_noOrder=null;
		}
		for (FragmentOrderDetail fdo:_carOrderList)
		{
			ft.remove(fdo);
		}
		ft.commit();
		_fragmentMgr.executePendingTransactions();
		_carOrderList.clear();
		if (_list.size()==0 && _noOrder == null)
		{
			_noOrder=new FragmentNoOrder();
		}
	}
	public List<Order_UseCarInfo> getList()
	{
		return _list;
	}

}
