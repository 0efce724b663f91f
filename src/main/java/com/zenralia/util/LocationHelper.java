/*
 * Obtains one location fix at a time for a changing set of listeners and records it in
 * AppPreferences. addListener may start requestFix, which uses a last known fix from GPS or
 * network if there is one. Otherwise it requests updates from the enabled providers with a 20 s
 * timeout. Whichever comes first of fix, timeout or error runs deliver, which stops the request,
 * stores the fix and hands it once to every waiting listener. The locating flag keeps a second
 * request from starting and a late fix from being delivered twice.
 */
package com.zenralia.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;

import java.util.ArrayList;
import java.util.List;

/**
 * One-shot location fixes from the platform LocationManager, handed to the listeners as
 * AMapLocation (null when no fix could be had). Each good fix is stored in AppPreferences
 * (latitude, longitude and the area named by the geocoder).
 */
public class LocationHelper implements LocationListener {

	/** A fix that has not come within this time counts as failed. */
	static final long TIMEOUT = 20000;

	private static LocationHelper instance;

	private final Context context;
	private final LocationManager manager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();
	private boolean locating;

	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			deliver(null);
		}
	};

	private LocationHelper(Context context) {
		this.context = context.getApplicationContext();
		manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static synchronized LocationHelper getInstance(Context context) {
		// The instance is rebuilt when a call brings a different application context.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new LocationHelper(context);
		}
		return instance;
	}

	/**
	 * Adds the listener (once) for the next fix; with start, a request starts now. Listeners are
	 * dropped after the fix they receive.
	 */
	public void addListener(AMapLocationListener listener, boolean start) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
		// Without start, the listener waits for a fix that some other call requests.
		if (start && !locating) {
			requestFix();
		}
	}

	private void requestFix() {
		locating = true;
		try {
			List<String> providers = new ArrayList<String>();
			// GPS comes before network, so a cached GPS fix wins when both providers have one.
			for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
				if (manager.isProviderEnabled(provider)) {
					providers.add(provider);
				}
			}
			for (String provider : providers) {
				Location last = manager.getLastKnownLocation(provider);
				if (last != null) {
					final Location fix = last;
					// The cached fix is posted rather than delivered at once, so listeners hear of
					// it after addListener has returned; no timeout is set on this path.
					handler.post(new Runnable() {
						@Override
						public void run() {
							onLocationChanged(fix);
						}
					});
					return;
				}
			}
			for (String provider : providers) {
				manager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
			}
			// With no provider enabled the timeout runs at once, so listeners receive null
			// straight away.
			handler.postDelayed(timeout, providers.isEmpty() ? 0 : TIMEOUT);
		} catch (SecurityException e) {
			// Without location permission the calls throw, and listeners then receive null.
			handler.post(timeout);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// Updates that arrive after a delivery or a stop are ignored.
		if (locating) {
			deliver(toAMapLocation(location));
		}
	}

	private AMapLocation toAMapLocation(Location location) {
		AMapLocation fix = new AMapLocation(location);
		if (Geocoder.isPresent()) {
			try {
				List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(),
						location.getLongitude(), 1);
				if (found != null && !found.isEmpty()) {
					fix.setCity(found.get(0).getLocality());
					fix.setDistrict(found.get(0).getSubLocality());
				}
			} catch (Exception e) {
				// No area for this fix; the coordinates still count.
			}
		}
		return fix;
	}

	private void deliver(AMapLocation fix) {
		stopRequest();
		if (fix != null) {
			AppPreferences.setLatitude(fix.getLatitude());
			AppPreferences.setLongitude(fix.getLongitude());
			// City and district are joined with no separator; when both are missing, the stored
			// area is left as it was.
			String area = (fix.getCity() == null ? "" : fix.getCity())
					+ (fix.getDistrict() == null ? "" : fix.getDistrict());
			if (!TextUtils.isEmpty(area)) {
				AppPreferences.setArea(area);
			}
		}
		// Listeners are copied and the list cleared before the callbacks, so a listener may add
		// itself again for the next fix. The request has already stopped by then, so adding with
		// start begins a new one.
		List<AMapLocationListener> receivers = new ArrayList<AMapLocationListener>(listeners);
		listeners.clear();
		for (AMapLocationListener listener : receivers) {
			listener.onLocationChanged(fix);
		}
	}

	private void stopRequest() {
		locating = false;
		handler.removeCallbacks(timeout);
		manager.removeUpdates(this);
	}

	/** Stops any request and forgets the listeners. */
	public void stopLocating() {
		stopRequest();
		listeners.clear();
	}

	/** The distance between two points as display text, for example "850m" or "1.2km". */
	public static String formatDistance(double lat1, double lon1, double lat2, double lon2) {
		float[] meters = new float[1];
		Location.distanceBetween(lat1, lon1, lat2, lon2, meters);
		return AppUtils.formatDistanceShort(meters[0]);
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
}
