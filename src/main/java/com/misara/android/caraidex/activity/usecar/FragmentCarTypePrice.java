/*
 * Shows the per-vehicle-type price breakdown for the host activity's current service type.
 * onCreateView binds the views, then onActivityCreated captures the host activity and application
 * before calling initData, which needs both and so must run after them. initData fills the title,
 * attaches the list adapter and loads the price list for the service type. The back button hands
 * off to the host's backClick, and resume and pause report page start and end to MobclickAgent.
 */
package com.misara.android.caraidex.activity.usecar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.misara.android.caraidex.adapter.Adapter_CarTyepePrice;
import com.misara.android.caraidex.app.CarAidApplication;
import com.misara.android.caraidex.customtool.CustomTitle;
import com.misara.android.caraidex.struct.UseCarPriceInfo;
import com.misara.android.zdj.R;
import com.umeng.analytics.MobclickAgent;

import zenvetra.library.common.base.BaseFragment;

import java.util.List;

public class FragmentCarTypePrice extends BaseFragment
{
	private CustomTitle _customTitle;
	private TextView _textDesc;
	private ListView _listview;
	private Adapter_CarTyepePrice _adapter;
	
	private CarAidApplication _app;
	private ActivityUseCarDetail _rootActivity;
	private int _serviceType;
	
	

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.frag_usecar_cartypeprice, container, false);
		
		initView(view);
	
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// The host must be an ActivityUseCarDetail, or this cast throws ClassCastException;
		// initData reads its _useCarInfo.
		_rootActivity = (ActivityUseCarDetail)getActivity();
		_app = (CarAidApplication)_rootActivity.getApplication();
		
		initData();
	}

	@Override
	public void onResume()
	{
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		super.onResume();
	}

	@Override
	public void onPause()
	{
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		super.onPause();
	}

	private void initView(View view)
	{
		_customTitle = (CustomTitle)view.findViewById(R.id.common_customtitle);
		_listview = (ListView)view.findViewById(R.id.cartypeprice_listview);
		_textDesc = (TextView) view.findViewById(R.id.cartypeprice_textt_desc);
	}
	
	private void initData()
	{
		_customTitle.setTitle("车型价格明细");
		_customTitle.setLeftButton("返回", R.drawable.icon_back);
		_customTitle.hideRightButton();
		_customTitle.getLeftButton().setOnClickListener(_titleLeftListener);
		
		_adapter= new Adapter_CarTyepePrice(_rootActivity);
		_listview.setAdapter(_adapter);
		
		_serviceType = _rootActivity._useCarInfo.ServiceType;
		// The list may be null or empty; it goes to the adapter unchanged, and the check below
		// keeps the description from reading a missing element.
		List<UseCarPriceInfo> list = _app._usecarPriceMgr.getUseCarPriceInfoByServiceType(_serviceType);
		_adapter.setList(list);
		_adapter.notifyDataSetChanged();
		
		if(list != null && list.size() > 0)
		{
			// Only the first entry's Description is shown; when the list is null or empty the text
			// view keeps its layout default.
			_textDesc.setText(list.get(0).Description);
		}
	}
	
	private View.OnClickListener _titleLeftListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			_rootActivity.backClick();
		}
	};
}
