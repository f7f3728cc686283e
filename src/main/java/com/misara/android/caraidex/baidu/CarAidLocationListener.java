/*
 * Forwards each non-null location fix from the Baidu location client to the notify set last,
 * dropping fixes while none is set.
 */
package com.misara.android.caraidex.baidu;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

public class CarAidLocationListener implements BDLocationListener  
{

	private CarAidLocationNotify _notify;
	@Override
	public void onReceiveLocation(BDLocation location) {
		if(location == null)
			return;
		if(_notify !=null)
			_notify.onPoiLocationNotify(location);
	}

	/**
	 * Replaces any earlier notify; null stops delivery.
	 */
	public void setNotify(CarAidLocationNotify notify)
	{
		_notify = notify;
	}
	public CarAidLocationNotify getNotify() {
		return _notify;
	}


	public interface CarAidLocationNotify{
		public void onPoiLocationNotify(BDLocation location);
		public void onLocationNotify(BDLocation location);
	}
}
