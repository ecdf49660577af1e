/*
 * Hosts a tree of frames inside one fragment and drives their lifecycle from the fragment's own.
 * The fragment callbacks set mStatus, and moveToState walks a frame, or the frameRootParent
 * holding the top-level frames, through attach, view creation with insertion into its parent,
 * resume, pause and detach until it matches the target state. onViewCreated opens the root frame.
 * The public frame methods then look frames up by id starting from frameRootParent. A focus frame
 * receives back navigation, and a drawer can be attached to the window's layout.
 */
package com.calbemex.lab;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calbemex.lab.frame.WebViewFrame;
import com.calbemex.lab.util.L;
import com.calbemex.lab.util.LoadingHelper;
import com.calbemex.lab.util.UiThreadHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class Window extends Fragment implements LoadingHelper.LoadingContext {
    private static final String TAG = "Window";
    public static final String ROOT_FRAME_ID = "root";

    /**
     * Not kept in the arguments bundle, so an instance rebuilt through the default constructor has
     * a null manager until setWindowManager is called.
     */
    protected WindowManager wm;

    protected String typeName;
    // windowId is fragment's tag, don't change.
    protected String windowId;
    protected String name;
    protected String uri;
    protected JSONObject extInfo;

    /**
     * Root of the inflated window layout; installDrawer casts it to DrawerLayout.
     */
    private ViewGroup view;
    private FrameLayout frameContainer;
    /**
     * The frame opened in onViewCreated; closeFrame falls back to it when the focused frame is
     * closed.
     */
    private Frame rootFrame;
    /**
     * Target of canGoBack and goBack; changed by setFocusFrame and reset to rootFrame by
     * closeFrame.
     */
    private Frame focusFrame;
    private LABActivity labActivity;
    private LoadingHelper loadingHelper;
    private DrawerManager drawerManager;

    /**
     * Invisible parent of all top-level frames; onResume, onPause and onDestroy move its state,
     * and each id lookup starts from it.
     */
    FrameRootParent frameRootParent = new FrameRootParent();

    /**
     * Sets the fields for immediate use and also copies the strings into the arguments bundle,
     * from which onAttach rebuilds them when the fields are empty. extInfo is stored raw in the
     * bundle and parsed again there.
     */
    public static Window newInstance(WindowManager wm,
                                     String typeName,
                                     String windowId,
                                     String name,
                                     String uri,
                                     String extInfo) {
        Window windowFragment = new Window();
        windowFragment.wm = wm;
        windowFragment.typeName = typeName;
        windowFragment.windowId = windowId;
        windowFragment.name = name;
        windowFragment.uri = uri;
        windowFragment.extInfo = parseExtInfo(extInfo);

        Bundle args = new Bundle();
        args.putString("typeName", typeName);
        args.putString("windowId", windowId);
        args.putString("name", name);
        args.putString("uri", uri);
        args.putString("extInfo", extInfo);
        windowFragment.setArguments(args);
        return windowFragment;
    }

    /**
     * Returns null for a null or empty string, and also for text that is not valid JSON after
     * printing the stack trace, so extInfo may be null.
     */
    private static JSONObject parseExtInfo(String extInfoStr) {
        if (!TextUtils.isEmpty(extInfoStr)) {
            try {
                return new JSONObject(extInfoStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a LABActivity or this cast throws; createFrame needs labActivity for
        // its WebView frame recycler.
        labActivity = (LABActivity) getActivity();

        // typeName is null only when newInstance did not fill the fields, so the arguments become
        // the source then.
        if (typeName == null) {
            Bundle args = getArguments();
            if (args != null) {
                typeName = args.getString("typeName");
                windowId = args.getString("windowId");
                name = args.getString("name");
                uri = args.getString("uri");
                extInfo = parseExtInfo(args.getString("extInfo"));
            }
        }
    }

    void setWindowManager(WindowManager wm) {
        this.wm = wm;
    }

    /**
     * Target state for every move made through moveToState(frame, parent). The comparisons treat
     * the constants as ordered INITIALIZING, ATTACHED, VIEW_CREATED, RESUMED; the callbacks set
     * ATTACHED, VIEW_CREATED, RESUMED, back to VIEW_CREATED on pause and INITIALIZING on destroy.
     */
    private int mStatus = Frame.INITIALIZING;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStatus = Frame.ATTACHED;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = (ViewGroup) inflater.inflate(R.layout.window, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mStatus = Frame.VIEW_CREATED;
        frameContainer = (FrameLayout) view.findViewById(R.id.frame_container);

        // MATCH_PARENT width and height are passed to FramePositionParams for the root frame. Its
        // id and parent id are both ROOT_FRAME_ID, which checkId rejects, so it cannot be opened,
        // closed, resized, shown or hidden through the public frame methods.
        FramePositionParams rootFrameParams = new FramePositionParams(0, 0, FramePositionParams.MATCH_PARENT, FramePositionParams.MATCH_PARENT);
        FrameEntry frameEntry = new FrameEntry(this.typeName, ROOT_FRAME_ID, ROOT_FRAME_ID, this.uri, this.extInfo);
        frameEntry.framePositionParams = rootFrameParams;
        // This runs at VIEW_CREATED, so the root frame reaches view-created and is added to
        // frameContainer before onResume moves it to RESUMED.
        rootFrame = focusFrame = openFrameInternal(null, frameEntry, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        mStatus = Frame.RESUMED;
        // frameRootParent has no parent to be added to, hence the null.
        moveToState(frameRootParent, null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        L.i(TAG, "onHiddenChanged hidden=", hidden, " isResumed=", isResumed());
        if (hidden) {
            // isResumed tells the frames whether the change happens while the window is in the
            // foreground.
            frameRootParent.dispatchHidden(isResumed());
        } else {
            frameRootParent.dispatchShown(isResumed());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        L.i(TAG, "onPause()");
        // Dropping from RESUMED to VIEW_CREATED only pauses frames; their views stay in place.
        mStatus = Frame.VIEW_CREATED;
        moveToState(frameRootParent, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.i(TAG, "onDestroy()");
        mStatus = Frame.INITIALIZING;
        // The drawer is torn down before the frame tree is moved down.
        if (drawerManager != null) {
            drawerManager.onDestroy();
            drawerManager = null;
        }
        // mStatus is now INITIALIZING, so the whole frame tree is paused and detached.
        moveToState(frameRootParent, null);
    }

    public WindowManager getWindowManager() {
        return wm;
    }

    public String getWindowId() {
        return windowId;
    }

    public String getWindowUri() {
        return uri;
    }

    /**
     * Only the focused frame is asked, not other visible frames.
     */
    public boolean canGoBack(){
        return focusFrame != null && focusFrame.canGoBack();
    }

    public void goBack(){
        if(focusFrame != null){
            focusFrame.goBack();
        }
    }

    /**
     * Requires onAttach to have run, since labActivity supplies the recycler.
     */
    public Frame createFrame(FrameEntry frameEntry) {
        return FrameHelper.createFrame(labActivity.getWebViewFrameRecycler(), frameEntry);
    }

    /**
     * A null, root or drawer id throws. An id already in the tree logs an error and returns the
     * existing frame instead of opening a second one. A null parentFrame makes the frame top-level
     * under frameRootParent.
     */
    public Frame openFrame(Frame parentFrame, FrameEntry frameEntry, boolean post) {
        Frame frame = null;
        if (!checkId(frameEntry.id)) {
            throw new RuntimeException("id:" + frameEntry.id + " 不可用");
        }
        frame = frameRootParent.findFrameById(frameEntry.id);
        if (frame != null) {
            L.e(TAG, "openFrame 已存在相同id的frame id=", frameEntry.id);
        } else {
            frame = openFrameInternal(parentFrame, frameEntry, post);
        }
        return frame;
    }

    /**
     * With post true the move is queued on the UI thread, so the caller receives a frame that has
     * not yet gone through moveToState, and mStatus is read when the runnable runs rather than
     * now.
     */
    private Frame openFrameInternal(Frame parentFrame, final FrameEntry frameEntry, boolean post) {
        long start = SystemClock.elapsedRealtime();
        final Frame frame = createFrame(frameEntry);
        frame.framePositionParams = frameEntry.framePositionParams;

        final FrameParent parent = (parentFrame == null) ? frameRootParent : parentFrame;
        if (post) {
            UiThreadHelper.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    moveToState(frame, parent);
                }
            });

        } else {
            moveToState(frame, parent);
        }

        if (Config.DEBUG) {
            L.i(TAG, "openFrameInternal time=", (SystemClock.elapsedRealtime() - start), " id=", frameEntry.id, " uri=", this.uri, " postMoveToState=", post);
        }
        return frame;
    }

    public void closeFrame(String frameId) {
        if (!checkId(frameId)) {
            L.e(TAG, "closeFrame frame id:", frameId, " 不能关闭");
            return;
        }
        Frame frame = frameRootParent.findFrameById(frameId);
        if (frame == null) {
            L.w(TAG, "closeFrame frame id:", frameId, " 不存在!");
            return;
        }

        //restore focus frame
        if (focusFrame != null) {
            if (frame.findFrameById(focusFrame.getId()) != null) {
                focusFrame = rootFrame;
            }
        }
        // Moving to INITIALIZING pauses the frame if it is resumed, removes it from its parent and
        // detaches it.
        detachFrame(frame, frame.getParent());
    }

    public void resizeFrame(String frameId, FramePositionParams framePositionParams) {
        if (!checkId(frameId)) {
            L.e(TAG, "resizeFrame frame id:", frameId, " 不能resize");
            return;
        }

        Frame frame = frameRootParent.findFrameById(frameId);
        if (frame == null) {
            L.w(TAG, "resizeFrame frame id:", frameId, " 不存在!");
            return;
        }
        // The frame's parent applies the new position.
        frame.getParent().resizeFrame(frame, framePositionParams);
    }

    public void showFrame(String frameId) {
        if (!checkId(frameId)) {
            L.e(TAG, "showFrame frame id:", frameId, " 不能show");
            return;
        }

        Frame frame = frameRootParent.findFrameById(frameId);
        if (frame == null) {
            L.w(TAG, "showFrame frame id:", frameId, " 不存在!");
            return;
        }

        // Repeated calls do not dispatch shown again.
        if (frame.isVisible()) return;

        frame.setVisible(true);
        // While the window is not resumed only the visibility flag changes and no shown event is
        // sent.
        if (isResumed()) {
            frame.dispatchShown(true);
        }
    }

    public void hideFrame(String frameId) {
        if (!checkId(frameId)) {
            L.e(TAG, "hideFrame frame id:", frameId, " 不能hideFrame");
            return;
        }

        Frame frame = frameRootParent.findFrameById(frameId);
        if (frame == null) {
            L.w(TAG, "hideFrame frame id:", frameId, " 不存在!");
            return;
        }

        if (!frame.isVisible()) return;

        frame.setVisible(false);
        // As in showFrame, the hidden event is sent only while the window is resumed.
        if (isResumed()) {
            frame.dispatchHidden(true);
        }
    }

    /**
     * Skips checkId, so the root frame and drawer frames can take focus; an unknown id leaves
     * focus unchanged.
     */
    public void setFocusFrame(String frameId) {
        Frame frame = frameRootParent.findFrameById(frameId);
        if (frame != null) {
            focusFrame = frame;
        } else {
            L.w(TAG, "setFocusFrame frame == null");
        }
    }

    /**
     * Forces the target state to INITIALIZING whatever the window's own state is.
     */
    public void detachFrame(FrameParent frame, FrameParent parentFrame) {
        moveToState(Frame.INITIALIZING, frame, parentFrame);
    }

    /**
     * Brings the frame to the window's current state, so a frame opened while resumed is attached,
     * given a view, added and resumed in one call.
     */
    public void moveToState(FrameParent frame, FrameParent parentFrame) {
        moveToState(mStatus, frame, parentFrame);
    }

    // Walks the frame step by step from its current state to newState.
    void moveToState(int newState, FrameParent frame, FrameParent parentFrame) {
        // The cases fall through, so a frame starts at its current state and runs each later step
        // up to newState. Example: a frame at INITIALIZING with newState VIEW_CREATED is attached,
        // gets its view and is added to parentFrame, then stops, since VIEW_CREATED is not above
        // VIEW_CREATED, so it is not resumed.
        if (newState > frame.mStatus) {
            switch (frame.mStatus) {
                case Frame.INITIALIZING:
                    frame.attach(this);
                case Frame.ATTACHED:
                    if (newState > Frame.ATTACHED) {
                        frame.performCreateView();
                        // A non-null parent implies frame is a Frame, given the cast;
                        // frameRootParent is moved with a null parent in every call shown here.
                        if (parentFrame != null) {
                            parentFrame.addFrame((Frame) frame, ((Frame) frame).framePositionParams);
                        }
                    }
                case Frame.VIEW_CREATED:
                    if (newState > Frame.VIEW_CREATED) {
                        frame.dispatchResume();
                    }
            }
        } else if (newState < frame.mStatus) {
            // Going down also falls through: from RESUMED to INITIALIZING the frame is paused,
            // removed from parentFrame, then detached.
            switch (frame.mStatus) {
                case Frame.RESUMED:
                    if (newState < Frame.RESUMED) {
                        frame.dispatchPause();
                    }

                case Frame.VIEW_CREATED:
                case Frame.ATTACHED:
                    // Going down to ATTACHED runs no step. Only a target of INITIALIZING removes
                    // the frame and detaches it.
                    if (newState < Frame.ATTACHED) {
                        if (parentFrame != null) {
                            parentFrame.removeFrame((Frame) frame);
                        }
                        frame.dispatchDetach();
                    }

                case Frame.INITIALIZING:
            }
        }
    }

    /**
     * Refuses a second drawer, and refuses while mStatus is INITIALIZING, which is before onCreate
     * or after onDestroy. The layout root must be a DrawerLayout for the cast below to succeed.
     */
    public void installDrawer(String lType, String lUri, float lWidth, String rType, String rUri, float rWidth, String tag) {
        L.i(TAG, "installDrawer() called with lType = [", lType, "], lUri = [", lUri, "], lWidth = [", lWidth,
                "], rType = [", rType, "], rUri = [", rUri, "], rWidth = [", rWidth,
                "], tag = [", tag, "]");

        if (drawerManager != null) {
            L.e(TAG, "installDrawer 菜单已存在!");
            return;
        }
        if (mStatus == Frame.INITIALIZING) {
            L.e(TAG, "installDrawer mStatus == Frame.INITIALIZING");
            return;
        }
        drawerManager = new DrawerManager(this, (DrawerLayout) view, lType, lUri, lWidth, rType, rUri, rWidth, tag);
    }

    public void uninstallDrawer() {
        L.i(TAG, "uninstallDrawer");
        if (drawerManager == null) {
            L.e(TAG, "uninstallDrawer 未安装!");
            return;
        }
        if (mStatus == Frame.INITIALIZING) {
            L.e(TAG, "uninstallDrawer mStatus == Frame.INITIALIZING");
            return;
        }
        // uninstall runs before onDestroy, and clearing the field lets installDrawer add a new
        // drawer later.
        drawerManager.uninstall(this);
        drawerManager.onDestroy();
        drawerManager = null;
    }

    public void evaluateFrameScript(String frameId, String script) {
        Frame frame = frameRootParent.findFrameById(frameId);
        if (frame == null) {
            L.w(TAG, "evaluateFrameScript frame id:", frameId, " 不存在!");
            return;
        }
        // Each non-native frame is treated as a WebViewFrame and receives the script.
        if (frame.isNativeFrame()) {
            L.w(TAG, "evaluateFrameScript 目标为NativeFrame 不能执行js!");
            return;
        }
        ((WebViewFrame) frame).evaluateJavascript(script);
    }

    public void frameExecute(String frameId, String name, final String args) {
        Frame frame = frameRootParent.findFrameById(frameId);
        if (frame == null) {
            L.w(TAG, "frameExecute frame id:", frameId, " 不存在!");
            return;
        }
        // Unlike evaluateFrameScript, this accepts native and web frames alike.
        frame.execute(name, args);
    }

    @Override
    public LoadingHelper getLoadingHelper() {
        // Built once on first call; if the view does not exist yet, the helper gets a null
        // progress view and keeps it.
        if (loadingHelper == null) {
            View progress = getView() == null ? null : getView().findViewById(R.id.window_progress);
            loadingHelper = new LoadingHelper(progress, LoadingHelper.DEF_TIMEOUT, null);
        }
        return loadingHelper;
    }

    /**
     * Accepts an id only if it is non-null, not the root id and not a drawer frame id; open,
     * close, resize, show and hide all call it, so those frames cannot be reached through them.
     */
    public static boolean checkId(String frameId) {
        return frameId != null
                && !ROOT_FRAME_ID.equals(frameId)
                && !DrawerManager.isDrawerFrameId(frameId);
    }


    class FrameRootParent extends FrameParent {
        /**
         * The root parent starts at VIEW_CREATED, so frames opened before onResume are given
         * views and added at once. onResume and onPause then move it between VIEW_CREATED and
         * RESUMED.
         */
        FrameRootParent() {
            mStatus = Frame.VIEW_CREATED;
        }

        @Override
        protected void onAddFrame(Frame frame, FramePositionParams framePositionParams) {
            // Only the root frame's view is placed in frameContainer here; any other id adds
            // nothing.
            if (ROOT_FRAME_ID.equals(frame.getId())) {
                frameContainer.addView(frame.getView(), framePositionParams.createFrameLayoutParams());
            }
        }

        @Override
        protected void onRemoveFrame(Frame frame) {
            // Any removed frame has its view taken off its parent view.
            frame.removeViewFromParent();
        }
    }

    @Override
    public String toString() {
        return "Window{" + "windowId=" + windowId + '}';
    }
}
