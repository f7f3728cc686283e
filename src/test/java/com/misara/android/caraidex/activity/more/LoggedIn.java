package com.misara.android.caraidex.activity.more;

import android.app.Activity;
import android.view.View;

import com.misara.android.caraidex.activity.AccountSteps;
import com.misara.android.caraidex.activity.ActivityMain;

import host.Phone;

/** Steps of the 更多 tests: the seed user on one of the main screen's tabs, taps on GuideButtons, followed screens. */
class LoggedIn {

	static ActivityMain onTab(int tab) {
		ActivityMain main = AccountSteps.loggedIn(AccountSteps.LAT, AccountSteps.LON, AccountSteps.PHONE).get();
		AccountSteps.tab(main, tab);
		return main;
	}

	/** A tap on a GuideButton lands on its inner item. */
	static void tap(View guideButton) {
		AccountSteps.tap(guideButton.findViewById(zenvetra.library.common.R.id.btnguide_layout_item));
	}

	/** The activity that from started, after its screen has settled. */
	static Activity follow(Activity from) {
		Activity next = Phone.follow(from);
		Phone.run(300);
		return next;
	}
}
