/*
 * Lets the user pick a place on a Baidu map and hands the chosen PoiInfo to an
 * OnLocationSelectListener. The location client is started in onCreate. Its fixes set the current
 * city and, once the map has loaded, centre the map. Each finished map move reverse-geocodes the
 * new centre and fills the suggestion list, nearest first, while typing in the search view runs a
 * city POI search whose results fill an overlay list. selectMode decides whether tapping a
 * suggestion selects it at once or only recentres the map, with a toolbar "选择" item confirming the
 * checked row. Shared flags (isMapLoaded, locMark, mapStateChangedByDrag,
 * isSuggestionPoiRequested) coordinate these asynchronous callbacks.
 */
package com.calbemex.locationselector;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.calbemex.library.baidulocation.LocationClientManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LocationSelectorFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "LocationSelectorFrag";

    /**
     * Zoom applied when the map jumps to a fix or to the start point; plain recentres through
     * moveToCenter keep the current zoom.
     */
    private static final float LOCATION_ZOOM_LEVEL = 15.0f;

    /**
     * With SELECT_MODE1 a suggestion tap only recentres the map and the toolbar item confirms; in
     * the other modes a suggestion tap selects at once. Search result taps select only in
     * SELECT_MODE3 and otherwise recentre.
     */
    private static final int SELECT_MODE1 = 0;
    private static final int SELECT_MODE2 = 1;
    private static final int SELECT_MODE3 = 2;

    private MyFrameLayout locationSelectorContent;
    private Toolbar toolbar;
    private SearchView searchView;
    private View searchContentArea;
    private ListView lvSearchContent;
    private PoiListAdapter searchContentAdapter;
    private ListView lvSuggestion;
    private ProgressBar pbSuggestionLoading;
    private PoiListAdapter suggestionListAdapter;
    private MapView mapView;
    private BaiduMap map;

    private LocationClient locationClient;
    private GeoCoder geoSearch;
    private String city;
    /**
     * When true, the next valid fix received after the map has loaded recentres the map; it is
     * cleared after one use, so later fixes move only the my-location marker.
     */
    private boolean locMark;
    private PoiSearch poiSearch;

    private OnLocationSelectListener mSelectListener;

    /**
     * Set by the map-loaded callback and cleared in onDestroyView; guards map updates made from
     * asynchronous callbacks and chooses between animated and instant moves.
     */
    private boolean isMapLoaded;
    /**
     * Set on the first reverse-geocode request and not cleared in this class, so the three-second
     * fallback request after map load fires at most once, and only if nothing else asked first.
     */
    private boolean isSuggestionPoiRequested;
    private int selectMode = SELECT_MODE3;
    /**
     * Cleared just before a programmatic recentre so that the resulting status-change finish does
     * not start a new suggestion lookup; onMapStatusChangeFinish sets it back to true every time.
     */
    private boolean mapStateChangedByDrag = true;
    /**
     * Bound to the thread that constructs the fragment, so the delayed suggestion request runs
     * there.
     */
    private Handler handler = new Handler();

    /**
     * The listener is kept only in a field, not in the arguments bundle, so a fragment recreated
     * by the system has none until setListener is called.
     */
    public static LocationSelectorFragment newInstance(OnLocationSelectListener listener) {
        LocationSelectorFragment fragment = new LocationSelectorFragment();
        fragment.mSelectListener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Location and geocoding start before any view exists; their callbacks check isMapLoaded
        // before touching the map.
        initLocation();
        initGeoSearch();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_location_selector, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initToolBar(view);

        locationSelectorContent = (MyFrameLayout) view.findViewById(R.id.fl_location_selector_content);
        // Any touch-down inside the content clears focus from the search view, which hides the
        // soft keyboard.
        locationSelectorContent.setOnDispatchTouchEventListener(
                new MyFrameLayout.OnDispatchTouchEventListener() {
                    @Override
                    public void OnDispatchTouchEvent(MotionEvent ev) {
                        if (ev.getAction() == MotionEvent.ACTION_DOWN) { // 隐藏软键盘
                            searchView.clearFocus();
                        }
                    }
                });

        searchView = (SearchView) view.findViewById(R.id.sv_location);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (!TextUtils.isEmpty(query)) {
                    searchPoi(query);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (TextUtils.isEmpty(newText)) { // 输入框为空时隐藏搜索结果
                    if (searchContentArea.getVisibility() == View.VISIBLE) {
                        hideSearchContent();
                    }
                } else {
                    // Each change that leaves text starts a new city search; results arrive in
                    // refreshSearchContent.
                    searchPoi(newText);
                }
                return true;
            }
        });
        // The SearchView's inner text field is looked up by id so that tapping it can reopen
        // earlier results; if it is not found, no reopen listener is installed.
        View v = searchView.findViewById(R.id.search_src_text);
        if (v != null) {
            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // 点击搜索框且搜索框不为空且列表中有值时显示搜索内容
                        if (searchContentArea.getVisibility() != View.VISIBLE &&
                                !TextUtils.isEmpty(searchView.getQuery()) &&
                                !searchContentAdapter.isEmpty()) {
                            showSearchContent();
                        }
                    }
                    // Returning false leaves the touch to the text field, so it still takes focus
                    // and places the cursor.
                    return false;
                }
            });
        }

        lvSuggestion = (ListView) view.findViewById(R.id.lv_location_suggestion);
        // The suggestion row layout differs only in SELECT_MODE1, where rows are checked rather
        // than selected on tap.
        if (selectMode == SELECT_MODE1) {
            suggestionListAdapter = new PoiListAdapter(getActivity(), R.layout.suggestion_poi_list_item);
        } else {
            suggestionListAdapter = new PoiListAdapter(getActivity(), R.layout.poi_list_item);
        }
        lvSuggestion.setAdapter(suggestionListAdapter);
        pbSuggestionLoading = (ProgressBar) view.findViewById(R.id.pb_suggestion_loading);

        searchContentArea = view.findViewById(R.id.fl_search_content);
        lvSearchContent = (ListView) view.findViewById(R.id.lv_search_content);
        searchContentAdapter = new PoiListAdapter(getActivity(), R.layout.poi_list_item);
        lvSearchContent.setAdapter(searchContentAdapter);

        mapView = (MapView) view.findViewById(R.id.mv_location_preview);
        view.findViewById(R.id.iv_location_locate).setOnClickListener(this);

        if (selectMode == SELECT_MODE1) {
            // Single choice lets refreshSuggestingList check the nearest row and lets the toolbar
            // item read the checked position.
            lvSuggestion.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
        lvSuggestion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PoiInfo poiInfo = suggestionListAdapter.getItem(position);
                if (selectMode == SELECT_MODE1) {
                    // Clearing the flag stops the recentre from reloading the suggestions, so the
                    // list and its checked row stay as they are.
                    mapStateChangedByDrag = false;
                    moveToCenter(poiInfo.location);
                } else {
                    callOnSelect(poiInfo);
                }
            }
        });

        lvSearchContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PoiInfo poiInfo = searchContentAdapter.getItem(position);
                if (selectMode == SELECT_MODE3) {
                    callOnSelect(poiInfo);
                } else {
                    // Outside SELECT_MODE3 a search hit only recentres the map;
                    // mapStateChangedByDrag stays true, so the move refreshes the suggestions
                    // around the hit.
                    hideSearchContent();
                    moveToCenter(poiInfo.location);
                }
            }
        });

        // Must run after mapView is found above, since it takes the map from it.
        initBaiduMap();
    }

    @Override
    public void onResume() {
        // MapView needs the host's lifecycle calls forwarded to it.
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapView.onDestroy();
        // Cleared so callbacks still pending (location fixes, the delayed suggestion request)
        // leave the destroyed map alone.
        isMapLoaded = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The client was started in onCreate, so it is stopped here rather than in onDestroyView
        // and keeps running while the view is recreated.
        locationClient.stop();
        locationClient.unRegisterLocationListener(locationListener);
        geoSearch.destroy();
        // poiSearch is created only on the first search, so it may be null here.
        if (poiSearch != null) {
            poiSearch.destroy();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the listener so no callback reaches a detached host; setListener must be called
        // again after reattaching.
        mSelectListener = null;
    }

    public void setListener(OnLocationSelectListener listener) {
        mSelectListener = listener;
    }

    private void initToolBar(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.tb_location_selector);
        toolbar.setNavigationIcon(Utils.getThemeUpIndicator(getActivity()));
        if (selectMode == SELECT_MODE1) {
            // The confirm item is added only in SELECT_MODE1; showSearchContent and
            // hideSearchContent toggle it through getItem(0) under the same check.
            toolbar.getMenu().add(0, Menu.NONE, 0, "选择").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 搜索列表显示时优先关闭搜索列表
                if (searchContentArea.getVisibility() == View.VISIBLE) {
                    hideSearchContent();
                    searchView.clearFocus();
                } else {
                    callOnCancel();
                }
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                PoiInfo poiInfo = null;
                // Returns -1 when no row is checked, for example before the first suggestions
                // arrive, and a waiting toast is then shown instead of selecting.
                int checkItemPosition = lvSuggestion.getCheckedItemPosition();
                if (suggestionListAdapter.getCount() > 0 && checkItemPosition >= 0) {
                    poiInfo = suggestionListAdapter.getItem(checkItemPosition);
                }
                if (poiInfo != null) {
                    callOnSelect(poiInfo);
                } else {
                    Toast.makeText(getActivity(), "正在定位,请稍后...", Toast.LENGTH_SHORT)
                            .show();
                }
                return true;
            }
        });
    }

    private void initBaiduMap() {
        mapView.showScaleControl(false);
        mapView.showZoomControls(false);
        map = mapView.getMap();
        map.setMapType(BaiduMap.MAP_TYPE_NORMAL);

        // Starts from the client's cached fix if its type is valid, without checking its age;
        // otherwise uses a fixed start coordinate and city name so searchPoi has a city before any
        // fix arrives.
        BDLocation location = locationClient.getLastKnownLocation();
        if (Utils.isValidLocation(location)) {
            LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
            Log.i(TAG, "initBaiduMap: LastKnownLocation=" + ll);
            map.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(ll, LOCATION_ZOOM_LEVEL));
            city = location.getCity();
        } else {
            map.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(30.280059, 120.161693),
                    LOCATION_ZOOM_LEVEL));
            city = "杭州";
        }
        // Suggestions normally come from a finished map move; if none has been requested three
        // seconds after loading, the runnable asks for the current centre. The check is repeated
        // inside the runnable because a move or onDestroyView can happen during the wait.
        map.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                isMapLoaded = true;
                // 若尚未请求推荐地址,则三秒后按地图中心点主动请求
                if (!isSuggestionPoiRequested) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isMapLoaded && !isSuggestionPoiRequested) {
                                getSuggestionLocations(map.getMapStatus().target);
                            }
                        }
                    }, 3000);
                }
            }
        });
        map.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // Drags and programmatic moves both end here; only moves not flagged by a
                // suggestion tap refresh the suggestions.
                if (mapStateChangedByDrag) {
                    getSuggestionLocations(mapStatus.target);
                }
                mapStateChangedByDrag = true;
            }
        });
        map.setMyLocationEnabled(true);
        // NORMAL mode with direction shown and null for the default marker.
        map.setMyLocationConfigeration(new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL, true, null
        ));
        // Asks the location listener to centre on the first valid fix that arrives after the map
        // loads.
        locMark = true;
    }

    private void initLocation() {
        // 定位初始化
        locationClient = new LocationClient(getActivity());
        locationClient.registerLocationListener(locationListener);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        // Requests a fix every 1000 ms in bd09ll, the map's own coordinate type, with the address
        // (needed for getCity) and the device direction.
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        locationClient.setLocOption(option);
        locationClient.start();
    }

    private BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A failed fix (no permission, no signal) changes neither the city nor the map.
            if (Utils.isValidLocation(location)) {
                city = location.getCity();
                // Fixes before map load only update the city; the locMark recentre waits for a fix
                // after loading.
                if (isMapLoaded) {
                    // 地图初始化完成后再处理定位消息
                    MyLocationData locData = new MyLocationData.Builder()
                            .accuracy(location.getRadius())
                            .latitude(location.getLatitude())
                            .longitude(location.getLongitude())
                            .direction(location.getDirection())
                            .build();
                    map.setMyLocationData(locData);

                    if (locMark) {
                        locMark = false;
                        moveToCenter(new LatLng(location.getLatitude(), location.getLongitude()));
                    }
                }
            }
        }
    };

    private void initGeoSearch() {
        geoSearch = GeoCoder.newInstance();
        geoSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // Only reverse results are used; a null result leaves the suggestion list
                // untouched.
                refreshSuggestingList(result);
            }
        });
    }

    private void initPoiSearch() {
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult result) {
                refreshSearchContent(result);
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult result) {
            }
        });
    }

    /**
     * 使用反向地址解析请求位置周边地址推荐
     */
    private void getSuggestionLocations(LatLng latLng) {
        // Marked before the request so a pending delayed fallback request is not sent as well.
        isSuggestionPoiRequested = true;
        ReverseGeoCodeOption option = new ReverseGeoCodeOption();
        option.location(latLng);
        geoSearch.reverseGeoCode(option);
    }

    /**
     * 更新推荐列表
     */
    private void refreshSuggestingList(ReverseGeoCodeResult result) {
        if (result != null) {
            // The adapter's backing list is changed in place, so notifyDataSetChanged below is
            // needed for the ListView to show it; a non-null result with no POIs empties the list.
            List<PoiInfo> suggestions = suggestionListAdapter.getData();
            suggestions.clear();
            if (result.getPoiList() != null && !result.getPoiList().isEmpty()) {
                suggestions.addAll(result.getPoiList());

                // 将地址列表按距离中心点的远近排序
                final double curLng = result.getLocation().longitude;
                final double curLat = result.getLocation().latitude;
                Collections.sort(suggestions, new Comparator<PoiInfo>() {
                    @Override
                    public int compare(PoiInfo lhs, PoiInfo rhs) {
                        double temp = lhs.location.longitude - curLng;
                        double lhsDistSq = temp * temp;
                        temp = lhs.location.latitude - curLat;
                        lhsDistSq += (temp * temp);
                        temp = rhs.location.longitude - curLng;
                        double rhsDistSq = temp * temp;
                        temp = rhs.location.latitude - curLat;
                        rhsDistSq += (temp * temp);
                        return Double.compare(lhsDistSq, rhsDistSq);
                    }
                });
            }
            suggestionListAdapter.notifyDataSetChanged();

            if (!suggestions.isEmpty()) {
                // Checking row 0 gives the toolbar confirm item a default selection in
                // SELECT_MODE1.
                lvSuggestion.setItemChecked(0, true); // 选中最近的地址
            }
        }
    }

    /**
     * 根据搜索内容推荐地址
     */
    private void searchPoi(String text) {
        // With no city (getCity returned null), the query is dropped and the search list keeps its
        // old contents.
        if (city != null) { // 已知所在城市时才开始搜索
            if (poiSearch == null) {
                initPoiSearch();
            }
            // Asynchronous; at most 20 results per page, delivered to refreshSearchContent.
            poiSearch.searchInCity(new PoiCitySearchOption()
                    .city(city)
                    .keyword(text)
                    .pageCapacity(20));
        }
    }

    /**
     * 更新搜索列表
     */
    private void refreshSearchContent(PoiResult result) {
        // The overlay is reopened only while the query still has text, so a late result after the
        // box was cleared fills the list without showing it.
        if (searchContentArea.getVisibility() != View.VISIBLE &&
                !TextUtils.isEmpty(searchView.getQuery())) {
            showSearchContent();
        }

        List<PoiInfo> searchResult = searchContentAdapter.getData();
        searchResult.clear();
        // A null result or one with no POIs leaves the list empty.
        if (result != null && result.getAllPoi() != null) {
            searchResult.addAll(result.getAllPoi());
        }
        searchContentAdapter.notifyDataSetChanged();
    }

    private void showSearchContent() {
        searchContentArea.setVisibility(View.VISIBLE);
        if (selectMode == SELECT_MODE1) {
            toolbar.getMenu().getItem(0).setVisible(false);
        }
    }

    private void hideSearchContent() {
        searchContentArea.setVisibility(View.GONE);
        if (selectMode == SELECT_MODE1) {
            toolbar.getMenu().getItem(0).setVisible(true);
        }
    }

    /**
     * Keeps the zoom; animates only once the map has loaded and otherwise sets the position at
     * once.
     */
    private void moveToCenter(LatLng ll) {
        if (isMapLoaded) {
            map.animateMapStatus(MapStatusUpdateFactory.newLatLng(ll));
        } else {
            map.setMapStatus(MapStatusUpdateFactory.newLatLng(ll));
        }
    }

    /**
     * Like moveToCenter, but also resets the zoom to LOCATION_ZOOM_LEVEL.
     */
    private void animateToLocation(LatLng ll) {
        if (isMapLoaded) {
            map.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(ll, LOCATION_ZOOM_LEVEL));
        } else {
            map.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(ll, LOCATION_ZOOM_LEVEL));
        }
    }

    /**
     * Run from the locate button. A cached fix under 20 seconds old is shown at once; otherwise a
     * fresh fix is requested, and locMark makes its arrival recentre the map.
     */
    private void requestLocation() {
        BDLocation location = Utils.getValidLastKnownLocation(locationClient, 20);
        if (location != null) {
            animateToLocation(new LatLng(location.getLatitude(), location.getLongitude()));
        } else {
            locMark = true;
            locationClient.requestLocation();
        }
    }

    private void callOnSelect(PoiInfo poiInfo) {
        if (mSelectListener != null) {
            // The converted pair is read as latitude at index 0 and longitude at index 1, matching
            // the argument order.
            double[] latlon = LocationClientManager.bd09ToGcj02(poiInfo.location.latitude,
                    poiInfo.location.longitude);
            // The PoiInfo is handed out with its location in GCJ-02, then gets its BD-09 location
            // back, so a second select of the same item converts it once again.
            LatLng bd09 = poiInfo.location;
            poiInfo.location = new LatLng(latlon[0], latlon[1]);
            mSelectListener.onLocationSelect(poiInfo);
            poiInfo.location = bd09;
        }
    }

    /**
     * Toolbar navigation reaches this only while the search overlay is hidden.
     */
    private void callOnCancel() {
        if (mSelectListener != null) {
            mSelectListener.onCancel();
        }
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The locate icon is the only view registered with this click listener.
        if (viewId == R.id.iv_location_locate) {
            requestLocation();
        }
    }
}
