/*
 * Lets the user pick a pickup or drop-off address for a car order, then writes it into the host
 * activity's order info. Each edit of the text box starts an asynchronous suggestion search
 * limited by the activity's city key. The reply arrives in _searchListener and rebuilds the list
 * under a fixed "my location" row. Picking a row, or pressing the title button, runs submit, which
 * stores the address as BookAddr or EndAddr and jumps back to the detail page. setShowType must be
 * called before onActivityCreated, because initData reads _showType to choose the hint and the
 * list source. For the airport drop-off service type, the list holds the user's local airport list
 * and typing starts no search.
 */
package com.misara.android.caraidex.activity.usecar;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.search.sug.SuggestionResult;
import com.misara.android.caraidex.adapter.Adapter_AutoAddress;
import com.misara.android.caraidex.adapter.Item_AutoAddress;
import com.misara.android.caraidex.app.CarAidApplication;
import com.misara.android.caraidex.baidu.CarAidSearchListener;
import com.misara.android.caraidex.customtool.CustomTitle;
import com.misara.android.caraidex.struct.UseCarPriceMgr;
import com.misara.android.zdj.R;
import com.umeng.analytics.MobclickAgent;

import zenvetra.library.common.base.BaseFragment;
import zenvetra.library.common.utils.CommonFun;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址提示选项卡
 */

public class FragmentAutoAddress extends BaseFragment
{
	/**
	 * 起始地址
	 */
	public static final int s_autoAddressStart = 1;
	/**
	 * 结束地址 	  
	 */
	public static final int s_autoAddressEnd = 2;
	
