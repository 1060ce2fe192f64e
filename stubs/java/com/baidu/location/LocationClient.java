// Stand-in for Baidu location's LocationClient: hands on to Android's LocationManager (the
// network provider, and GPS when the option opens it) and Geocoder for the address. Listeners
// get each fix on the main thread. Coordinates are the provider's own (WGS84), not Baidu's.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final LocationManager manager;
	private final Geocoder geocoder;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final LocationListener updates = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		geocoder = new Geocoder(context);
	}

	public void registerLocationListener(BDLocationListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		for (String provider : providers()) {
			try {
				// A provider that fails is skipped silently, so with no usable provider the
				// listeners hear nothing; Baidu's client instead calls back with an error location
				// type.
				manager.requestLocationUpdates(provider, option.scanSpan, 0, updates,
						Looper.getMainLooper());
			} catch (RuntimeException e) {
				// the provider is absent or not permitted on this device
			}
		}
	}

	public void stop() {
		started = false;
		manager.removeUpdates(updates);
	}

	public boolean isStarted() {
		return started;
	}

	/** Delivers the newest last known fix at once, if there is one. */
	public void requestLocation() {
		Location best = null;
		for (String provider : providers()) {
			try {
				Location l = manager.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			} catch (RuntimeException e) {
				// the provider is absent or not permitted on this device
			}
		}
		// With no last known fix nothing is delivered, whereas Baidu's client goes on to ask for a
		// fresh fix.
		if (best != null) {
			deliver(best);
		}
	}

	private List<String> providers() {
		List<String> providers = new ArrayList<String>();
		providers.add(LocationManager.NETWORK_PROVIDER);
		if (option.openGps) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		return providers;
	}

	/** Looks the address up off the main thread (Geocoder may go to the network). */
	private void deliver(final Location location) {
		new Thread() {
			@Override
			public void run() {
				Address address = null;
				if (option.withAddress && Geocoder.isPresent()) {
					try {
						List<Address> found = geocoder.getFromLocation(
								location.getLatitude(), location.getLongitude(), 1);
						if (found != null && !found.isEmpty()) {
							address = found.get(0);
						}
					} catch (Exception e) {
						// no address: the fix goes out without it
					}
				}
				final BDLocation bdLocation = new BDLocation(location, address);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						List<BDLocationListener> copy;
						synchronized (listeners) {
							copy = new ArrayList<BDLocationListener>(listeners);
						}
						for (BDLocationListener l : copy) {
							l.onReceiveLocation(bdLocation);
						}
					}
				});
			}
		}.start();
	}
}
