/*
 * Tests the location plugin through the page bridge. Fixes are pushed into Robolectric's
 * LocationManager shadow, and a shadow Geocoder answers one fixed city and province for any point.
 * Each plugin call goes through exec(), which idles the main looper and returns the last loaded
 * script, so a call that has not answered yet leaves an older URL there. The tests cover a fresh
 * then a cached fix, the timeout and no-provider cases, navigation with and without a map app, and
 * the age limit for last known fixes. The location client singleton is cleared after every test.
 */
package com.calbemex.library.baidulocation;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.calbemex.app.LabTest;
import com.calbemex.lab.LABWebView;
import com.calbemex.lab.jsinterface.GlobalJSObj;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 19: plugin location (fixes fed through Robolectric's LocationManager) and navi.
 */
@Config(shadows = LocationTest.HangzhouGeocoder.class)
public class LocationTest extends LabTest {

    /** The geocoder places every point in Hangzhou. */
    @Implements(Geocoder.class)
    public static class HangzhouGeocoder {
        /**
         * Ignores the coordinates and maxResults and returns one address, so every answer carries
         * the same city and province.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setLocality("杭州市");
            address.setAdminArea("浙江省");
            return Collections.singletonList(address);
        }
    }

    private LABWebView page;
    private GlobalJSObj global;
    /**
     * simulateLocation, setProviderEnabled and setLastKnownLocation on this shadow decide what the
     * plugin sees.
     */
    private ShadowLocationManager lm;

    @Before
    public void start() {
        page = rootWebView(startApp().get().getLABWindowManager().findShowingWindow());
        global = (GlobalJSObj) shadowOf(page).getJavascriptInterface("GlobalJSObj");
        lm = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    @After
    public void dropLocationClient() throws Exception {
        // The static instance field is reset by reflection so that the next getInstance call
        // builds a new client.
        Field instance = LocationClientManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * ageMillis back-dates the fix from now, so 35000 gives a fix 35 s old.
     */
    private static Location fix(String provider, double lat, double lon, long ageMillis) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis() - ageMillis);
        return location;
    }

    /** Calls the plugin as the page does; returns the script the page has got by then. */
    private String exec(String action, String callbackId, String args) {
        global.execPlugin("location", action, callbackId, args);
        // Runs whatever the plugin posted to the main looper, so an immediate answer is in place
        // before the URL is read.
        idle();
        return shadowOf(page).getLastLoadedUrl();
    }

    private static void assertTiananmen(String callbackId, String js) throws Exception {
        // Checks the success prefix with status 0, then parses the text between it and the closing
        // ,false); as the answer object.
        String prefix = "javascript:$.lab.pluginCallbackFromNative(\"" + callbackId + "\",true,0,";
        assertEquals(prefix, js.substring(0, prefix.length()));
        JSONObject answer = new JSONObject(js.substring(prefix.length(), js.lastIndexOf(",false);")));
        assertEquals("0", answer.getString("code"));
        JSONObject data = answer.getJSONObject("data");
        // BD-09 (39.915119, 116.403963) is GCJ-02 (39.90878, 116.39759).
        assertEquals(39.90878, data.getDouble("latitude"), 1e-5);
        assertEquals(116.39759, data.getDouble("longitude"), 1e-5);
        assertEquals("杭州市", data.getString("city"));
        assertEquals("浙江省", data.getString("province"));
    }

    @Test
    public void freshFixThenCachedFix() throws Exception {
        // There is no fix yet, so the call does not answer and the URL does not contain f1.
        assertFalse(exec("getLocation", "f1", "[]").contains("f1"));
        // A GPS fix of zero age answers the waiting call once the looper runs.
        lm.simulateLocation(fix(LocationManager.GPS_PROVIDER, 39.915119, 116.403963, 0));
        idle();
        assertTiananmen("f1", shadowOf(page).getLastLoadedUrl());
        // That fix is now the last known one: answered at once.
        assertTiananmen("f2", exec("getLocation", "f2", "[]"));
    }

    @Test
    public void timeoutOrFailure() {
        assertFalse(exec("getLocation", "t1", "[]").contains("t1"));
        // Ten seconds with no fix end the request with a code 1 answer, still sent as plugin
        // success with status 0.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        assertEquals("javascript:$.lab.pluginCallbackFromNative(\"t1\",true,0,{\"code\":\"1\",\"msg\":\"定位超时\",\"data\":null},false);",
                shadowOf(page).getLastLoadedUrl());

        // With the GPS and network providers both off, the call answers at once with code 1 and a
        // different message, without the wait.
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertEquals("javascript:$.lab.pluginCallbackFromNative(\"t2\",true,0,{\"code\":\"1\",\"msg\":\"定位失败\",\"data\":null},false);",
                exec("getLocation", "t2", "[]"));
    }

    @Test
    public void naviStartsMapAppOrSaysNoneInstalled() {
        // The args give the destination as the longitude and latitude fields of one object.
        String args = "[{\"destLongitude\":120.1,\"destLatitude\":30.2}]";
        // With no map app the plugin still answers OK and shows a toast.
        assertEquals("javascript:$.lab.pluginCallbackFromNative(\"n1\",true,0,\"OK\",false);", exec("navi", "n1", args));
        assertEquals("未安装导航程序", ShadowToast.getTextOfLatestToast());

        // Registers an activity that accepts VIEW intents with the geo scheme, so navi now has an
        // app to start.
        ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.Map");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("geo");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(maps);
        pm.addIntentFilterForActivity(maps, filter);
        exec("navi", "n2", args);
        // The geo URI puts latitude before longitude, both for the point and for the q query:
        // 30.2,120.1.
        assertEquals("geo:30.2,120.1?q=30.2,120.1",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void validFixRules() {
        LocationClientManager manager = LocationClientManager.getInstance();
        // A null location is not valid.
        assertFalse(LocationClientManager.isValidLocation(null));
        assertNull(manager.getValidLastKnownLocation(30)); // no fix: TypeNone
        // A network fix 35 s old is past the 30 s limit and gives null, while one 25 s old is
        // returned, typed as a network location.
        lm.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 30.2, 120.1, 35000));
        assertNull(manager.getValidLastKnownLocation(30));
        lm.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 30.2, 120.1, 25000));
        assertEquals(BDLocation.TypeNetWorkLocation, manager.getValidLastKnownLocation(30).getLocType());
    }
}
