/*
 * Runs a confirmation dialog that asks before dialing the customer-service number. show builds or
 * reuses one MessageDlgFragment and attaches the OK and cancel listeners, and OK places the call
 * through ConstFun before dismissing.
 */
package com.misara.android.caraidex.activity.dlg;

import android.view.View;

import com.misara.android.caraidex.app.ConstFun;

import zenvetra.library.common.base.BaseActivity;
import zenvetra.library.common.dialog.MessageDlgFragment;

public class CallServiceDlg {
	/**
	 * Created on the first show and kept afterward, so later shows reuse the same fragment.
	 */
	private MessageDlgFragment _messageDlg;//消息对话框
	private BaseActivity _context;
	//注册对话框事件监听器(确定按钮/取消按钮)---------------------------------------------------------
	private View.OnClickListener _okListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The dialog is dismissed only after the call jump has been started.
			ConstFun.jumpTocall(_context, "4000000000");//跳转通话
			if (_messageDlg!=null) _messageDlg.dismiss();
		}
	};
	private View.OnClickListener _cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (_messageDlg!=null) _messageDlg.dismiss();
		}
	};
	//消息对话框事件-------------------------------------------------------------
	public CallServiceDlg(BaseActivity context) {
		_context = context;
	}
	public void show() {
		// A dialog that already exists and is visible is not shown again, so repeated taps don't
		// stack a second copy.
		if (_messageDlg != null) {
			if (!_messageDlg.isVisible()) {
				showMessageDlg();
			}
		} else {
			showMessageDlg();
		}
	}
	public boolean isShow() {
		return _messageDlg!=null ? _messageDlg.isVisible():false;
	}
	public void hide() {
		if (_messageDlg != null) _messageDlg.dismiss();
	}
	private void showMessageDlg() {
		if (_messageDlg==null) _messageDlg = new MessageDlgFragment();

		// Listeners, text and title are set on every show, not only when the fragment is first
		// created.
		_messageDlg.setOkLinstener(_okListener);
		_messageDlg.setCancelLinstener(_cancelListener);
		_messageDlg.setContent("你准备拨打车友助理的客服电话:\n4000000000\n确定要拨通吗?");
		_messageDlg.setTitle("拨打电话");
		//显示消息对话框
		_messageDlg.show(_context.getSupportFragmentManager(), "callservicedlg");
	}
}
