// Stand-in for Baidu location's BDLocation: a fix from Android's LocationManager with the
// address that android.location.Geocoder found for it (null fields where it found none).
package com.baidu.location;

import android.location.Address;
import android.location.LocationManager;

public class BDLocation {
	/** The result codes the app knows: 61 a GPS fix, 161 a network fix. */
	private static final int GPS_FIX = 61;
	private static final int NETWORK_FIX = 161;

	private final double latitude;
	private final double longitude;
	private final int locType;
	private final Address address;

	BDLocation(android.location.Location location, Address address) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		// Only these two success codes ever appear here, whereas Baidu's SDK also reports failure
		// location types, which this stub never produces.
		locType = LocationManager.GPS_PROVIDER.equals(location.getProvider())
				? GPS_FIX : NETWORK_FIX;
		this.address = address;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getLocType() {
		return locType;
	}

	public String getProvince() {
		return address == null ? null : address.getAdminArea();
	}

	public String getCity() {
		return address == null ? null : address.getLocality();
	}

	/** Baidu's own city number has no Android counterpart. */
	public String getCityCode() {
		return null;
	}

	public String getDistrict() {
		return address == null ? null : address.getSubLocality();
	}

	public String getStreet() {
		return address == null ? null : address.getThoroughfare();
	}

	public String getStreetNumber() {
		return address == null ? null : address.getSubThoroughfare();
	}

	public String getAddrStr() {
		return address == null || address.getMaxAddressLineIndex() < 0 ? null
				: address.getAddressLine(0);
	}
}
