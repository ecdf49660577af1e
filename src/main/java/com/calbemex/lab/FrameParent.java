/*
 * Holds an ordered list of child frames and keeps each child's parent link and position params in
 * step with that list, while the abstract onAddFrame and onRemoveFrame hooks (and the optional
 * onResizeFrame) do the view work. Lifecycle calls travel down the tree: each dispatch method
 * forwards to every child first and runs its own hook last, so children see resume, show, hide and
 * pause before their container does. mStatus follows the stage: attach sets 1, performCreateView
 * and dispatchPause set 2, dispatchResume sets 3, and detach resets it to 0. dispatchDetach tears
 * the subtree down, unlinking each child and detaching it before the container detaches and
 * recycles itself.
 */
package com.calbemex.lab;

import android.support.annotation.Nullable;

import com.calbemex.lab.util.L;

import java.util.ArrayList;
import java.util.List;

/**
 * Frame容器的抽象类，定义容器持有Frame的方式
 * 及Frame的生命周期事件的分发
 */
public abstract class FrameParent {
    private static final String TAG = "FrameParent";

    /**
     * 当前所处的生命周期阶段：0 detach，1 attach，2 已创建view，3 resume
     */
    int mStatus = 0;

    /**
     * 子Frame列表
     */
    protected List<Frame> children = new ArrayList<>(4);

    /**
     * 在该容器的范围内，寻找拥有指定id对应的子Frame对象
     *
     * @param id Frame ID
     * @return 找到的Frame对象
     */
    public final Frame findFrameById(String id) {
        // A null id returns null at once. Otherwise the container itself is checked first when it
        // is a Frame, then each child subtree in list order, depth first, so when ids repeat the
        // first match in pre-order wins.
        if (id != null) {
            Frame frame;
            if (this instanceof Frame) {
                frame = (Frame) this;
                if (id.equals(frame.id)) {
                    return frame;
                }
            }
            for (Frame child : children) {
                frame = child.findFrameTraversal(id);
                if (frame != null) {
                    return frame;
                }
            }
        }
        return null;
    }

    /**
     * 从子树中寻找指定id的Frame对象
     */
    protected final Frame findFrameTraversal(String id) {
        // Callers must pass a non-null id, which findFrameById checks before recursing. The cast
        // holds because this method is only reached through entries of children.
        Frame findFrame = (Frame) this;
        if (id.equals(findFrame.id)) {
            return findFrame;
        }

        for (Frame frame : children) {
            findFrame = frame.findFrameTraversal(id);
            if (findFrame != null) {
                return findFrame;
            }
        }

        return null;
    }

    /**
     * 在容器内，添加一个子Frame。
     * 子类在 {@link #onAddFrame(Frame, FramePositionParams)} 中实现具体添加时的动作
     *
     * @param frame  子Frame
     * @param params Frame在容器内的位置和大小
     */
    public final void addFrame(Frame frame, FramePositionParams params) {
        if (frame == null) {
            throw new NullPointerException("frame == null");
        }
        // A frame can belong to only one container, so it must be removed from its old parent
        // before it is added here.
        if (frame.parent != null) {
            throw new IllegalStateException("frame.parent != null");
        }

        // The list entry, the params and the parent link are all set before onAddFrame runs, so
        // the hook can already read frame.framePositionParams and frame.parent.
        children.add(frame);
        frame.framePositionParams = params;
        frame.parent = this;

        onAddFrame(frame, params);
    }

    /**
     * 在容器中，移除一个子Frame。
     * 子类在 {@link #onRemoveFrame(Frame)} 中实现具体移除时的动作
     *
     * @param frame 子Frame
     */
    public final void removeFrame(Frame frame) {
        if (frame != null) {
            // A null frame is ignored, but a frame whose parent is another container, or no
            // container, is rejected with an exception.
            if (frame.parent != this) {
                throw new IllegalStateException("frame.parent != this");
            }

            children.remove(frame);
            frame.parent = null;

            // onRemoveFrame runs after the parent link is cleared, so the hook sees a frame that
            // no longer points at this container.
            onRemoveFrame(frame);
        }
    }

    /**
     * 移除容器中所有的子Frame
     */
    public final void removeAllFrame() {
        // Children are only unlinked and passed to onRemoveFrame here; unlike dispatchDetach,
        // their own lifecycle is not detached. The list is cleared after the loop because removing
        // entries inside the for-each would throw ConcurrentModificationException.
        for (Frame frame : children) {
            frame.parent = null;
            onRemoveFrame(frame);
        }

        children.clear();
    }

