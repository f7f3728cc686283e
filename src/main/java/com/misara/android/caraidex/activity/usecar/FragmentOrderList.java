/*
 * Shows the reserved orders for the use-car order held by the host ActivityUseCarDetail, fetching
 * them from the server when the fragment is attached. onCreateView binds the views through
 * initView, and then onActivityCreated stores the activity and application before initData fills
 * in the title, attaches the adapter, shows a progress dialog and sends the request. The reply
 * comes back through the _network callback, which switches between the list layout and the
 * no-order layout, and a tapped row is passed back to the activity to open its detail page.
 */
package com.misara.android.caraidex.activity.usecar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.misara.android.caraidex.adapter.Adapter_UseCarOrder;
import com.misara.android.caraidex.app.CarAidApplication;
import com.misara.android.caraidex.app.ConstFun;
import com.misara.android.caraidex.customtool.CustomTitle;
import com.misara.android.caraidex.network.CarAidNetworkNotify;
import com.misara.android.caraidex.network.CarAidResponseEx;
import com.misara.android.caraidex.struct.Order_UseCarInfo;
import com.misara.android.zdj.R;
import com.umeng.analytics.MobclickAgent;

import zenvetra.library.common.base.BaseFragment;
import zenvetra.library.common.utils.CommonFun;

import java.util.ArrayList;
import java.util.List;

public class FragmentOrderList extends BaseFragment {
	private CarAidApplication _app;
	private Adapter_UseCarOrder _adapter;
	/**
	 * Row data shared with the adapter: onSuccess hands this same list to the adapter, so a
	 * clicked position indexes both alike.
	 */
	private List<Order_UseCarInfo> _list = new ArrayList<Order_UseCarInfo>();
	/**
	 * Set in onActivityCreated, which runs after initView has installed the listeners that use it;
	 * the listeners only read it once the user taps.
	 */
	private ActivityUseCarDetail _rootActivity;

	private CustomTitle _customTitle;
	private ListView _listview;
	private LinearLayout _layoutLoad;
	private TextView _textLoad;
	private ProgressBar _progressBar;
	private LinearLayout _layoutNormal;
	private LinearLayout _layoutNoOrder;
	private Button _btnClose;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_usecar_orderlist, container,
				false);
		initView(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The cast requires the host to be ActivityUseCarDetail; initData and every callback below
		// call that activity's methods.
		_rootActivity = (ActivityUseCarDetail) getActivity();

		_app = (CarAidApplication) _rootActivity.getApplication();

		initData();
	}

	@Override
	public void onResume() {
		// The page start and page end calls are paired in onResume and onPause under the same
		// simple class name, so each visible period counts as one page view.
		MobclickAgent.onPageStart(getClass().getSimpleName());
		super.onResume();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		super.onPause();
	}

	private void initView(View view) {
		_customTitle = (CustomTitle) view.findViewById(R.id.common_customtitle);
		_listview = (ListView) view.findViewById(R.id.carlist_listview);
		_layoutLoad = (LinearLayout) view.findViewById(R.id.carlist_layout_load);
		_textLoad = (TextView) view.findViewById(R.id.carlist_text_loadContent);
		_progressBar = (ProgressBar) view.findViewById(R.id.carlist_progressbar);
		_layoutNormal = (LinearLayout) view.findViewById(R.id.orderlist_layout_normal);
		_layoutNoOrder = (LinearLayout) view.findViewById(R.id.orderlist_layout_noorder);
		_btnClose=(Button)view.findViewById(R.id.orderlist_btn_close);
		
		// The close button and the title's left button share one listener, so both go back through
		// backClick.
		_btnClose.setOnClickListener(_titleLeftListener);	

		_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				CommonFun.showDebugMsg("click:" + position,null);

				// The position is used directly as an index into _list, which works because the
				// adapter shows that list in the same order.
				Order_UseCarInfo info = _list.get(position);
				_rootActivity.jumpToOrderDetail(info, R.anim.move_in_right,
						R.anim.move_out_left);
			}
		});
	}

	private void initData() {
		_customTitle.setTitle("预约订单");
		_customTitle.setLeftButton("返回", R.drawable.icon_back);
		_customTitle.hideRightButton();
		_customTitle.getLeftButton().setOnClickListener(_titleLeftListener);

		// initView must already have run because initData uses _customTitle and _listview;
		// onCreateView precedes onActivityCreated, which guarantees this.
		_adapter = new Adapter_UseCarOrder(_rootActivity);
		_listview.setAdapter(_adapter);

		// The loading panel stays hidden while the dialog shows progress and reappears only on
		// failure or when there is no network.
		_layoutLoad.setVisibility(View.GONE);

		_rootActivity.showDlg("读取订单中...");

		// The order number comes from the activity's _useCarInfo, so that field must be set before
		// this fragment is attached.
		_app.getUserOrdersRQ(_rootActivity._useCarInfo.OrderNo,2, _network);
	}

	private View.OnClickListener _titleLeftListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			_rootActivity.backClick();
		}
	};

	private CarAidNetworkNotify _network = new CarAidNetworkNotify() {

		@Override
		public void onSuccess(int type, Object ret) {
			_rootActivity.hideDlg();
			CarAidResponseEx response = (CarAidResponseEx) ret;
			// This check comes before the method-name check, so any response with error code -1000
			// finishes the activity with result -1000, whatever request it answers.
			if (response.getSuccess() == false
					&& ConstFun.getErrorInt(response.getErrorCode()) == -1000) {
				_rootActivity.setResult(-1000);
				_rootActivity.finish();
			} else if (response.checkMethod("GetUserOrders")) {
				if (response.getSuccess()) {
					_layoutNormal.setVisibility(View.VISIBLE);
					_layoutNoOrder.setVisibility(View.GONE);
					
					// getUseCarOrderInfo receives _list, and that same list object is then given
					// to the adapter and redrawn.
					response.getUseCarOrderInfo(_list);

					_adapter.setList(_list);
					_adapter.notifyDataSetChanged();
				} else {
					// On a failed reply the no-order layout replaces the list, and the loading
					// panel shows the server's error text with its spinner hidden.
					_layoutNormal.setVisibility(View.GONE);
					_layoutNoOrder.setVisibility(View.VISIBLE);
					
					_layoutLoad.setVisibility(View.VISIBLE);
					_textLoad.setText(response.getErrorDes());
					_progressBar.setVisibility(View.GONE);
				}
			} 
		}

		@Override
		public void onNoNetwork(int type, Object ret) {
			_rootActivity.hideDlg();
			// The progress bar's visibility is left untouched here; only the panel and its message
			// change.
			_layoutLoad.setVisibility(View.VISIBLE);
			_textLoad.setText("与服务器连接超时,请稍候再重试...");
		}

		@Override
		public void onError(int type, Object ret) {
			_rootActivity.hideDlg();
			CommonFun.showHintMsg(_rootActivity, ret.toString());
		} // 回调错误

	};
}
