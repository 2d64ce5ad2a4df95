/*
 * startLocation asks LocationManager for one fix from an enabled provider. The fix arrives on the
 * main thread in saveLocation, which stores the coordinates at once and then reverse-geocodes on a
 * worker thread to fill the address keys. Each key is written separately, so a failed lookup still
 * updates location while the address keys keep their older values.
 */
package com.obdalin.mall.utils;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

/**
 * Takes one location fix and stores it for the web pages (WebActivity.getLocationInfo) in
 * SharedPreferencesUtil: location ("longitude,latitude"), and from the Geocoder province
 * (admin area), city (locality), country (the county/district, sub-locality) and address
 * (first address line).
 */
public class LocationUtil {

    private Context mContext;

    private LocationUtil(Context context) {
        // Only the application context is kept, so an activity passed in is not held by the
        // pending location request.
        mContext = context.getApplicationContext();
    }

    public static LocationUtil getInstance(Context context) {
        return new LocationUtil(context);
    }

    public void startLocation() {
        try {
            LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            // An empty Criteria with enabledOnly true returns some enabled provider, or null when
            // every provider is off.
            String provider = locationManager.getBestProvider(new Criteria(), true);
            if (provider == null) {
                return;
            }
            // Only one update is requested and it is delivered on the main looper, so no listener
            // has to be removed later.
            locationManager.requestSingleUpdate(provider, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    saveLocation(location);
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
            }, Looper.getMainLooper());
        } catch (Exception e) {
            // No location permission yet: nothing is stored.
            e.printStackTrace();
        }
    }

    private void saveLocation(final Location location) {
        final SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(mContext);
        // Longitude comes first: 121.47 and 31.23 are stored as "121.47,31.23".
        sp.putString("location", location.getLongitude() + "," + location.getLatitude());
        // The Geocoder blocks, so the address is looked up off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // At most one result is asked for. Latitude precedes longitude in this call,
                    // the reverse of the stored string.
                    List<Address> addresses = new Geocoder(mContext, Locale.getDefault())
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    // An empty result leaves province, city, country and address as they were.
                    if (addresses == null || addresses.isEmpty()) {
                        return;
                    }
                    Address address = addresses.get(0);
                    sp.putString("province", address.getAdminArea());
                    sp.putString("city", address.getLocality());
                    sp.putString("country", address.getSubLocality());
                    sp.putString("address", address.getAddressLine(0));
                } catch (Exception e) {
                    // Geocoder errors, such as having no network, are only printed, and the
                    // coordinates are already stored by then.
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
