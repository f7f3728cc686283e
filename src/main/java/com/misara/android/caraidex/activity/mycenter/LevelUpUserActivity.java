/*
 * Screen offering a membership upgrade. The back button finishes it, and the upgrade button shows
 * a wait dialog. When a LevelUpUser arrives in _network.onSuccess, the wait dialog is closed, the
 * info is stored and a confirmation dialog is shown. Its OK action depends on Type: 1 places a
 * call to ServiceNo, while 2 and 3 send OperateCode as a message to ServiceNo. Pressing back while
 * the wait dialog is visible closes only that dialog.
 */
package com.misara.android.caraidex.activity.mycenter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.misara.android.caraidex.app.CarAidApplication;
import com.misara.android.caraidex.app.ConstFun;
import com.misara.android.caraidex.network.CarAidNetworkNotify;
import com.misara.android.caraidex.struct.LevelUpUser;
import com.misara.android.zdj.R;
import com.umeng.analytics.MobclickAgent;

import zenvetra.library.common.base.BaseActivity;

public class LevelUpUserActivity extends BaseActivity {
	private CarAidApplication _app;

	private Button _btnBack;
	private Button _btnLevelUp;

	private LevelUpUser _levelInfo;
	private ProgressDialog _waitDlg;
	private Dialog _levelUpDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_levelupuser);

		_app = (CarAidApplication) getApplication();

		initView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true with no items added, so the menu holds nothing.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed only while the wait dialog is showing; otherwise it goes to the
			// default handling.
			if (null != _waitDlg && true == _waitDlg.isShowing()) {
				_waitDlg.dismiss();
				ret = true;
			}
		}

		if (ret == true)
			return ret;
		else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		_btnBack = (Button) findViewById(R.id.levelupuser_btn_back);
		_btnLevelUp = (Button) findViewById(R.id.levelupuser_btn_levelup);

		_btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		_btnLevelUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is built on the first tap and reused on later ones.
				if (null == _waitDlg) {
					_waitDlg = new ProgressDialog(LevelUpUserActivity.this);
					_waitDlg.setTitle("加载数据");
					_waitDlg.setMessage("正在读取中...");
				}
				_waitDlg.show();
			}
		});
	}

	private void showVipDlg() {
		// The dialog is built once, so its message is fixed by the first response. The OK handler
		// reads _levelInfo at click time, so Type and ServiceNo come from the latest response.
		if (null == _levelUpDlg) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("升级高级会员");
			builder.setMessage(_levelInfo.Message);
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							switch (_levelInfo.Type) {
							case 1:
								// 打电话
								ConstFun.jumpTocall(LevelUpUserActivity.this,
										_levelInfo.ServiceNo);
								break;
							case 2:
								ConstFun.jumpToMsg(LevelUpUserActivity.this,
										_levelInfo.ServiceNo,
										_levelInfo.OperateCode);
								break;
							case 3:
								ConstFun.jumpToMsg(LevelUpUserActivity.this,
										_levelInfo.ServiceNo,
										_levelInfo.OperateCode);
								break;
							default:
								break;
							}
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			_levelUpDlg = builder.create();
		}
		_levelUpDlg.show();
	}

	private CarAidNetworkNotify _network = new CarAidNetworkNotify() {
		@Override
		public void onSuccess(int ntfid, Object response) {
			// The back key may already have dismissed the wait dialog, hence the isShowing check.
			if (null != _waitDlg && true == _waitDlg.isShowing()) {
				_waitDlg.dismiss();
			}

			// The response must be a LevelUpUser, or this cast throws ClassCastException.
			_levelInfo = (LevelUpUser) response;
			showVipDlg();
		}

		@Override
		public void onNoNetwork(int ntfid, Object response) {
		}

		@Override
		public void onError(int ntfid, Object response) {
		}
	};
}
