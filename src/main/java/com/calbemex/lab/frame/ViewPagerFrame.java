/*
 * Shows a list of frame entries as pages of a pager. The constructor parses the entries from
 * extInfo, and onCreateView picks the pager widget, builds one ViewPagerItemWrapper per entry into
 * pagerItemWrappers and attaches MyAdapter, which serves those wrappers. changeData and reloadData
 * rebuild the wrappers and refresh the adapter. Page selection calls the wrapper's
 * onVisibleInViewPager so its frame loads. onCreateView must run before changeData, reloadData or
 * setCurrentItem do anything, because they return early while the adapter or pager proxy is null.
 */
package com.calbemex.lab.frame;

import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.calbemex.lab.Frame;
import com.calbemex.lab.FrameEntry;
import com.calbemex.lab.FramePositionParams;
import com.calbemex.lab.LABWebView;
import com.calbemex.lab.Window;
import com.calbemex.lab.jsinterface.ViewPagerFrameJSObj;
import com.calbemex.lab.util.L;
import com.calbemex.lab.widget.NoScrollViewPager;
import com.calbemex.lab.widget.StaticViewPager;
import com.calbemex.lab.widget.ViewPagerProxy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON格式
 * {
 *   "type": "ViewPager"
 *   "name": "static"    // name为static时使用静态ViewPager（仅4.4以上）
 *   "items": [                // frames
 *     ...
 *   ],
 *   "initialItem": 2,       // 初始页
 *   "isStatic": false
 * }
 * 也可以用 "arr" 代替 "items" 传入frames
 */
public class ViewPagerFrame extends NativeFrame implements ViewPager.OnPageChangeListener{
    private static final String TAG = "ViewPagerFrame";
    /**
     * Stays null if parsing throws, in which case initItems adds no pages.
     */
    private List<FrameEntry> frameEntryList; // 传入需要加载的内容
    private int initialItem;
    private MyAdapter adapter;
    private boolean isStatic;

    private ViewPagerProxy viewPagerProxy;

    /**
     * Backing list for MyAdapter: the index in this list is the page position, and getCount is its
     * size.
     */
    private List<ViewPagerItemWrapper> pagerItemWrappers = new ArrayList<ViewPagerItemWrapper>();

    public ViewPagerFrame(FrameEntry frameEntry) {
        super(frameEntry);
        parseExtInfo(extInfo);
    }

    private void parseExtInfo(JSONObject extInfo){
        // With "arr", only the name decides static mode and initialItem stays 0. With "items", the
        // "isStatic" key replaces this value and defaults to false when absent.
        isStatic = "static".equalsIgnoreCase(name);
        JSONArray arr = extInfo.optJSONArray("arr");
        try {
            if (arr != null){
                frameEntryList = parseAndSetDefaultId(arr);
            } else {
                frameEntryList = parseAndSetDefaultId(extInfo.getJSONArray("items"));
                initialItem = extInfo.optInt("initialItem");
                isStatic = extInfo.optBoolean("isStatic");
            }
        } catch (Exception e) {
            L.e(TAG, e, "parseExtInfo extInfo=", extInfo);
        }
    }

    private List<FrameEntry> parseAndSetDefaultId(JSONArray jsonArray) throws JSONException {
        List<FrameEntry> entryList = FrameEntry.parseArray(jsonArray);
        for (int i=0; i<entryList.size(); i++){
            // Entries without an id get one derived from this frame's id, e.g. frame "main", index
            // 2 gives "main_page2".
            if (entryList.get(i).id.isEmpty()){
                entryList.get(i).id = getId() + "_page" + i;
            }
        }
        return entryList;
    }

    @Override
    protected void onAttach(Window window) {
        super.onAttach(window);
        L.i(TAG, "onAttach");
    }