    /**
     * 调整子Frame的位置和大小，不影响Frame的生命周期
     *
     * @param frame     frame
     * @param newParams 大小、位置等参数
     */
    public final void resizeFrame(Frame frame, FramePositionParams newParams) {
        if (frame == null) {
            throw new NullPointerException("frame == null");
        }
        if (newParams == null) {
            throw new NullPointerException("newParams == null");
        }
        if (frame.parent != this) {
            throw new IllegalStateException("frame.parent != this");
        }

        // oldParams is null when the frame was added with null params. In that case
        // newParams.equals(null) is false, so the resize still reaches onResizeFrame, which is why
        // that argument is marked @Nullable.
        FramePositionParams oldParams = frame.framePositionParams;

        // 数值相同，不需要调整自己。
        if (newParams.equals(oldParams)) {
            L.i(TAG, "resizeFrame newParams.equals(oldParams");
            return;
        }

        frame.framePositionParams = newParams;
        onResizeFrame(frame, newParams, oldParams);
    }

    /**
     * 子类在这里更新布局位置等
     *
     * @param frame     调整大小的frame
     * @param newParams 新的位置和大小参数
     * @param oldParams 旧的位置和大小参数
     */
    protected void onResizeFrame(Frame frame, FramePositionParams newParams, @Nullable FramePositionParams oldParams) {
    }

    public void attach(Window window) {
        mStatus = 1;
    }

    public void performCreateView() {
        mStatus = 2;
    }

    protected void onResume() {
    }

    public final void dispatchResume() {
        // mStatus becomes 3 before any child resumes, and the container's own onResume runs only
        // after all children have resumed.
        mStatus = 3;
        for (Frame frame : children) {
            frame.dispatchResume();
        }

        onResume();
    }

    protected void onShow(boolean resumed) {
    }

    public final void dispatchShow(boolean resumed) {
        // Show and hide events pass the resumed flag through unchanged and leave mStatus alone.
        for (Frame frame : children) {
            frame.dispatchShow(resumed);
        }

        onShow(resumed);
    }

    protected void onShown(boolean resumed) {
    }

    public final void dispatchShown(boolean resumed) {
        for (Frame frame : children) {
            frame.dispatchShown(resumed);
        }

        onShown(resumed);
    }

    protected void onHide(boolean resumed) {
    }

    public final void dispatchHide(boolean resumed) {
        for (Frame frame : children) {
            frame.dispatchHide(resumed);
        }

        onHide(resumed);
    }

    protected void onHidden(boolean resumed) {
    }

    public final void dispatchHidden(boolean resumed) {
        for (Frame frame : children) {
            frame.dispatchHidden(resumed);
        }

        onHidden(resumed);
    }

    protected void onPause() {
    }

    public final void dispatchPause() {
        // Pausing drops mStatus back to 2 (view created), not to 1, so a later dispatchResume
        // takes it to 3 again.
        mStatus = 2;
        for (Frame frame : children) {
            frame.dispatchPause();
        }

        onPause();
    }

    protected void detach() {
        mStatus = 0;
    }

    protected void recycle() {
        // The container is handed to the application's RefWatcher, which LABApplication sets to a
        // real leak watcher in debug builds and to RefWatcher.DISABLED otherwise.
        LABApplication.getRefWatcher().watch(this);
    }

    /**
     * 移除并detach所有子Frame，再将自身恢复到detach状态
     */
    public final void dispatchDetach() {
        // For each child, the link is cleared and this container's onRemoveFrame runs before the
        // child tears down its own subtree.
        for (Frame frame : children) {
            frame.parent = null;
            onRemoveFrame(frame);

            frame.dispatchDetach();
        }
        children.clear();

        // detach and recycle run only after every child has finished its own dispatchDetach, so
        // detaching happens bottom-up through the tree.
        detach();
        recycle();
    }

    /**
     * 子类在这里实现，添加子frame的view
     *
     * @param frame  子frame对象
     * @param params 位置和大小参数
     */
    protected abstract void onAddFrame(Frame frame, FramePositionParams params);

    /**
     * 子类在这里，移除子frame的view
     *
     * @param frame 要移除的子frame对象
     */
    protected abstract void onRemoveFrame(Frame frame);

}
