// Stand-in for AMap's AMapLocation (location service): a Location with province, city and district from Android's Geocoder.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;

import java.io.IOException;
import java.util.List;

public class AMapLocation extends Location {
    private String province;
    private String city;
    private String district;
    private static Geocoder geocoder;

    /** One Geocoder for every fix, so that a run or a test can give it its addresses. */
    public static Geocoder geocoder(Context context) {
        if (geocoder == null) {
            geocoder = new Geocoder(context.getApplicationContext());
        }
        return geocoder;
    }

    /**
     * Province, city and district stay null when the Geocoder finds nothing or throws, whereas the
     * public class fills them from the location service's reply.
     */
    public AMapLocation(Context context, Location location) {
        super(location);
        try {
            List<Address> found = geocoder(context).getFromLocation(getLatitude(), getLongitude(), 1);
            if (found != null && !found.isEmpty()) {
                Address address = found.get(0);
                province = address.getAdminArea();
                city = address.getLocality() != null ? address.getLocality() : address.getSubAdminArea();
                district = address.getSubLocality();
            }
        } catch (IOException e) {
            Log.w("AMapLocation", "geocoding failed", e);
        }
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
