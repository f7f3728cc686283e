/*
 * Shows the signed-in user's personal center tab: display name, membership type, balance,
 * bank-card binding, and four entry rows that open other screens. onActivityCreated looks up the
 * host activity and application, then initView wires views found in the activity's hierarchy and
 * initData fills them from _app._user. onResume runs initData again and, while the user's
 * _updateInfo flag is set, requests fresh info; the reply arrives through _network, which reloads
 * the user object, refreshes the views and clears the flag. The title's right button asks to
 * confirm logout through a reused dialog, and the left one sets up and opens a multi-platform
 * share panel, reporting a successful share back to the server.
 */
package com.misara.android.caraidex.activity.tabitem;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.misara.android.caraidex.activity.ActivityMain;
import com.misara.android.caraidex.activity.mycenter.ActivityMyCenter;
import com.misara.android.caraidex.activity.mycenter.ActivityOrder;
import com.misara.android.caraidex.app.CarAidApplication;
import com.misara.android.caraidex.app.ConstFun;
import com.misara.android.caraidex.customtool.CustomTitle;
import com.misara.android.caraidex.network.CarAidNetworkNotify;
import com.misara.android.caraidex.network.CarAidResponseEx;
import com.misara.android.zdj.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.DoubanShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.RenrenShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import zenvetra.library.common.base.BaseFragment;
import zenvetra.library.common.customui.GuideButton;
import zenvetra.library.common.dialog.MessageDlgFragment;
import zenvetra.library.common.utils.CommonFun;

/**
 * 个人中心
 * 
 */
public class FragmentTabMyCenter extends BaseFragment{
	//友盟分享需要
	final UMSocialService _controller = UMServiceFactory.getUMSocialService("com.umeng.share");
	
	/**
	 * Both are assigned in onActivityCreated and stay null before it, so every listener below
	 * relies on that callback having run.
	 */
	private ActivityMain _rootActivity;
	private CarAidApplication _app;
	private CustomTitle _customTitle;		//主界面Title
	private TextView _textUserType;			//用户类型
	private TextView _textUserName;			//用户名
	private GuideButton _btnPay;			//充值
	private GuideButton _btnMyOrder;		//我的订单
	private GuideButton _btnMyCard;			//我的信用卡
	private GuideButton _btnPreferential;	//优惠卷
	
	/**
	 * Created on the first logout request and reused afterwards.
	 */
	private MessageDlgFragment _messageDlg;	//消息提示对话框
	
