package com.calbemex.lab.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.calbemex.lab.R;

import java.util.ArrayList;

/**
 * 窗口栈: holds a stack of fragments whose views are added into this view under their tags
 * through the given FragmentManager. Only the top one is shown; the ones below are hidden with
 * the FragmentManager, so their onHiddenChanged is called.
 * <p>
 * A push or replace can slide the new top in from the right, and a pop slide the old top out to
 * the right, with the shadow beside it and the window behind moving by behindOffsetScale of the
 * width. Timing follows R.anim.slide_in_from_right and R.anim.slide_out_to_right. The window
 * behind is hidden, and a replaced or popped one removed, when the slide ends.
 */
public class FragmentStackView extends FrameLayout {

    /**
     * Index 0 is the bottom; a popped fragment leaves the list at once, though its removal from fm
     * waits for the slide to end.
     */
    private final ArrayList<Fragment> stack = new ArrayList<Fragment>();
    private FragmentManager fm;
    private Drawable shadow;
    private float behindOffsetScale = 0.5f;

    /**
     * Non-null only while a slide runs.
     */
    private ValueAnimator animator;
    /** The fragment sliding while animator runs, and the one it uncovers or covers. */
    private Fragment moving;
    private Fragment behind;

    public FragmentStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFragmentManager(FragmentManager fm) {
        this.fm = fm;
    }

    public void setShadow(int drawableRes) {
        shadow = ContextCompat.getDrawable(getContext(), drawableRes);
    }

    public void setBehindOffsetScale(float behindOffsetScale) {
        this.behindOffsetScale = behindOffsetScale;
    }

    public int getStackSize() {
        return stack.size();
    }

    public Fragment peek() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /**
     * @return the index from the bottom (0) of the fragment with this tag, or -1
     */
    public int getIndexByTag(String tag) {
        for (int i = 0; i < stack.size(); i++) {
            // TextUtils.equals lets a null tag match a fragment added without one; the lowest
            // match wins.
            if (TextUtils.equals(stack.get(i).getTag(), tag)) {
                return i;
            }
        }
        return -1;
    }

    public boolean isInAnimation() {
        return animator != null;
    }

    public void push(Fragment fragment, String tag, boolean animate) {
        add(fragment, tag, animate, false);
    }

    /**
     * Puts fragment in place of the top one, which is removed.
     */
    public void replace(Fragment fragment, String tag, boolean animate) {
        add(fragment, tag, animate, true);
    }

    public void pop() {
        pop(true);
    }

    public void pop(boolean animate) {
        if (!stack.isEmpty()) {
            popByIndex(stack.size() - 1, true, animate);
        }
    }

    /**
     * Removes every fragment above index, and the one at index too when include is true, and
     * shows the one left on top.
     */
    public void popByIndex(int index, boolean include, boolean animate) {
        // keep is the first index removed: with size 5 and index 2, include removes 2 to 4,
        // otherwise 3 to 4.
        int keep = include ? index : index + 1;
        // Nothing to remove, e.g. index is the top and include is false.
        if (keep >= stack.size()) {
            return;
        }
        // A running slide finishes first, so its waiting transaction commits before this one
        // changes the stack.
        endAnimation();
        FragmentTransaction ft = fm.beginTransaction();
        // Every fragment between keep and the old top goes in this transaction without animation;
        // only the old top can slide out.
        while (stack.size() > keep + 1) {
            ft.remove(stack.remove(keep));
        }
        Fragment top = stack.remove(keep);
        Fragment newTop = peek();
        // Popping the last fragment leaves nothing to show.
        if (newTop != null) {
            ft.show(newTop);
        }
        // A view with no width yet cannot slide, so the old top is removed at once.
        if (animate && getWidth() > 0) {
            // newTop is shown now so it is seen underneath; the old top stays added until the
            // slide ends and its own removal commits.
            slide(top, newTop, false, fm.beginTransaction().remove(top));
        } else {
            ft.remove(top);
        }
        ft.commitAllowingStateLoss();
    }

    private void add(Fragment fragment, String tag, boolean animate, boolean replace) {
        endAnimation();
        Fragment old = peek();
        if (replace && old != null) {
            stack.remove(old);
        }
        stack.add(fragment);
        FragmentTransaction ft = fm.beginTransaction().add(getId(), fragment, tag);
        if (old != null) {
            boolean slide = animate && getWidth() > 0;
            // When sliding, hiding or removing old waits in its own transaction until the slide
            // ends, so old stays visible behind; otherwise it goes into ft.
            FragmentTransaction end = slide ? fm.beginTransaction() : ft;
            if (replace) {
                end.remove(old);
            } else {
                end.hide(old);
            }
            if (slide) {
                slide(fragment, old, true, end);
            }
        }
        // Commits may come after onSaveInstanceState; LABActivity never restores fragments, so
        // the lost state does not matter.
        ft.commitAllowingStateLoss();
    }

    /**
     * Slides moving in (enter) or out while behind follows; commits end when the slide ends.
     */
    private void slide(Fragment moving, Fragment behind, boolean enter, final FragmentTransaction end) {
        this.moving = moving;
        this.behind = behind;
        Animation anim = AnimationUtils.loadAnimation(getContext(),
                enter ? R.anim.slide_in_from_right : R.anim.slide_out_to_right);
        // The value is how far the moving view is off to the right, as a part of the width.
        animator = enter ? ValueAnimator.ofFloat(1f, 0f) : ValueAnimator.ofFloat(0f, 1f);
        // Only the duration and interpolator are taken from anim, so the slide matches those
        // resources.
        animator.setDuration(anim.getDuration());
        animator.setInterpolator(anim.getInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float offset = (Float) animation.getAnimatedValue();
                setTranslationX(FragmentStackView.this.moving, offset * getWidth());
                // With scale 0.5 and width 1000, offset 1 leaves behind at 0 and offset 0 moves it
                // to -500.
                setTranslationX(FragmentStackView.this.behind, (offset - 1) * getWidth() * behindOffsetScale);
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setTranslationX(FragmentStackView.this.moving, 0);
                setTranslationX(FragmentStackView.this.behind, 0);
                FragmentStackView.this.moving = null;
                FragmentStackView.this.behind = null;
                // Cleared before the commit, so isInAnimation is already false by then.
                animator = null;
                // A destroyed FragmentManager would throw on commit, so the transaction is
                // dropped.
                if (!fm.isDestroyed()) {
                    end.commitAllowingStateLoss();
                }
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * Finishes a running slide at once, so the next change starts from a settled stack.
     */
    private void endAnimation() {
        if (animator != null) {
            // end jumps to the final value and runs onAnimationEnd at once, which commits the
            // waiting transaction.
            animator.end();
        }
    }

    private static void setTranslationX(Fragment fragment, float x) {
        // A fragment whose view does not exist yet is skipped.
        if (fragment != null && fragment.getView() != null) {
            fragment.getView().setTranslationX(x);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (shadow != null && moving != null && child == moving.getView()) {
            // The shadow sits just left of the moving view: with left 0 and translation 300 it
            // spans from 300 less its width to 300.
            int right = (int) (child.getLeft() + child.getTranslationX());
            shadow.setBounds(right - shadow.getIntrinsicWidth(), child.getTop(), right, child.getBottom());
            shadow.draw(canvas);
        }
        return result;
    }
}
