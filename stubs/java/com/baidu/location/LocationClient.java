// Stand-in for the Baidu location SDK's LocationClient (com.baidu.location): the location device.
// There is no GPS or network positioning here. The fix comes from the system property
// "baidu.location.fix" = "lat,lng[,city[,address]]" (bd09ll); "none" or "" means the device gets
// no fix. Unset, the device stands at DEFAULT_FIX, by the places of the search stand-in.
// Each start() or requestLocation() answers once, later, on the main thread, as the SDK does.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    public static final String FIX_PROPERTY = "baidu.location.fix";
    public static final String DEFAULT_FIX = "31.3577,121.5902,上海市,上海市浦东新区港城路88号";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    /**
     * The context is ignored; the SDK's LocationClient uses it to reach its location service.
     */
    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (!started) {
            started = true;
            locate();
        }
    }

    public void stop() {
        started = false;
    }

    /**
     * Only 0 and 1 are returned here. The SDK's requestLocation also has codes for a missing
     * listener and for requests made too close together, neither of which is checked.
     */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        locate();
        return 0;
    }

    private void locate() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = readFix();
                for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                    l.onReceiveLocation(location);
                }
            }
        });
    }

    private BDLocation readFix() {
        BDLocation location = new BDLocation();
        String fix = System.getProperty(FIX_PROPERTY, DEFAULT_FIX).trim();
        String[] parts = fix.split(",", 4);
        try {
            if (parts.length < 2) {
                throw new NumberFormatException(fix);
            }
            location.setLatitude(Double.parseDouble(parts[0].trim()));
            location.setLongitude(Double.parseDouble(parts[1].trim()));
        } catch (NumberFormatException e) {
            location.setLocType(BDLocation.TypeCriteriaException);
            return location;
        }
        location.setLocType(option.openGps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
        if (option.isNeedAddress) {
            location.setCity(parts.length > 2 ? parts[2].trim() : null);
            location.setAddrStr(parts.length > 3 ? parts[3].trim() : null);
        }
        return location;
    }
}
