/*
 * Shows one finished order held on the parent ActivityMyCenter, either its _driveOrder or its
 * _usecarOrder, and lets the user rate and comment on it. The screen has two tabs: one lists the
 * order's fields as rows, the other holds a rating bar and comment box. onActivityCreated runs
 * initView, which looks up views and wires listeners, then initData, which picks the order type,
 * fills the rows and selects the first tab. The send button calls one of the application's comment
 * requests with _network as callback. On success that callback writes the score and text back onto
 * the shared order object.
 */
package com.misara.android.caraidex.activity.mycenter;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.misara.android.caraidex.app.CarAidApplication;
import com.misara.android.caraidex.app.ConstFun;
import com.misara.android.caraidex.customtool.CustomTitle;
import com.misara.android.caraidex.network.CarAidNetworkNotify;
import com.misara.android.caraidex.network.CarAidResponseEx;
import com.misara.android.zdj.R;
import com.umeng.analytics.MobclickAgent;

import zenvetra.library.common.base.BaseFragment;
import zenvetra.library.common.utils.CommonFun;
import zenvetra.library.common.utils.StringUtils;

public class FragmentHistoryDetail extends BaseFragment{
	private ActivityMyCenter _rootActivity;
	private CarAidApplication _app;
	/**
	 * Set only in initData, from whichever order object the activity holds; the send listener and
	 * the _network callback both branch on it.
	 */
	private int _orderType;		//1：代驾；2：用车
	private int _showType;		//1:内容，2：评论

	private CustomTitle _customTitle;
	private RatingBar _ratingScore;
	private EditText _editDiscuss;
	private Button 	_btnSend;
	private LinearLayout _layoutMsg;
	private LinearLayout _layoutDiscuss;
	private ImageView _imageHead;
	private TextView _textName;
	private TextView _textDriveNum;
	private RatingBar _ratingShow;
	private Button 	_btnShare;
	private Button 	_btnContent;
	private Button 	_btnDiscuss;
	
	/**
	 * The two values _showType switches between; updateShowType reads them to decide which panel
	 * is visible.
	 */
	private static final int s_showContent = 1;
	private static final int s_showDiscuss = 2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View rootView = inflater.inflate(R.layout.fragment_orderdiscuss, container, false);
		
		// The cast means this fragment only works when hosted by ActivityMyCenter.
		_rootActivity = (ActivityMyCenter)getActivity();
		_app = (CarAidApplication)_rootActivity.getApplication();

