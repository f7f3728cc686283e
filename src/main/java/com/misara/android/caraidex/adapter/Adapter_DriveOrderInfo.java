/*
 * Backs a two-page pager, with order info at position 0 and the preferential list at position 1.
 * Both fragments are created once when the adapter is built, so getItem and the getFragment
 * accessors always hand out the same instances.
 */
package com.misara.android.caraidex.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.misara.android.caraidex.activity.drive.FragmentDriveOrderInfo;
import com.misara.android.caraidex.activity.mycenter.FragmentPreferential;

import zenvetra.library.common.base.BaseFragment;

public class Adapter_DriveOrderInfo extends FragmentPagerAdapter {
	/**
	 * Created with the adapter, so the host can reach each page through getFragment0 and
	 * getFragment1 even before the pager asks for it.
	 */
	private FragmentDriveOrderInfo _orderInfoFragment=new FragmentDriveOrderInfo();
	private FragmentPreferential _preferentialFragment=new FragmentPreferential();

	public Adapter_DriveOrderInfo(FragmentManager fm) {
		super(fm);

		// Puts the preferential page into selection mode before the pager first shows it.
		_preferentialFragment.setSelectType(true);
	}

	public FragmentPreferential getFragment1() {
		return _preferentialFragment;
	}

	public FragmentDriveOrderInfo getFragment0() {
		return _orderInfoFragment;
	}

	 @Override
	public Fragment getItem(int pos) {
		BaseFragment fragment = null;
		// getCount is 2, so the pager only asks for positions 0 and 1; any other position would
		// return null.
		switch (pos) {
		case 0:
			fragment = _orderInfoFragment;
			break;
		case 1:
			fragment = _preferentialFragment;
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return 2;
	}
}
