/*
 * Builds a full-screen overlay on the decor view of the activity that UXImpl reports, holding the
 * floating button and its remove target. The static methods locate the overlay by its tag and then
 * create, remove, hide or show it again; show reuses one it finds instead of adding another. The
 * constructor stacks a hidden FloatPopRemoveView, an empty View and the FloatingPopView, then
 * gives the remove view to the button, which shows it during drags and calls release when the
 * button is dropped on it.
 */
package com.gallerel.channel.dxsdk.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.gallerel.core.UXImpl;
import com.gallerel.util.LogUtil;

public class FloatView extends FrameLayout {



    public FloatView(Context context) {
        super(context);

        // Each child gets wrap-content size; FrameLayout draws later children above earlier ones,
        // so the button added last sits above the remove view.
        LayoutParams params = new LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        
        FloatPopRemoveView deleteView = new FloatPopRemoveView(context);
        deleteView.setVisibility(GONE);
        addView(deleteView,params);
        
        View numberView = new View(context);
        addView(numberView,params);

        popView = new FloatingPopView(context);

        addView(popView,params);
        // The button needs this reference before any drag, since its move and up handling use the
        // remove view without a null check.
        popView.setDeleateView(deleteView);
        LogUtil.i(TAG,"FloatView create");
    }

    private FloatingPopView popView;

    private String TAG ="FloatView";


    /**
     * Tags are compared with ==, so a match needs this same String object set at creation, not
     * merely an equal string.
     */
    static private String mySigTag = "gallerel_FloatView_cst";

    static public FloatView show(Context context){
        try {
            Activity activity = UXImpl.getInstance().getActivity();
            Window window = activity.getWindow();
            FloatView view = null;
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            int nChildCnt = decorView.getChildCount();
            // Scans the decor view's children from the end toward the start, skips null entries
            // and stops at the first one carrying the tag.
            for (int i=nChildCnt; i>0; i--) {
                View child = decorView.getChildAt(i);
                if (null!=child) {
                    if (child.getTag() == mySigTag) {
                        view = (FloatView)child;
                        break;
                    }
                }
            }

            if (null==view) {
                view = new FloatView(context);
                view.setTag(mySigTag);
                // Match-parent size lets the button be dragged anywhere over the window, and
                // bringToFront places the overlay above the activity content.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                decorView.addView(view, params);
                view.bringToFront();
            }
            return view;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Any Throwable during lookup or creation is printed and null is returned, so callers must
        // handle null.
        return null;
    }

    static public void release() {
        try {
            Activity activity = UXImpl.getInstance().getActivity();
            Window window = activity.getWindow();
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            int nChildCnt = decorView.getChildCount();
            for (int i=nChildCnt; i>0; i--) {
                View child = decorView.getChildAt(i);
                if (null!=child) {
                    if (child.getTag() == mySigTag) {
                        // Removing the overlay detaches the button, whose onDetachedFromWindow
                        // unregisters it from MsgController.
                        decorView.removeView(child);
                        break;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    static public void hide() {
        try {
            Activity activity = UXImpl.getInstance().getActivity();
            Window window = activity.getWindow();
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            int nChildCnt = decorView.getChildCount();
            for (int i=nChildCnt; i>0; i--) {
                View child = decorView.getChildAt(i);
                if (null!=child) {
                    if (child.getTag() == mySigTag) {
                        FloatView view = (FloatView) child;
                        // GONE keeps the overlay attached, so resume can make it visible again.
                        view.setVisibility(View.GONE);
                        break;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other static methods this has no try/catch, so a failure during the lookup
     * propagates to the caller.
     */
    static public void resume() {
        Activity activity = UXImpl.getInstance().getActivity();
        Window window = activity.getWindow();
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        int nChildCnt = decorView.getChildCount();
        for (int i=nChildCnt; i>0; i--) {
            View child = decorView.getChildAt(i);
            if (null!=child) {
                if (child.getTag() == mySigTag) {
                    FloatView view = (FloatView) child;
                    view.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    }
}
