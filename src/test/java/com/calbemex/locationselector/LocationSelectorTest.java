/*
 * Drives the location selector plugin from the page's script bridge under Robolectric, with the
 * Geocoder shadowed so that every lookup returns fixed places. openSelector starts the app, calls
 * the plugin's open with a callback id, and returns the view of the selector window it shows. Each
 * test then acts on that view and reads the script last loaded into the root page, which is how
 * the plugin answers. The shadow location manager feeds fixes, and the map's centre and marker are
 * read back to see what each fix moved. After an answer the window is popped and the root window
 * shows again.
 */
package com.calbemex.locationselector;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.calbemex.app.LabTest;
import com.calbemex.app.MainActivity;
import com.calbemex.lab.LABWebView;
import com.calbemex.lab.Window;
import com.calbemex.lab.WindowManager;
import com.calbemex.lab.jsinterface.GlobalJSObj;
import com.calbemex.locationselector.lab.LocationSelectorWindow;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 20: plugin locationSelector and its window (LocationSelectorWindow, LocationSelectorFragment).
 */
@Config(shadows = LocationSelectorTest.PlacesGeocoder.class)
public class LocationSelectorTest extends LabTest {

    /** Around any point: a place 0.01° north and one 0.001° north; a name search finds 西湖. */
    @Implements(Geocoder.class)
    public static class PlacesGeocoder {
        /**
         * Each name search sets this and nothing resets it, so it holds the latest query.
         */
        static String lastQuery;

        /**
         * The blocking lookup finds nothing; only the listener forms below return places.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return new ArrayList<Address>();
        }

        @Implementation
        protected void getFromLocation(double latitude, double longitude, int maxResults, Geocoder.GeocodeListener listener) {
            // The listener gets far before near, yet the tests find near at position 0 of the
            // suggestion list.
            listener.onGeocode(Arrays.asList(place("far", latitude + 0.01, longitude), place("near", latitude + 0.001, longitude)));
        }

        @Implementation
        protected void getFromLocationName(String name, int maxResults, Geocoder.GeocodeListener listener) {
            lastQuery = name;
            listener.onGeocode(Collections.singletonList(place("西湖", 30.25, 120.14)));
        }

        /**
         * Each place's first address line is its name plus a fixed suffix, and the chosen place's
         * address field must echo that line.
         */
        private static Address place(String name, double latitude, double longitude) {
            Address address = new Address(Locale.CHINA);
            address.setFeatureName(name);
            address.setAddressLine(0, name + "路1号");
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            return address;
        }
    }

    private LABWebView page;
    private WindowManager wm;

    /** Starts the app and opens the selector as the page does; returns the selector's view. */
    private View openSelector(String callbackId) {
        MainActivity activity = startApp().get();
        wm = activity.getLABWindowManager();
        page = rootWebView(wm.findShowingWindow());
        GlobalJSObj global = (GlobalJSObj) shadowOf(page).getJavascriptInterface("GlobalJSObj");
        // The plugin gets an empty JSON array as its arguments, and idling lets the window be
        // pushed before it is looked up.
        global.execPlugin("locationSelector", "open", callbackId, "[]");
        idle();
        Window window = wm.findShowingWindow();
        assertTrue(window instanceof LocationSelectorWindow);
        assertEquals("LAB_LocationSelector", window.getWindowId());
        return window.getView();
    }

    private static PoiInfo item(View selector, int listId, int position) {
        // Reads the adapter's item rather than a row view, so positions count from the adapter's
        // first item.
        return (PoiInfo) ((ListView) selector.findViewById(listId)).getAdapter().getItem(position);
    }