		return rootView;
	}	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// initView must run first, because initData and updateContent write into the views it
		// looks up. Views are found through the activity, which works once the fragment's view is
		// attached; that is why this happens here and not in onCreateView.
		initView();
		initData();
	}
	
	public void onResume() {
		// Page start and end are keyed by the same simple class name, so each start here pairs
		// with the end in onPause.
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		super.onResume();
	}

	public void onPause() {
	    MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	    super.onPause();
	}
		
	private void initView(){

		// The title bar lives in the activity layout, so its text, buttons and left listener are
		// reset whenever this fragment is shown.
		_customTitle = (CustomTitle)_rootActivity.findViewById(R.id.common_customtitle);
		_customTitle.setTitle("订单详情");
		_customTitle.setLeftButton("返回", R.drawable.icon_back);
		_customTitle.hideRightButton();
		_customTitle.getLeftButton().setOnClickListener(_titleLeftListener);
		
		_ratingScore = (RatingBar)_rootActivity.findViewById(R.id.orderdiscuss_ratingbar_discuss);
		_editDiscuss = (EditText)_rootActivity.findViewById(R.id.orderdiscuss_edit_discuss);
		_btnSend = (Button)_rootActivity.findViewById(R.id.orderdiscuss_btn_send);
		_layoutMsg = (LinearLayout)_rootActivity.findViewById(R.id.orderdiscuss_layout_msg);
		_layoutDiscuss = (LinearLayout)_rootActivity.findViewById(R.id.orderdiscuss_layout_discuss);
		_imageHead = (ImageView)_rootActivity.findViewById(R.id.orderdiscuss_image_head);
		_textName = (TextView)_rootActivity.findViewById(R.id.orderdiscuss_text_name);
		_textDriveNum = (TextView)_rootActivity.findViewById(R.id.orderdiscuss_text_drivenum);
		_ratingShow =  (RatingBar)_rootActivity.findViewById(R.id.orderdiscuss_ratingbar_show);

		_btnShare = (Button)_rootActivity.findViewById(R.id.orderdiscuss_btn_share);
		_btnContent = (Button)_rootActivity.findViewById(R.id.orderdiscuss_btn_content);
		_btnDiscuss = (Button)_rootActivity.findViewById(R.id.orderdiscuss_btn_discuss);
		
		// Each tab button acts only when the other tab is showing, so tapping the current tab
		// again does nothing.
		_btnContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(_showType == s_showDiscuss){
					_showType = s_showContent;
					updateShowType();
				}
			}			
		});

		_btnDiscuss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(_showType == s_showContent){
					_showType = s_showDiscuss;
					updateShowType();
				}
			}			
		});
		
		_btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes 0 for both arguments of the activity's jumpToInvoice.
				_rootActivity.jumpToInvoice(0, 0);
			}			
		});
		
		_btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The edit box's enabled state doubles as the mode flag. If it is enabled, the tap
				// submits. If it is disabled, the tap only unlocks the fields for editing.
				// Example: an order with Score 4 opens locked, showing "修改评论"; the first tap
				// unlocks it, the second tap sends.
				if(_editDiscuss.isEnabled()) {
					// The float rating is truncated, so 3.5 stars is sent as 3.
					int score = (int)_ratingScore.getRating();
					String content = _editDiscuss.getText().toString().trim();
					if(_orderType == 1){
						_app.commentOrderRQ(_rootActivity._driveOrder.OrderNo, score, content, _network);
						// The button stays disabled until a _network callback re-enables it, so
						// the comment cannot be sent twice at once.
						_btnSend.setEnabled(false);
						_btnSend.setText("发送中...");
					}else{
						_app.userCommentOrderRQ(_rootActivity._usecarOrder.OrderNo, score, content, _network);
						_btnSend.setEnabled(false);
						_btnSend.setText("发送中...");
					}
				} else {
					_ratingScore.setEnabled(true);
					_editDiscuss.setEnabled(true);
					_btnSend.setText("发布评论");
				}
			}			
		});
	}
	
	private View.OnClickListener _titleLeftListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both order fields are cleared after the jump, so the next entry to this screen only
			// sees an order the history screen sets.
			_rootActivity.jumpToHistory(R.anim.move_in_left, R.anim.move_out_right);
			_rootActivity._driveOrder = null;
			_rootActivity._usecarOrder = null;
		}
		
	};
	
	private void initData(){
		//代驾或用车
		if(_rootActivity._driveOrder != null){
			_orderType = 1;
		}else if(_rootActivity._usecarOrder != null){
			_orderType = 2;
		}else{
			// With no order to show, the fragment goes back to history and leaves every view
			// unfilled.
			_rootActivity.jumpToHistory(0, 0);
			return;
		}
		
		_layoutDiscuss.setVisibility(View.GONE);
		// Makes this rating bar display-only; it shows the driver's score, and the user's own
		// score goes in _ratingScore.
		_ratingShow.setIsIndicator(true);
		// Starts on the content tab; updateShowType then applies the visibility and button colours
		// for that choice.
		_showType = s_showContent;
		updateContent();
		updateShowType();
		

	}
	
	private void updateContent(){
		if(_orderType == 1){
			_textName.setText(_rootActivity._driveOrder.TrueName);
			_textDriveNum.setText("已经成功提供代驾" + _rootActivity._driveOrder.DriveTimes + "次");
			_ratingShow.setRating(_rootActivity._driveOrder.DriverScore);
			if(!StringUtils.isNullOrEmpty(_rootActivity._driveOrder.Picture)){
				_app.downloadImage(_rootActivity._driveOrder.Picture, _imageHead);
			}
			// A Score of -1 marks an order not yet commented on. Any other value loads the saved
			// comment and locks the fields, so the send button starts as the modify toggle.
			if(_rootActivity._driveOrder.Score != -1){//显示代驾评论内容和已经评论的状态
				_ratingScore.setRating(_rootActivity._driveOrder.Score);
				_btnSend.setText("修改评论");
				_ratingScore.setEnabled(false);
				_editDiscuss.setEnabled(false);
				_ratingScore.setRating(_rootActivity._driveOrder.Score);
				_editDiscuss.setText(_rootActivity._driveOrder.CommentContent);
			}
			
			// Rows are appended to _layoutMsg, so every call to updateContent adds a full set of
			// rows.
			_layoutMsg.addView(contentItem("订单编号", _rootActivity._driveOrder.OrderNo));
			_layoutMsg.addView(contentItem("上车地点", _rootActivity._driveOrder.StartAddress));
			_layoutMsg.addView(contentItem("转账金额", _rootActivity._driveOrder.TransferAmount + "元"));
			_layoutMsg.addView(contentItem("实收金额", _rootActivity._driveOrder.ShouldAmount + "元"));
			_layoutMsg.addView(contentItem("现金支付", _rootActivity._driveOrder.RealAmount + "元"));
			_layoutMsg.addView(contentItem("服务里程", _rootActivity._driveOrder.ServiceKilometer + ""));
			_layoutMsg.addView(contentItem("创建时间", _rootActivity._driveOrder.getCreateTime()));
			
			
		}else{
			// The use-car branch fills the header the same way as the drive branch, but with
			// vehicle type in place of the driver's name and a longer list of fee rows.
			_textName.setText(_rootActivity._usecarOrder.VehicleType);
			_textDriveNum.setText("已经成功提供用车" + _rootActivity._usecarOrder.UseCarTimes + "次");
			_ratingShow.setRating(_rootActivity._usecarOrder.DriverScore);
			if(!StringUtils.isNullOrEmpty(_rootActivity._usecarOrder.DriverPicture)){
				_app.downloadImage(_rootActivity._usecarOrder.DriverPicture, _imageHead);
			}
			if(_rootActivity._usecarOrder.Score != -1){//显示用车评论内容和已经评论的状态
				_ratingScore.setRating(_rootActivity._usecarOrder.Score);
				_btnSend.setText("修改评论");
				_ratingScore.setEnabled(false);
				_editDiscuss.setEnabled(false);
				_ratingScore.setRating(_rootActivity._usecarOrder.Score);
				_editDiscuss.setText(_rootActivity._usecarOrder.CommentContent);
			}
			
			_layoutMsg.addView(contentItem("订单编号", _rootActivity._usecarOrder.OrderNo));
			_layoutMsg.addView(contentItem("服务类型", _rootActivity._usecarOrder.serviceTypeStr()));
			_layoutMsg.addView(contentItem("起步价", String.valueOf(_rootActivity._usecarOrder.MinAmount) + "元"));
			_layoutMsg.addView(contentItem("超公里金额", String.valueOf(_rootActivity._usecarOrder.OverKmAmount) + "元"));
			_layoutMsg.addView(contentItem("超时金额", String.valueOf(_rootActivity._usecarOrder.OverTimeAmount)  + "元"));
			_layoutMsg.addView(contentItem("其他金额", String.valueOf(_rootActivity._usecarOrder.OtherAmount)  + "元"));
			_layoutMsg.addView(contentItem("其他金额描述", String.valueOf(_rootActivity._usecarOrder.OtherAmountDesc)));
			_layoutMsg.addView(contentItem("实收金额", _rootActivity._usecarOrder.ShouldAmount + "元"));
			_layoutMsg.addView(contentItem("创建时间", _rootActivity._usecarOrder.getCreateTime()));
			_layoutMsg.addView(contentItem("上车地点", _rootActivity._usecarOrder.BookAddr));
			_layoutMsg.addView(contentItem("车型", _rootActivity._usecarOrder.CarLevelStr() + "-" + _rootActivity._usecarOrder.VehicleType));
			_layoutMsg.addView(contentItem("颜色", _rootActivity._usecarOrder.CarColor));
			_layoutMsg.addView(contentItem("服务里程", String.valueOf(_rootActivity._usecarOrder.ServiceKilometer)));
			

		}
	}
	
	private View contentItem(String title, String content){
		// The row is inflated without a parent, so its root layout attributes are ignored and
		// addView gives it default LinearLayout params.
		View view = LayoutInflater.from(_rootActivity).inflate(R.layout.orderdiscuss_item, null);
		TextView textTitle = (TextView)view.findViewById(R.id.orderdiscuss_item_title);
		TextView textContent = (TextView)view.findViewById(R.id.orderdiscuss_item_content);
		
		textTitle.setText(title);
		textContent.setText(content);
		
		return view;
	}
	
	//显示类型的切换
	private void updateShowType(){
		// Exactly one of the two panels is visible at a time. The selected tab button gets white
		// text on the blue shape; the other gets blue text (59, 89, 153) on the white shape.
		if(_showType == s_showDiscuss){//点击评论
			_layoutDiscuss.setVisibility(View.VISIBLE);
			_layoutMsg.setVisibility(View.GONE);
			_btnDiscuss.setTextColor(Color.argb(255, 255, 255, 255));
			_btnDiscuss.setBackgroundResource(R.drawable.shape_check_blue);
			_btnContent.setTextColor(Color.argb(255, 59, 89, 153));
			_btnContent.setBackgroundResource(R.drawable.shape_check_white);
		}else{//点击内容
			_layoutDiscuss.setVisibility(View.GONE);
			_layoutMsg.setVisibility(View.VISIBLE);
			_btnContent.setTextColor(Color.argb(255, 255, 255, 255));
			_btnContent.setBackgroundResource(R.drawable.shape_check_blue);
			_btnDiscuss.setTextColor(Color.argb(255, 59, 89, 153));
			_btnDiscuss.setBackgroundResource(R.drawable.shape_check_white);
		}
	}
	

	private CarAidNetworkNotify _network = new CarAidNetworkNotify(){

		@Override
		public void onSuccess(int what, Object objResponse) {
			CarAidResponseEx response = (CarAidResponseEx)objResponse;
			// When a failed response's error code converts to -1000, the activity is finished with
			// result -1000. This check comes before any method-specific handling.
			if(!response.getSuccess() && ConstFun.getErrorInt(response.getErrorCode()) == -1000){
				_rootActivity.setResult(-1000);
				_rootActivity.finish();
				return;
			}
			
			// Responses are matched by method name, not by the what argument. The two branches are
			// identical except for which order object they update.
			if(response.checkMethod("CommentOrder")){
				if(response.getSuccess()){
					// Score and text are read again from the widgets when the response arrives and
					// stored on the order. Reopening the screen therefore shows the saved comment
					// without another request.
					int score = (int)_ratingScore.getRating();
					String content = _editDiscuss.getText().toString().trim();
					if(_orderType == 1){
						_rootActivity._driveOrder.Score = score;
						_rootActivity._driveOrder.CommentContent = content;
					}
					// After a successful send the fields lock again and the button returns to the
					// modify toggle, matching the state set in updateContent.
					_ratingScore.setEnabled(false);
					_editDiscuss.setEnabled(false);
					_btnSend.setEnabled(true);
					_btnSend.setText("修改评论");
					CommonFun.showHintMsg(_rootActivity, "提交成功!");
				}else{
					// On failure the server's message is shown, the fields stay editable and the
					// button reads "发布评论" again so the user can retry.
					CommonFun.showHintMsg(_rootActivity, response.getErrorDes());
					_btnSend.setEnabled(true);
					_btnSend.setText("发布评论");
				}
			}else if(response.checkMethod("UserCommentOrder")){
				if(response.getSuccess()){
					int score = (int)_ratingScore.getRating();
					String content = _editDiscuss.getText().toString().trim();
					if(_orderType == 2){
						_rootActivity._usecarOrder.Score = score;
						_rootActivity._usecarOrder.CommentContent = content;
					}
					_ratingScore.setEnabled(false);
					_editDiscuss.setEnabled(false);
					_btnSend.setEnabled(true);
					_btnSend.setText("修改评论");
					CommonFun.showHintMsg(_rootActivity, "提交成功!");
				}else{
					CommonFun.showHintMsg(_rootActivity, response.getErrorDes());
					_btnSend.setEnabled(true);
					_btnSend.setText("发布评论");
				}
			}

		}

		@Override
		public void onNoNetwork(int what, Object objResponse) {
			// A timeout restores the button so the same comment can be sent again; the fields keep
			// their text.
			CommonFun.showHintMsg(_rootActivity, "与服务器连接超时,请稍候再重试...");
			_btnSend.setEnabled(true);
			_btnSend.setText("发布评论");
		}

		@Override
		public void onError(int what, Object objResponse) {
			// This path only logs the response through showDebugMsg and restores the button; the
			// user gets no hint message.
			CommonFun.showDebugMsg(null, objResponse.toString());
			_btnSend.setEnabled(true);
			_btnSend.setText("发布评论");
		}
	};
}