	/**
	 * The title's left button leaves through the activity's own back handling.
	 */
	private View.OnClickListener _titleLeftListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			_rootActivity.backClick();
		}
	};
	
	/**
	 * The title button runs the same submit as tapping a row, so it succeeds only if a row was
	 * picked after the last edit.
	 */
	private View.OnClickListener _titleRightListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			submit();
		}
	};
	
	/**
	 * Set in onActivityCreated, not onCreateView, so the listeners that use it must not fire
	 * before then.
	 */
	private ActivityUseCarDetail _rootActivity;
	private CarAidApplication _app;
	private CustomTitle _customTitle;
	private EditText _editContent;
	private ListView _listview;
	private Adapter_AutoAddress _adapter;
	private List<Item_AutoAddress> _addrList;
	/**
	 * The "my location" row, re-added as the first row on every suggestion refresh; it is created
	 * only in the non-airport branch of initData.
	 */
	private Item_AutoAddress _nowAddr;
	/**
	 * The row the user picked; onTextChanged clears it, so typed text alone can never be
	 * submitted.
	 */
	private Item_AutoAddress _selectAddr;
	/**
	 * 当前显示的条目:起始地址/结束地址
	 */
	private int _showType = 0;
	/** 搜索时的城市关键字 */
	private String _limitKey = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View root = inflater.inflate(R.layout.fragment_autoaddress, null);
		initView(root);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		_rootActivity = ((ActivityUseCarDetail) getActivity());
		_app = (CarAidApplication) _rootActivity.getApplication();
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
	
	/**
	 * 初始化视图
	 * 
	 * @param view
	 */
	private void initView(View view)
	{
		_customTitle = (CustomTitle) view
				.findViewById(R.id.common_customtitle);
		_editContent = (EditText) view
				.findViewById(R.id.autoaddress_edit_content);
		_listview = (ListView) view.findViewById(R.id.autoaddress_listview);
		_listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// setText fires onTextChanged, which clears _selectAddr and starts a new search,
				// so _selectAddr must be assigned after setText or submit would see null and
				// reject the pick.
				String addr = _addrList.get(position)._firstStr;
				_editContent.setText(addr);
				_selectAddr = _addrList.get(position);
				submit();
			}
		});
		
		_editContent.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				// 服务类型8的下车地点只从机场列表中选择,不做搜索
				if(_rootActivity._useCarInfo.ServiceType == UseCarPriceMgr.s_toAir && _showType == s_autoAddressEnd)
					return;
				CommonFun.showDebugMsg(null, "城市关键字:" +_limitKey);
				String content = _editContent.getText().toString();
				// The reply comes back asynchronously through _searchListener, which replaces the
				// list contents.
				_app._baiduMgr.suggestName(_searchListener, content, _limitKey);
				_selectAddr = null;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData()
	{
		_customTitle.setTitle("详细地址");
		_customTitle.setLeftButton(_rootActivity._useCarInfo.serviceTypeStr(), R.drawable.icon_back);
		_customTitle.getLeftButton().setOnClickListener(_titleLeftListener);
		_customTitle.setRightButton("完成", 0);
		_customTitle.getRightButton().setOnClickListener(_titleRightListener);
		
		// The city key is copied once here; later changes in the activity are not picked up by
		// this fragment.
		_limitKey = _rootActivity._limitKey;
		switch (_showType)
		{
		case s_autoAddressStart:
			_editContent.setHint("你的预约地点");
			break;
		case s_autoAddressEnd:
			_editContent.setHint("你的下车地点");
			break;
		default:
			CommonFun.showDebugMsg(null, "未指定显示的类型");
			break;
		}

		_addrList = new ArrayList<Item_AutoAddress>();
		// In airport drop-off mode every airport row shows the current city as its second line,
		// and no "my location" row is added.
		if (_rootActivity._useCarInfo.ServiceType == UseCarPriceMgr.s_toAir && _showType == s_autoAddressEnd)
		{
			List<String> list = _app._user.getLocalService()._airportList;
			for(int i = 0; i < list.size(); i++)
			{
				Item_AutoAddress air = new Item_AutoAddress();
				air._firstStr = list.get(i);
				air._secondStr = _app._myLocation.getCity();
				_addrList.add(air);
			}
		}
		else
		{
			_nowAddr = new Item_AutoAddress();
			_nowAddr._firstStr = _app._myLocation.getAddrStr();
			_nowAddr._secondStr = "我的位置";
			_addrList.add(_nowAddr);
		}
		_adapter = new Adapter_AutoAddress(_rootActivity, _addrList);
		_listview.setAdapter(_adapter);
	}

	/**
	 * 提交
	 */
	private void submit()
	{
		_rootActivity.hideKeyboard();

		// A null selection means no row was picked since the last edit.
		if(_selectAddr == null)
		{
			CommonFun.showHintMsg(_rootActivity, "请从列表内选择地址");
		}else
		{
			switch (_showType)
			{
			case s_autoAddressStart:
				// The stored address is the second line followed by the first, except for the
				// location row, whose second line is only a label; e.g. a suggestion with
				// city+district "北京市海淀区" and key "中关村" is stored as "北京市海淀区中关村".
				_rootActivity._useCarInfo.BookAddr = 
						(_selectAddr._secondStr.equals("我的位置") ? "" : _selectAddr._secondStr) +
						_selectAddr._firstStr;
				break;
			case s_autoAddressEnd:
				_rootActivity._useCarInfo.EndAddr = 
						(_selectAddr._secondStr.equals("我的位置") ? "" : _selectAddr._secondStr) +
						_selectAddr._firstStr;
				break;
			default:
				CommonFun.showHintMsg(_rootActivity, "完成的目标未指定");
				// Returning here skips the jump, so the user stays on this page.
				return;
			}
			_rootActivity.jumpToUseCarDetail(R.anim.move_in_left, R.anim.move_out_right);
		}
	}
	
	/**
	 * Must be called before the fragment reaches onActivityCreated to affect the hint and the list
	 * source.
	 */
	public void setShowType(int type)
	{
		_showType = type;
		
	}
	
	/**
	 * 百度搜索返回
	 */
	private CarAidSearchListener.CarAidSugSearchNotify _searchListener = new CarAidSearchListener.CarAidSugSearchNotify()
	{
		@Override
		public void onGetSuggestionResult(SuggestionResult result)
		{
			// The list is rebuilt from scratch each time, with the location row always first; with
			// no suggestions only that row is added.
			_addrList.clear();
			_addrList.add(_nowAddr);
			if ((result == null) || (result.getAllSuggestions() == null))
			{
				return;
			}
			
			for (SuggestionResult.SuggestionInfo info : result.getAllSuggestions())
			{
				Item_AutoAddress addr = new Item_AutoAddress();
				// When the key is null, _firstStr keeps whatever default Item_AutoAddress gives
				// it.
				if (info.key != null)
					addr._firstStr = info.key;
				addr._secondStr = info.city + info.district;
				_addrList.add(addr);
			}
				
			_adapter.setList(_addrList);
			_adapter.notifyDataSetChanged();
		}
	};
	
}
