/*
 * Handler that forwards message code 1 to FragmentTabDrive.postData, holding the fragment only
 * weakly.
 */
package com.misara.android.caraidex.activity.tabitem;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class HandlerDriveFragment extends Handler {

	private WeakReference<FragmentTabDrive> _fragment;
	
	public HandlerDriveFragment(FragmentTabDrive fragment){
		_fragment = new WeakReference<FragmentTabDrive>(fragment);
	}
	
	@Override
    public void handleMessage(Message msg) {
		FragmentTabDrive fragment = _fragment.get();
        // If the fragment has been collected, any pending message is dropped.
        if (fragment != null) {
        	switch (msg.what) {
        	case 1:
        		fragment.postData();
        		break;
        	}
        }
    }
}
