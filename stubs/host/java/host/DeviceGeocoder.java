// Stand-in for the phone's geocoder (Android's Geocoder needs a network service that the host lacks):
// an address is the nearest place of the search stand-in's place list.
package host;

import android.location.Address;
import android.location.Geocoder;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Place;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class DeviceGeocoder {

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		List<Address> result = new ArrayList<Address>();
		Place place = Place.nearest(new LatLng(latitude, longitude));
		if (place != null && maxResults > 0) {
			Address address = new Address(Locale.CHINA);
			address.setAdminArea(place.city);
			address.setLocality(place.city);
			address.setSubLocality(place.district);
			address.setAddressLine(0, place.address);
			address.setFeatureName(place.name);
			address.setLatitude(latitude);
			address.setLongitude(longitude);
			result.add(address);
		}
		return result;
	}
}