    @Override
    public View onCreateView() {
        L.i(TAG, "onCreateView");
        adapter = new MyAdapter();
        // The static pager is used only when static mode is on and the device is KitKat or newer.
        // Otherwise a pager with swiping disabled keeps up to 32 pages on each side of the current
        // one instantiated.
        if (isStatic && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            viewPagerProxy = new ViewPagerProxy(new StaticViewPager(this.getActivity()));
        } else {
            final NoScrollViewPager noScrollViewPager = new NoScrollViewPager(getActivity());
            noScrollViewPager.setOffscreenPageLimit(32);
            noScrollViewPager.setNoScroll(true);
            viewPagerProxy = new ViewPagerProxy(noScrollViewPager);
        }
        // Items must exist before setCurrentItem so the adapter has pages. The listener is set
        // afterwards, so this initial selection does not fire onPageSelected; the initial page's
        // wrapper loads its frame in its constructor instead.
        initItems();
        viewPagerProxy.setCurrentItem(initialItem, false);
        viewPagerProxy.setOnPageChangeListener(this);
        return viewPagerProxy.getView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        L.i(TAG, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        L.i(TAG, "onPause");
    }

    @Override
    protected void onDetach() {
        super.onDetach();
        L.i(TAG, "onDetach");
        if (viewPagerProxy != null){
            // Removing the adapter lets the pager drop its page views through destroyItem.
            viewPagerProxy.setAdapter(null);
        }
    }

    @Override
    protected void onAddFrame(Frame frame, FramePositionParams pos) {
        // do nothing
    }

    @Override
    protected void onRemoveFrame(Frame frame) {
        frame.removeViewFromParent();
    }

    private void createPageItems(List<FrameEntry> frameEntryList){
        for(int i=0; i<frameEntryList.size(); i++){
            FrameEntry entry = frameEntryList.get(i);
            // Only the wrapper at initialItem loads its frame at once; the others schedule a
            // delayed load.
            pagerItemWrappers.add(new ViewPagerItemWrapper(getActivity(), entry, this, i == initialItem));
        }
    }

    private void initItems(){
        if (isDetached){
            L.e(TAG, "initItems isDetached");
            return;
        }
        if (frameEntryList != null){
            createPageItems(frameEntryList);
            viewPagerProxy.setAdapter(adapter);
        }
    }

    private class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pagerItemWrappers.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Wrappers are created ahead of time, so instantiating a page only adds the existing
            // wrapper. The wrapper itself is the key, which is why isViewFromObject compares
            // identity.
            ViewPagerItemWrapper view = pagerItemWrappers.get(position);
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged drop and re-add every page, which is needed
            // because changeData and reloadData replace all wrapper objects.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    @Override
    public Object newJavascriptInterface(LABWebView webView) {
        return new ViewPagerFrameJSObj(this, webView);
    }

    public void setCurrentItem(int index){
        if (!isDetached && viewPagerProxy != null){
            // 静态模式下只有4.4以上才平滑切换
            boolean isSmooth = !isStatic || Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
            viewPagerProxy.setCurrentItem(index, isSmooth);
        } else {
            L.e(TAG, "setCurrentItem isDetached || viewPagerProxy == null");
        }
    }

    /**
     * @param json
     * "{ items:[...], force:false}"
     */
    public void changeData(String json){
        try {
            JSONObject jsonObject = new JSONObject(json);
            boolean force = jsonObject.optBoolean("force");
            List<FrameEntry> frameEntryList = parseAndSetDefaultId(jsonObject.getJSONArray("items"));
            changeData(frameEntryList, force);
        } catch (JSONException e) {
            L.e(TAG, e);
        }
    }

    private void removeAllItems(){
        for(ViewPagerItemWrapper item : pagerItemWrappers){
            // Each wrapper cancels its pending delayed load and detaches any frame it loaded,
            // before the list is emptied.
            item.detachFrame();
        }
        pagerItemWrappers.clear();
    }

    public void changeData(List<FrameEntry> frameEntryList, boolean force){
        if (isDetached) {
            L.e(TAG, "changeData isDetached");
            return;
        }
        if (adapter == null){
            L.w(TAG, "changeData adapter == null");
            return;
        }
        // An empty list is ignored, so the current pages stay.
        if (frameEntryList == null || frameEntryList.isEmpty()){
            L.w(TAG, "changeData windowArgList == null || windowArgList.isEmpty()");
            return;
        }
        this.frameEntryList = frameEntryList;

        removeAllItems();
        // Page selection is not reset here: initialItem's new page loads immediately, and so does
        // the page shown after the change.
        createPageItems(this.frameEntryList);
        adapter.notifyDataSetChanged();
        onPageSelected(viewPagerProxy.getCurrentItem());
    }

    public void reloadData() {
        if (isDetached || frameEntryList == null || viewPagerProxy == null) {
            return;
        }
        removeAllItems();
        createPageItems(this.frameEntryList);
        adapter.notifyDataSetChanged();
        // reloadData always returns to the first page without animation. Already on it, no
        // selection fires, so the first page is loaded here.
        viewPagerProxy.setCurrentItem(0, false);
        // onPageSelected indexes the wrapper list directly, so it is skipped when there are no
        // pages.
        if (!pagerItemWrappers.isEmpty()) {
            onPageSelected(0);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Selecting a page that already has its frame does nothing, because the wrapper checks for
        // an existing frame.
        pagerItemWrappers.get(position).onVisibleInViewPager();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
