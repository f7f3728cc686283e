// Stand-in for the Baidu location SDK's LocationClient: reports Android's last known fix, with the
// address from Android's Geocoder, to the listeners on the main thread after start() and then at
// every scan span until stop(). No fix, no callback.
package com.baidu.location;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable scan = new Runnable() {
		public void run() {
			// The next scan is queued before the listeners run, so stop() inside a callback cancels it.
			handler.removeCallbacks(this);
			if (!started) return;
			if (option.scanSpan > 0) handler.postDelayed(this, option.scanSpan);
			BDLocation loc = locate();
			if (loc == null) return;
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
				l.onReceiveLocation(loc);
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/** A second start() while started does nothing. */
	public void start() {
		if (started) return;
		started = true;
		handler.post(scan);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
	}

	private BDLocation locate() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		String[] providers = option.priority == LocationClientOption.NetWorkFirst
				? new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }
				: new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		Location fix = null;
		for (int i = 0; fix == null && i < providers.length; i++) {
			try {
				fix = lm.getLastKnownLocation(providers[i]);
			} catch (RuntimeException e) { // no such provider, or no permission
			}
		}
		if (fix == null) return null;
		Address a = null;
		try {
			List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			if (found != null && !found.isEmpty()) a = found.get(0);
		} catch (IOException e) { // no address for this fix
		}
		return new BDLocation(fix.getLatitude(), fix.getLongitude(), fix.getAccuracy(),
				LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? 61 : 161,
				a == null ? null : a.getAdminArea(), a == null ? null : a.getLocality(),
				a == null ? null : a.getSubLocality(), a == null ? null : a.getAddressLine(0));
	}
}
