/*
 * Resizes the activity's content view to the part of the window left visible when the soft
 * keyboard opens, for full-screen windows where adjustResize has no effect. assistActivity takes
 * the first child of android.R.id.content and keeps its FrameLayout.LayoutParams. It then hooks a
 * global layout listener, so every layout pass compares the bottom of the visible display frame
 * with the value seen last time. Only when that value changed does it set the child's height and
 * request a new layout. It has to be called after the content view is set, because it reads child
 * 0 of the content frame.
 */
package com.jalmezo.pirate.force;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏模式下软键盘弹出时不会调整布局（adjustResize无效），这里让内容视图适应可见区域
 */
public class AndroidBug5497Workaround {
    private final View childOfContent;
    private final FrameLayout.LayoutParams frameLayoutParams;
    /**
     * Starts at 0, so the first layout pass always takes the resize branch.
     */
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        // The instance is not kept anywhere; the listener registered on the view tree holds it.
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        childOfContent = content.getChildAt(0);
        // The cast holds because the child sits in the FrameLayout content and so carries
        // FrameLayout.LayoutParams.
        frameLayoutParams = (FrameLayout.LayoutParams) childOfContent.getLayoutParams();
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect visible = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(visible);
        //全屏时可见区域的底部即可用高度
        int usableHeightNow = visible.bottom;
        // Acting only on a changed value matters because requestLayout below triggers another
        // layout pass; without this check every pass would lay out again.
        if (usableHeightNow != usableHeightPrevious) {
            int fullHeight = childOfContent.getRootView().getHeight();
            //键盘占去四分之一以上的高度时，认为键盘弹出
            if (fullHeight - usableHeightNow > fullHeight / 4) {
                frameLayoutParams.height = usableHeightNow;
            } else {
                frameLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            }
            childOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
