/*
 * Shows the price menu page: a title whose back button calls the host's backClick, and buttons
 * that ask ActivityMore to swap in the drive or use-car price page with right-to-left animations.
 * Views are found in onCreateView, and listeners are bound in onActivityCreated once the host
 * activity is known.
 */
package com.misara.android.caraidex.activity.more;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.misara.android.caraidex.customtool.CustomTitle;
import com.misara.android.zdj.R;
import com.umeng.analytics.MobclickAgent;

import zenvetra.library.common.base.BaseFragment;

public class FragmentPrice extends BaseFragment {
	private ActivityMore _rootActivity;
	
	private CustomTitle _customTitle;
	private Button _btnOpenDrive;
	private Button _btnOpenUseCar;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_more_price, container, false);
		
		initView(view);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		_rootActivity = (ActivityMore) getActivity();
		
		initData();
	}
	
	@Override
	public void onResume() {
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		super.onResume();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		super.onPause();
	}

	//================================================================
	//初始化
	private void initView(View view) {
		_customTitle = (CustomTitle)view.findViewById(R.id.common_customtitle);
		_btnOpenDrive = (Button)view.findViewById(R.id.price_btn_drive);
		_btnOpenUseCar = (Button)view.findViewById(R.id.price_btn_usecar);
		//暂无
		_btnOpenUseCar.setVisibility(View.GONE);
	}
	
	private void initData() {
		_customTitle.setTitle("价格表");
		_customTitle.setLeftButton("更多", R.drawable.icon_back);
		_customTitle.hideRightButton();
		_customTitle.getLeftButton().setOnClickListener(_titleLeftListener);
		
		_btnOpenDrive.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// backClick later returns from that page with the mirrored left-to-right
				// animations.
				_rootActivity.jumpToDrivePrice(R.anim.move_in_right, R.anim.move_out_left);
			}
		});
		
		_btnOpenUseCar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				_rootActivity.jumpToUseCarPrice(R.anim.move_in_right, R.anim.move_out_left);
			}
		});
	}

	//================================================================
	//监听器
	private View.OnClickListener _titleLeftListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// When this page is current, backClick finishes the activity.
			_rootActivity.backClick();
		}
	};
	
	
}
