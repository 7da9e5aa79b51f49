package hu.jalmetra.EContentViewer.Util;

import android.location.Location;

/**
 * Holder of the device's last known location (null until a fix was had), read by the lists that
 * show distances.
 */
public class MyLocation {

    public static Location myLocation;
}
