/*
 * Lists the user's vouchers from the application's _preferentialMgr and, in select mode, lets the
 * user pick up to a given number of them. The host configures the fragment through setSelectType,
 * showCustomTitle, setTitleLeftListener, setTitleRightListener and updateSelectNum. Each setter
 * stores its value and touches views only if they exist, and initView and initData apply the
 * stored values later, so most settings may come before or after the view is created. When the
 * selection reaches its limit, TaskSync fires the right title listener after a short delay.
 */
package com.misara.android.caraidex.activity.mycenter;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.misara.android.caraidex.adapter.Adapter_Preferential;
import com.misara.android.caraidex.app.CarAidApplication;
import com.misara.android.caraidex.customtool.CustomTitle;
import com.misara.android.zdj.R;
import com.umeng.analytics.MobclickAgent;

import zenvetra.library.common.base.BaseActivity;
import zenvetra.library.common.base.BaseFragment;
import zenvetra.library.common.utils.CommonFun;

public class FragmentPreferential extends BaseFragment{
	/**
	 * _selectType turns on select mode, and _selectNum is how many vouchers may be chosen, with 0
	 * meaning taps are ignored.
	 */
	private boolean				_selectType = false;
	private boolean				_showCustomTitle = false;
	private int 				_selectNum = 0;
	private ListView			_listView;
	private BaseActivity		_rootActivity;
	private CustomTitle			_customTitle;
	private Button				_btnNoUse;
	private LinearLayout		_layoutNoData,_layoutSelect;
	private Button				_btnJump;
	private	CarAidApplication	_app;
	private Adapter_Preferential	_adapter;
	private	TextView			_textHint;
	private View.OnClickListener	_titleLeftListener,_titleRightListener;
	
	public FragmentPreferential(){
	}
	
	public void setSelectType(boolean selectall){
		_selectType = selectall;
		if(_adapter != null){
			_adapter.setShowSelect(_selectType);
			_adapter.notifyDataSetChanged();
		}
	}
	
