package com.misara.android.caraidex.activity.tabitem;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class HandlerDriveFragment extends Handler {

	/**
	 * The weak reference keeps queued messages from holding the fragment alive; messages that
	 * arrive after it is collected are dropped.
	 */
	private WeakReference<FragmentTabDrive> _activity;
	
	public HandlerDriveFragment(FragmentTabDrive activity){
		_activity = new WeakReference<FragmentTabDrive>(activity);
	}
	
	@Override
    public void handleMessage(Message msg) {
		FragmentTabDrive activity = _activity.get();
        if (activity != null) {
        	switch (msg.what) {
        	// Only what == 1 is handled; other codes are ignored.
        	case 1:
        		activity.postData();
        		break;
        	}
        }
    }
}