    /** A GPS fix (lat, lon) made ageMillis ago. */
    private static Location fix(double lat, double lon, long ageMillis) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // Both clocks are set back by the same age: wall time in milliseconds and elapsed realtime
        // in nanoseconds. An age of 25000 ms is therefore 25,000,000,000 ns behind on the second
        // clock.
        location.setTime(System.currentTimeMillis() - ageMillis);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() - ageMillis * 1000000);
        return location;
    }

    private static void assertCentre(BaiduMap map, double lat, double lon) {
        // Compares the map status target, which is the centre, not the location marker.
        assertEquals(lat, map.getMapStatus().target.latitude, 1e-9);
        assertEquals(lon, map.getMapStatus().target.longitude, 1e-9);
    }

    @Test
    public void choosingPlaceAnswersPageAndPopsWindow() throws Exception {
        View selector = openSelector("p1");
        // No fix yet: three seconds after the map loads, suggestions for the default centre.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        idle();
        // Near comes first even though the shadow geocoder listed far first.
        assertEquals("near", item(selector, R.id.lv_location_suggestion, 0).name);
        // The shadow adds 0.001° to the latitude it is asked about, so this pins the
        // default-centre lookup at 30.280059, just as a fix at 30.29 later yields 30.291.
        assertEquals(30.281059, item(selector, R.id.lv_location_suggestion, 0).location.latitude, 1e-9);
        assertEquals("far", item(selector, R.id.lv_location_suggestion, 1).name);

        ((SearchView) selector.findViewById(R.id.sv_location)).setQuery("西湖", false);
        idle();
        // The typed text reaches the geocoder with a city name and a space in front of it.
        assertEquals("杭州 西湖", PlacesGeocoder.lastQuery);
        // Name results appear in the search overlay, which becomes visible.
        assertEquals(View.VISIBLE, selector.findViewById(R.id.fl_search_content).getVisibility());

        ListView results = (ListView) selector.findViewById(R.id.lv_search_content);
        // performItemClick needs a row view, so one is built from the adapter for position 0.
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        // A chosen place answers with success true and status 0, and the place JSON follows.
        String prefix = "javascript:$.lab.pluginCallbackFromNative(\"p1\",true,0,";
        String js = shadowOf(page).getLastLoadedUrl();
        assertEquals(prefix, js.substring(0, prefix.length()));
        // The JSON is cut at the last ",false);", so commas inside it do not end it early.
        JSONObject place = new JSONObject(js.substring(prefix.length(), js.lastIndexOf(",false);")));
        assertEquals("西湖", place.getString("name"));
        assertEquals("西湖路1号", place.getString("address"));
        // BD-09 (30.25, 120.14) is GCJ-02 (30.243725, 120.133565).
        assertEquals(30.243725, place.getDouble("latitude"), 1e-6);
        assertEquals(120.133565, place.getDouble("longitude"), 1e-6);
        // The window is popped after the answer, so the main looper must run before the root shows
        // again.
        idle();
        assertEquals("root", wm.findShowingWindow().getWindowId());
    }

    @Test
    public void cancelAnswersPageAndPopsWindow() {
        View selector = openSelector("p3");
        Toolbar toolbar = (Toolbar) selector.findViewById(R.id.tb_location_selector);
        // Every ImageButton child of the toolbar is clicked; the navigation button among them is
        // the one that cancels.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        // Cancelling answers with success false, status 2 and a message string.
        assertEquals("javascript:$.lab.pluginCallbackFromNative(\"p3\",false,2,\"取消选择\",false);",
                shadowOf(page).getLastLoadedUrl());
        idle();
        assertEquals("root", wm.findShowingWindow().getWindowId());
    }

    @Test
    public void fixesAndLocateButtonMoveTheMap() {
        View selector = openSelector("p2");
        BaiduMap map = ((MapView) selector.findViewById(R.id.mv_location_preview)).getMap();
        // Fixes are fed through the shadow of the application's location service.
        ShadowLocationManager lm = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));

        lm.simulateLocation(fix(30.29, 120.17, 0));
        idle();
        assertCentre(map, 30.29, 120.17); // the first fix centres the map, suggestions follow
        // The suggestions follow the fix: 30.29 plus the shadow's 0.001 gives 30.291 for the near
        // place.
        assertEquals(30.291, item(selector, R.id.lv_location_suggestion, 0).location.latitude, 1e-9);

        map.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(30.0, 120.0))); // the user pans
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS); // fixes come each second
        lm.simulateLocation(fix(30.3, 120.2, 0));
        idle();
        assertCentre(map, 30.0, 120.0); // later fixes move only the marker
        // The marker follows the new fix even though the centre stays where the user panned it.
        assertEquals(30.3, map.getLocationData().latitude, 1e-9);

        View locate = selector.findViewById(R.id.iv_location_locate);
        locate.performClick(); // last fix under 20 s old: back to it
        assertCentre(map, 30.3, 120.2);

        // A 25000 ms age is over the 20 s limit, so the locate click cannot use this fix.
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(31.0, 121.0, 25000));
        locate.performClick(); // too old: waits for a fresh fix and centres on it
        // Nothing moves until a fresh fix arrives.
        assertCentre(map, 30.3, 120.2);
        lm.simulateLocation(fix(30.4, 120.3, 0));
        idle();
        assertCentre(map, 30.4, 120.3);

        // no provider on: the fix fails, and neither the centre nor the marker moves
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(31.0, 121.0, 25000));
        // The last known fix is stale, and no enabled provider can deliver a new one.
        locate.performClick();
        idle();
        assertCentre(map, 30.4, 120.3);
        // The marker keeps the last good fix.
        assertEquals(30.4, map.getLocationData().latitude, 1e-9);
    }
}