	/**
	 * Share callbacks, attached to the share controller each time initShare runs.
	 */
	private SnsPostListener _shareListener = new SnsPostListener(){
		@Override
		public void onStart() {
			Log.d("分享", "开始");
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {
			Log.d("分享结果", "1:" + platform + " 2:" + eCode +" 3:" +entity.getRequestType() + " " + entity.getShareType());
			// Only result code 200 counts as a successful share, and only then is the share
			// reported through the application with no listener passed.
			if (eCode == 200) {
				_app.shareSnsRQ(null);
			} else {
				Log.d("分享", "失败");
			}
		}
	};
	
	/**
	 * The left title button gets this listener in initData, not initView.
	 */
	private OnClickListener _titleLeftListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			//分享到各个网站
			initShare();
		}
	};
	
	private OnClickListener _titleRightListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			showMessageDlg();
		}
	};
	
	private OnClickListener _okListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The dialog only exists once showMessageDlg has run. Logout is requested before the
			// dialog is dismissed.
			if(_messageDlg != null){
				_rootActivity.jumpToLogout();
				_messageDlg.dismiss();
			}
		}
	};
	
	private OnClickListener _cancelListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(_messageDlg != null)
				_messageDlg.dismiss();
		}
	};
	
	/**
	 * Every callback hides the progress dialog first, so the "更新中" progress opened in onResume
	 * closes on success, failure and timeout alike.
	 */
	private CarAidNetworkNotify _network = new CarAidNetworkNotify() {
		@Override
		public void onSuccess(int type, Object ret) {
			CarAidResponseEx response = (CarAidResponseEx) ret;
			_rootActivity.hideDlgProgress();
			if(!response.getSuccess()){
				int error = ConstFun.getErrorInt(response.getErrorCode());
				// Error -1000 is shown as the account being logged in elsewhere. The one-button
				// dialog's OK forces a logout, and the early return skips all further handling of
				// this reply.
				if(error == -1000){
					MessageDlgFragment dlg = MessageDlgFragment.showOneBtnDlg(_rootActivity, "登录异常", 
							"你的帐号已在其他地方登录,请注意安全!");
					dlg.setOkLinstener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							_rootActivity.jumpToLogout();
						}
					});
					return;
				}
			}
			// Only GetInfo replies update the user. A failed GetInfo leaves _updateInfo set, so
			// the next onResume asks again.
			if(response.checkMethod("GetInfo")){
				if(response.getSuccess()){
					_app._user.jsonToObject(response.getResult());
					initData();
					// Cleared after the views are refreshed, so later resumes use the cached user
					// until something sets the flag again.
					_app._user._updateInfo = false;
				}
			}
		}
		
		@Override
		public void onNoNetwork(int type, Object ret) {
			_rootActivity.hideDlgProgress();
			CommonFun.showHintMsg(_rootActivity, "与服务器连接超时,请稍候再重试...");
		}
		
		@Override
		public void onError(int type, Object ret) {
			_rootActivity.hideDlgProgress();
			CommonFun.showDebugMsg(null, ret.toString());
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The returned view is not used for lookups; initView searches the activity, so these ids
		// must be unique across the whole activity.
		return inflater.inflate(R.layout.tabhost_mycenter_view, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast requires this fragment to be hosted by ActivityMain.
		_rootActivity = (ActivityMain) getActivity();
		_app = (CarAidApplication) _rootActivity.getApplication();
		
		// initView must come first because initData writes into the views it finds.
		initView();
		initData();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		//判断是否要更新
		if(_app._user._updateInfo){
			_app.getInfoRQ(_network);
			_rootActivity.showDlgProgress("更新中...");
		}
		initData();
		// Opens an analytics page session keyed by the class's simple name; onPause closes it with
		// the same key.
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		// Ended before super.onPause so the page end is logged while the fragment is still in its
		// resumed state.
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		super.onPause();
	}
	
	private void initView(){
		_customTitle = (CustomTitle) _rootActivity.findViewById(R.id.common_customtitle);
    	// The title chosen here is overwritten by initData, which runs right after and sets a
    	// fixed title.
    	if(_app._user.getNickName().length()>0)
    		_customTitle.setTitle(_app._user.getNickName());
    	else
    		_customTitle.setTitle(_app._user.getPhone());
    	_customTitle.setRightButton("登出", 0);
    	_customTitle.getRightButton().setOnClickListener(_titleRightListener);
		
		_textUserType = (TextView) _rootActivity.findViewById(R.id.mycenter_text_usertype);
		_textUserName = (TextView) _rootActivity.findViewById(R.id.mycenter_text_name);
		
		_btnPay = (GuideButton) _rootActivity.findViewById(R.id.mycenter_btn_pay);
		_btnMyOrder = (GuideButton) _rootActivity.findViewById(R.id.mycenter_btn_myorder);
		_btnMyCard = (GuideButton) _rootActivity.findViewById(R.id.mycenter_btn_mycard);
		_btnPreferential = (GuideButton) _rootActivity.findViewById(R.id.mycenter_btn_preferential);
		
		// All four rows get the same styling: a grey label at size 18, a white background, a left
		// icon and the same right drawable. defaultSettings2 is called after the images are set.
		_btnMyOrder.setText("订单", Color.rgb(0xAA, 0xAA, 0xAA));
		_btnMyOrder.setBackgroundColor(Color.WHITE);
		_btnMyOrder.getMiddleTextView().setTextSize(18);
		_btnMyOrder.setLeftImage(R.drawable.orders);
		_btnMyOrder.setRightImage(R.drawable.usecar_btn_left);
		_btnMyOrder.defaultSettings2();
		
		_btnPay.setText("充值", Color.rgb(0xAA, 0xAA, 0xAA));
		_btnPay.setBackgroundColor(Color.WHITE);
		_btnPay.getMiddleTextView().setTextSize(18);
		_btnPay.setLeftImage(R.drawable.recharge);
		_btnPay.setRightImage(R.drawable.usecar_btn_left);
		_btnPay.defaultSettings2();
		
		_btnPreferential.setText("优惠券", Color.rgb(0xAA, 0xAA, 0xAA));
		_btnPreferential.setBackgroundColor(Color.WHITE);
		_btnPreferential.getMiddleTextView().setTextSize(18);
		_btnPreferential.setLeftImage(R.drawable.coupon);
		_btnPreferential.setRightImage(R.drawable.usecar_btn_left);
		_btnPreferential.defaultSettings2();
		
		_btnMyCard.setText("信用卡", Color.rgb(0xAA, 0xAA, 0xAA));
		_btnMyCard.setBackgroundColor(Color.WHITE);
		_btnMyCard.getMiddleTextView().setTextSize(18);
		_btnMyCard.setLeftImage(R.drawable.credit);
		_btnMyCard.setRightImage(R.drawable.usecar_btn_left);
		_btnMyCard.defaultSettings2();
		
		
		// The pay, order and card rows all open ActivityMyCenter, choosing its page through the
		// s_initType extra. The request is started on the host activity with code s_mycenter_item,
		// so ActivityMain receives the result, not this fragment.
		_btnPay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(_rootActivity,ActivityMyCenter.class);
				intent.putExtra(ActivityMyCenter.s_initType, ActivityMyCenter.s_recharge);
				_rootActivity.startActivityForResult(intent, ActivityMain.s_mycenter_item);
			}
		});
		
		_btnMyOrder.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(_rootActivity,ActivityMyCenter.class);
				intent.putExtra(ActivityMyCenter.s_initType, ActivityMyCenter.s_history);
				_rootActivity.startActivityForResult(intent, ActivityMain.s_mycenter_item);
			}
		});
		
		_btnMyCard.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(_rootActivity,ActivityMyCenter.class);
				intent.putExtra(ActivityMyCenter.s_initType, ActivityMyCenter.s_mycard);
				_rootActivity.startActivityForResult(intent, ActivityMain.s_mycenter_item);
			}
		});
		
		// The coupon row opens ActivityOrder without asking for a result, and only when
		// enableStartServer returns true. Otherwise the click does nothing here.
		_btnPreferential.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(_app.enableStartServer()){
					Intent intent = new Intent(_rootActivity,ActivityOrder.class);
					intent.putExtra(ActivityOrder.s_initType, ActivityOrder.s_preferential);
					_rootActivity.startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Maps codes 1 to 4 to membership labels. For example, 3 gives "体验会员", while 0 or 5 gives
	 * null, which initData treats as an invalid type.
	 */
	public String getUserTypeDes(int _userType){
		String userDes = null;
		switch (_userType) {
		case 1: userDes = "普通会员"; break;
		case 2: userDes = "高级会员"; break;
		case 3: userDes = "体验会员"; break;
		case 4: userDes = "尊享会员"; break;
		default: break;
		}
		return userDes;
	}
	
	private void initData(){
		// 初始化数据
		if(_app._user.getNickName().length()>0)
    		_textUserName.setText(_app._user.getNickName());
    	else
    		_textUserName.setText(_app._user.getPhone());
		_customTitle.setTitle("个人中心");
		_customTitle.setLeftButton("分享", 0);
    	_customTitle.getLeftButton().setOnClickListener(_titleLeftListener);
		
    	//设置用户类型
		String type=null;
		// A non-zero type from the application takes priority. Zero falls back to the description
		// stored on the user object.
		if(_app.getUserType()!=0){
			type = getUserTypeDes(_app.getUserType());
		}else{
			type = _app._user.getUserTypeDes();
		}
    	// When no label is found, a hint is shown and the app jumps to login, and the balance and
    	// card rows are left unchanged.
    	if(type==null){
    		CommonFun.showHintMsg(_rootActivity, "会员类型异常.请联系管理员");
    		_rootActivity.jumpToLogin();
    	}else{
    		_textUserType.setText(type);
    		//余额
        	TextView payText = _btnPay.getOtherTextView();
    		payText.setVisibility(TextView.VISIBLE);
    		// The balance is appended as returned, with no number formatting.
    		payText.setText("余额:"+_app._user.getBalance()+" 元");
    		payText.setGravity(Gravity.RIGHT);
    		payText.setTextColor(Color.rgb(0x1D, 0x80, 0x32));
    		//银行卡状态
        	TextView otherText = _btnMyCard.getOtherTextView();
    		otherText.setVisibility(TextView.VISIBLE);
    		// A bound card shows green "已绑定", otherwise red "未绑定". Both are right-aligned.
    		if(_app._user.IsBankBind()){
    			otherText.setText("已绑定");
    			otherText.setGravity(Gravity.RIGHT);
    			otherText.setTextColor(Color.rgb(0x1D, 0x80, 0x32));
    		}else{
    			otherText.setText("未绑定");
    			otherText.setGravity(Gravity.RIGHT);
    			otherText.setTextColor(Color.RED);
    		}
    	}
	}
	
	/**
	 * 显示登出提示框
	 */
	private void showMessageDlg(){
		// Listeners, title and content are reset on every show, so reusing the instance keeps no
		// stale state. The fragment tag "logoutdlg" identifies it in the activity's fragment
		// manager.
		if(_messageDlg == null){
			_messageDlg = new MessageDlgFragment();
		}
		_messageDlg.setOkLinstener(_okListener);
		_messageDlg.setCancelLinstener(_cancelListener);
		_messageDlg.setContent("你确定要登出吗?");
		_messageDlg.setTitle("登出");
		_messageDlg.show(_rootActivity.getSupportFragmentManager(), "logoutdlg");
	}
	
	private void initShare(){
		// Shared text and website set on the controller before the per-platform contents below are
		// added.
		_controller.setShareContent("车友助理分享，http://www.sharedemo.example");
		_controller.setAppWebSite("http://www.sharedemo.example/Home/Appdown");
		//bitmap
		UMImage mUMImgBitmap = new UMImage(getActivity(), R.drawable.logo);
		// The same app id is given to both WeChat handlers below.
		String appID ="YOUR_WECHAT_APP_ID";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(getActivity(), appID,"http://www.sharedemo.example/Home/Appdown");
		wxHandler.setTargetUrl("http://www.sharedemo.example/Home/Appdown");
		wxHandler.addToSocialSDK();
		WeiXinShareContent weixinContent = new WeiXinShareContent(mUMImgBitmap);
		weixinContent.setShareContent("高端大气上档次。车友助理,引领潮流生活。app下载地址\nhttp://www.sharedemo.example/Home/Appdown");
		weixinContent.setTargetUrl("http://www.sharedemo.example/Home/Appdown");
		_controller.setShareMedia(weixinContent);
		
		// 添加微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(getActivity(), appID,"http://www.sharedemo.example/Home/Appdown");
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.setTargetUrl("http://www.sharedemo.example/Home/Appdown");
		wxCircleHandler.addToSocialSDK();
		// 设置朋友圈分享的内容
		CircleShareContent circleMedia = new CircleShareContent(mUMImgBitmap);
		circleMedia.setShareContent("高端大气上档次。车友助理,引领潮流生活。app下载地址\nhttp://www.sharedemo.example/Home/Appdown");
		circleMedia.setTargetUrl("http://www.sharedemo.example/Home/Appdown");
		_controller.setShareMedia(circleMedia);
		
		//新浪微博
		SinaShareContent sinaContent = new SinaShareContent(mUMImgBitmap);
		sinaContent.setShareContent("高端大气上档次。车友助理,引领潮流生活。app下载地址\nhttp://www.sharedemo.example/Home/Appdown");
		sinaContent.setTargetUrl("http://www.sharedemo.example/Home/Appdown");
		_controller.setShareMedia(sinaContent);
		
		//renren
		RenrenShareContent renContent = new RenrenShareContent(mUMImgBitmap);
		renContent.setShareContent("高端大气上档次。车友助理,引领潮流生活。app下载地址\nhttp://www.sharedemo.example/Home/Appdown");
		renContent.setTargetUrl("http://www.sharedemo.example/Home/Appdown");
		_controller.setShareMedia(renContent);
		
		//qzone
		QZoneShareContent qzContent = new QZoneShareContent(mUMImgBitmap);
		qzContent.setShareContent("高端大气上档次。车友助理,引领潮流生活。app下载地址\nhttp://www.sharedemo.example/Home/Appdown");
		qzContent.setTargetUrl("http://www.sharedemo.example/Home/Appdown");
		_controller.setShareMedia(qzContent);
		
		//qq
		QQShareContent qqContent = new QQShareContent(mUMImgBitmap);
		qqContent.setShareContent("高端大气上档次。车友助理,引领潮流生活。app下载地址\nhttp://www.sharedemo.example/Home/Appdown");
		qqContent.setTargetUrl("http://www.sharedemo.example/Home/Appdown");
		_controller.setShareMedia(qqContent);
		
		//腾讯微博
		TencentWbShareContent qqwbContent = new TencentWbShareContent(mUMImgBitmap);
		qqwbContent.setShareContent("高端大气上档次。车友助理,引领潮流生活。app下载地址\nhttp://www.sharedemo.example/Home/Appdown");
		qqwbContent.setTargetUrl("http://www.sharedemo.example/Home/Appdown");
		_controller.setShareMedia(qqwbContent);
		
		//douban
		DoubanShareContent dbContent = new DoubanShareContent(mUMImgBitmap);
		dbContent.setShareContent("高端大气上档次。车友助理,引领潮流生活。app下载地址\nhttp://www.sharedemo.example/Home/Appdown");
		dbContent.setTargetUrl("http://www.sharedemo.example/Home/Appdown");
		_controller.setShareMedia(dbContent);
		
	    // Registered before openShare, so the result of this share reaches _shareListener. It runs
	    // on every click, together with the handlers and contents above.
	    _controller.registerListener(_shareListener);
		
		// The logo image is set as share media last, then the share panel opens over the host
		// activity.
		_controller.setShareMedia(mUMImgBitmap);
	    _controller.openShare(_rootActivity, false);
	}
}
