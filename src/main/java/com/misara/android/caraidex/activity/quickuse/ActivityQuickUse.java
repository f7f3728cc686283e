/*
 * Runs a two-step quick-order flow in one container: a details form, then an SMS code check. Each
 * jump replaces the container with a newly built fragment, so the order being assembled lives in
 * the activity's public DriveInfo, which both fragments read and write. The current-step field
 * records which fragment is showing so the back key can route correctly. Leaving the flow goes to
 * the guide screen with login requested and finishes this activity.
 */
package com.misara.android.caraidex.activity.quickuse;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;

import com.misara.android.caraidex.activity.guide.ActivityGuide;
import com.misara.android.caraidex.struct.DriveInfo;
import com.misara.android.zdj.R;
import com.umeng.analytics.MobclickAgent;

import zenvetra.library.common.base.BaseActivity;

public class ActivityQuickUse extends BaseActivity {
	/**
	 * Step markers stored in the current-step field; only the code step is tested by the back-key
	 * handler.
	 */
	private static final int s_getcode = 2;
	private static final int s_orderinfo = 1;
	
	/**
	 * Null until the details form first passes validation; the code step assumes it is already
	 * filled.
	 */
	public DriveInfo _orderInfo;
	public int _currentID=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);
		initView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        boolean ret = true;
        // From the code step, back returns to the details form with a left-to-right slide; from
        // any other step it leaves to login.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if(_currentID==s_getcode){
                jumpToOrderInfo(R.anim.move_in_left, R.anim.move_out_right);	
                _currentID--;
        	}else{
        		jumpToLogin();
        	}
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    };
    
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
	
	private void initView(){
		// Zero animation resources mean the first fragment appears without a transition.
		jumpToOrderInfo(0, 0);
	}
	
    public void jumpToLogin(){
    	Intent intent = new Intent(this, ActivityGuide.class);
    	intent.putExtra(ActivityGuide.s_initType, ActivityGuide.s_showLogin);
    	startActivity(intent);
    	finish();
    }
    
    public void jumpToGetCode(int startID, int endID) {
    	FragmentManager mgr=getSupportFragmentManager();   
		FragmentTransaction fragTransaction = mgr.beginTransaction();
		fragTransaction.setCustomAnimations(startID, endID);
		
		FragmentQuickuseCheck fragment=new FragmentQuickuseCheck();
		fragTransaction.replace(R.id.fragment_layout_main, fragment, "quickuseCheck");
		fragTransaction.commit();
		
		// Set while the commit is still queued, so the marker changes before the fragment is
		// actually attached.
		_currentID = s_getcode;
	}
    
    public void jumpToOrderInfo(int startID, int endID) {
    	FragmentManager mgr=getSupportFragmentManager();   
		FragmentTransaction fragTransaction = mgr.beginTransaction();
		fragTransaction.setCustomAnimations(startID, endID);
		
		FragmentQuickuseInfo fragment=new FragmentQuickuseInfo();
		fragTransaction.replace(R.id.fragment_layout_main, fragment, "quickuseInfo");
		fragTransaction.commit();
		
		_currentID = s_orderinfo;
	}
    
    
}
