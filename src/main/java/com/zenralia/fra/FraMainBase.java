/*
 * Provides shared behaviour for the main-screen tab fragments: it keeps the hosting ActMain, takes
 * view clicks as a listener and reports page start and end to Umeng and AVAnalytics on resume and
 * pause. It also listens for AMap location updates once a subclass calls initLocation, and stores
 * the latest fix together with an AVGeoPoint built from it.
 */
package com.zenralia.fra;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVGeoPoint;
import com.zenralia.act.ActMain;
import com.zenralia.listener.IntPairCallback;
import com.zenralia.util.AppPreferences;
import com.zenralia.util.LocationHelper;
import com.umeng.analytics.MobclickAgent;

public class FraMainBase extends Fragment implements View.OnClickListener, AMapLocationListener {
    protected IntPairCallback callback;
    protected ActMain activity;
    protected LocationHelper locator;
    protected AMapLocation location;
    protected AVGeoPoint geoPoint;
    
    /**
     * Registers this fragment with the shared LocationHelper; fixes arrive in onLocationChanged.
     */
    protected void initLocation() {
        locator = LocationHelper.getInstance(activity);
        locator.addListener(this, true);
    }
    
    /**
     * Code 206 logs out and calls onSessionExpired, which does nothing unless a subclass overrides
     * it; every other code is ignored.
     */
    protected void handleError(AVException e) {
        switch (e.getCode()) {
        case 206:
            AppPreferences.logout();
            onSessionExpired();
            break;
        default:
            break;
        }
    }
    
    protected void onSessionExpired() {
        
    }
    
    public void setCallback(IntPairCallback commonCallback) {
        this.callback = commonCallback;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an ActMain, or the cast throws ClassCastException.
        this.activity = (ActMain)activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {}

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, so subclasses see the current host.
        activity = (ActMain)getActivity();
        MobclickAgent.onPageStart("MainScreen");
        AVAnalytics.onFragmentStart("MainScreen");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
        AVAnalytics.onFragmentEnd("MainScreen");
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A null fix is stored as well, but geoPoint then keeps its previous value.
        location = aMapLocation;
        if (location != null) {
            geoPoint = new AVGeoPoint(location.getLatitude(), location.getLongitude());
        }
    }

    @Override
    public void onLocationChanged(Location location) {}

    @Override
    public void onProviderDisabled(String provider) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

}