	public void showCustomTitle(boolean show){
		_showCustomTitle = show;
		if(_customTitle != null){
			_customTitle.setVisibility(_showCustomTitle?View.VISIBLE:View.GONE);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_preferential, container,false);
		// initView runs before _rootActivity and _app are set below; its listeners only use them
		// when clicked, by which time both are assigned.
		initView(view);
		_rootActivity = (BaseActivity) getActivity();
		_app = (CarAidApplication) _rootActivity.getApplication();
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}

	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	private void initView(View view){
		_customTitle = (CustomTitle) view.findViewById(R.id.common_customtitle);
		_customTitle.setTitle("代金券");
		_customTitle.setLeftButton("返回",R.drawable.icon_back);
		_customTitle.getRightButton().setText("完成");
		// A null listener hides its button, so listeners must be given before the view is created
		// or through the setters afterwards.
		if(_titleLeftListener != null){
			_customTitle.getLeftButton().setOnClickListener(_titleLeftListener);
		}else{
			_customTitle.hideLeftButton();
		}
		if(_titleRightListener != null){
			_customTitle.getRightButton().setOnClickListener(_titleRightListener);
		}else{
			_customTitle.hideRightButton();
		}
		
		_btnNoUse = (Button)view.findViewById(R.id.preferential_btn_nouse);
		_listView = (ListView)view.findViewById(R.id.preferential_listview);
		_layoutNoData = (LinearLayout)view.findViewById(R.id.preferential_layout_nodata);
		_btnJump = (Button) view.findViewById(R.id.preferential_btn_jump);
		_layoutSelect = (LinearLayout)view.findViewById(R.id.preferential_layout_select);
		_textHint = (TextView)view.findViewById(R.id.preferential_text_hint);
		_listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,int position, long id) {
				if(_selectNum == 0){
					return;
				}else if(_selectNum == 1){
					_app._preferentialMgr.clearSelectItem();
					_app._preferentialMgr.setSelectItem(position);
					TaskSync task = new TaskSync();
					task.execute();
				}else{
					_app._preferentialMgr.setSelectItem(position);
					// Over the limit, the user is warned and setSelectItem is called on the same
					// position again before returning, with no list refresh. For example, with a
					// limit of 2 and two already chosen, a third tap makes the count 3 and lands
					// here.
					if(_app._preferentialMgr.getSelectCount() > _selectNum){
						CommonFun.showHintMsg(_rootActivity,"你只能选择"+_selectNum+"张代金券!");
						_app._preferentialMgr.setSelectItem(position);
						return;
					}else if(_app._preferentialMgr.getSelectCount() == _selectNum){
						TaskSync task = new TaskSync();
						task.execute();
						return;
					}
				}
				// Below the limit, only the hint text and rows are refreshed.
				updateSelectNum(_selectNum);
				_adapter.notifyDataSetChanged();
				
			}
		});
		_btnJump.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				CommonFun.showHintMsg(getActivity(), "目前暂无活动!");				
			}
		});
		
		_btnNoUse.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
					// Clears every selected voucher, then confirms through the right listener with
					// this button passed as the clicked view.
					_app._preferentialMgr.clearSelectItem();
					_adapter.notifyDataSetChanged();
				if(_titleRightListener!=null){
				_titleRightListener.onClick(_btnNoUse);
				}
			}
		});
	}
	
	private void initData(){
		// A new adapter is made each time the activity is created; select mode and title
		// visibility come from values the host may have set earlier.
		_adapter = new Adapter_Preferential(_rootActivity);
		_adapter.setShowSelect(_selectType);
		_listView.setAdapter(_adapter);
		_layoutSelect.setVisibility(_selectType?View.VISIBLE:View.GONE);
		_customTitle.setVisibility(_showCustomTitle?View.VISIBLE:View.GONE);
		updateSelectNum(_selectNum);
		if(_app._preferentialMgr!=null && _app._preferentialMgr.getList()!=null){
    		if(_app._preferentialMgr.getList().size()==0){
    			_listView.setVisibility(View.GONE);
    			_layoutNoData.setVisibility(View.VISIBLE);
    		}else{
    			// Outside select mode, any selection left in the manager is cleared before the
    			// list is shown.
    			if(!_selectType){
    				_app._preferentialMgr.clearSelectItem();
    			}
    			_adapter.setList(_app._preferentialMgr.getList());
    		}
    	}else{
    		_listView.setVisibility(View.GONE);
    		_layoutNoData.setVisibility(View.VISIBLE);
    	}
	}
	
	public void updateSelectNum(int num){
		// Does nothing outside select mode, so a limit passed before setSelectType(true) is not
		// stored.
		if(_selectType){
			_selectNum = num;
			if(_textHint != null){
				// With a limit of 2 and one chosen, the hint reads 你能使用2张代金券,选择了1张; an empty or
				// missing list blanks the hint.
				if(_app._preferentialMgr.getList() == null || _app._preferentialMgr.getList().size() == 0){
					_textHint.setText("");
				}else{
					_textHint.setText("你能使用"+_selectNum+"张代金券,选择了"+_app._preferentialMgr.getSelectCount()+"张");
				}
			}
			if(_adapter != null){
				// the vouchers may have loaded after this page was made
				if(_app._preferentialMgr.getList() != null && _app._preferentialMgr.getList().size() > 0){
					_adapter.setList(_app._preferentialMgr.getList());
					_listView.setVisibility(View.VISIBLE);
					_layoutNoData.setVisibility(View.GONE);
				}
				_adapter.notifyDataSetChanged();
			}
		}
	}
	
	public void setTitleLeftListener(View.OnClickListener ls){
		_titleLeftListener = ls;
		if(_customTitle != null){
			if(ls == null){
				_customTitle.hideLeftButton();
			}else{
				_customTitle.getLeftButton().setOnClickListener(ls);
			}
		}
	}
	
	public void setTitleRightListener(View.OnClickListener ls){
		_titleRightListener = ls;
		if(_customTitle != null){
			if(ls == null){
				_customTitle.hideRightButton();
			}else{
				_customTitle.getRightButton().setOnClickListener(ls);
			}
		}
	}
	
	//同步
	private class TaskSync extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
		// Waits 600 ms off the UI thread, and an interrupted sleep is ignored; onPostExecute then
		// runs on the UI thread and invokes the right listener as if the title's right button were
		// tapped.
		try {Thread.sleep(600);} catch (Exception ex) { }
		return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(_titleRightListener != null){
				_titleRightListener.onClick(_customTitle.getRightButton());
			}
		}
	}
}
