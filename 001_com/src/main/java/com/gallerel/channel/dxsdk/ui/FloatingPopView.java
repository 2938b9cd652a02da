/*
 * Runs a draggable floating button that docks at the left or right edge of its parent and, after
 * TO_SMALL_TIME ms without a touch, slides half its width off that edge. A touch down cancels the
 * pending shrink and restores the full icon; moves follow the finger, show the remove view after
 * more than 30 px of travel and highlight it on overlap. Lifting animates to the nearer edge
 * through MoveAnimator, reschedules the shrink, opens the user center on a short tap when logged
 * in, and releases the whole FloatView when dropped on the remove icon. A red dot follows the
 * unread work-order list.
 */
package com.gallerel.channel.dxsdk.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gallerel.channel.dxsdk.DxSdk;
import com.gallerel.channel.dxsdk.util.DxUtil;
import com.gallerel.common.MsgController;
import com.gallerel.notifier.MsgInterface;
import com.gallerel.open.Extend;
import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;
import com.gallerel.util.ToastUtil;

import java.util.List;

import org.json.JSONArray;

public class FloatingPopView extends FrameLayout implements MsgInterface {
    /**
     * Gap between the docked button and the parent edge; 0 docks it flush.
     */
    public static final int MARGIN_EDGE = 0;

    /**
     * Captured on each touch down; the drag offset is added to it.
     */
    private float mOriginalX;//userCenter position
    private float mOriginalY;
    private float mOriginalRawX;//touch position
    private float mOriginalRawY;
    /**
     * Also sets which way toSmallIcon slides and which corner holds the red dot.
     */
    private boolean isNearestLeft = true;//is userCenter in the left
    /**
     * Parent width minus this view's width, the largest X that keeps the button inside; a 1080 px
     * parent and a 150 px button give 930.
     */
    protected int mScreenWidth;
    private int mScreenHeight;
    /**
     * True while the full icon shows, false once it is slid half off the edge; each toggle method
     * returns early when the state already matches.
     */
    private boolean isNormal;
    protected MoveAnimator mMoveAnimator;
    /**
     * init sets it to 0, so dragging may place the view at the very top of the parent.
     */
    private int mStatusBarHeight;
    /**
     * Y remembered on rotation to landscape; 0 means nothing stored, and moveToEdge restores and
     * clears it on the way back to portrait.
     */
    private float mPortraitY;

    private Context context;
    private Handler handler;
    /**
     * Cleared when a touch down restores a shrunk icon, so that tap only wakes the icon; reset to
     * true on every up.
     */
    private boolean clickStatus = true;
    private Message message;
    private static final int TOUCH_TIME_THRESHOLD = 150;
    private long mLastTouchDownTime;

    public FloatingPopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflated before init because init looks up the red dot inside this layout.
        View.inflate(context, ResUtil.getLayout("gallerel_float_ball"), this);
        this.context = context;
        init();
    }

    private void showDeleateView() {
        if (deleteView != null) {
            deleteView.setVisibility(VISIBLE);
            // Lifts the button above the remove view that FloatView added earlier, so it stays on
            // top while dragged over it.
            bringToFront();
        }
    }

    private void hideDeleateView() {
        // No null check here, and every touch up calls this, so setDeleateView must have supplied
        // a view.
        deleteView.setVisibility(GONE);
        bringToFront();
    }

    private void removeDeleateView() {
        if (deleteView != null) {
            ViewGroup viewGroup = (ViewGroup) deleteView.getParent();
            viewGroup.removeView(deleteView);
            deleteView = null;
        }
    }

    private FloatPopRemoveView deleteView;

    public void setDeleateView(FloatPopRemoveView view) {
        this.deleteView = view;
    }

    public FloatingPopView(Context context) {
        this(context, null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration follows attachment and is removed on detach, for example through
        // FloatView.release.
        MsgController.addHandle(this, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MsgController.removeHandle(this);
    }

    public FloatingPopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private ImageView gallerel_work_order_redpoint;

    private void updateRedPoint(JSONArray arr) {
        if (null == gallerel_work_order_redpoint) {
            return;
        }

        // An empty array hides the dot; any entry shows it.
        if (arr.length() == 0) {
            gallerel_work_order_redpoint.setVisibility(GONE);
        } else {
            gallerel_work_order_redpoint.setVisibility(VISIBLE);
        }
    }

    @Override
    public void doMsg(int act, Object data) {
        // Only work-order status updates are handled; data must be a JSONArray, and a failed cast
        // is caught and printed.
        if (act == MsgController.MSG_UPDATE_WORK_ORDER_STATUS) {
            try {
                JSONArray arr = (JSONArray) data;

                updateRedPoint(arr);

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    protected void updateRedPointPos() {
        if (null == gallerel_work_order_redpoint) {
            return;
        }
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The dot goes to the corner away from the docked edge: docked left puts it top right,
        // docked right top left.
        if (!isNearestLeft) {
            params.gravity = Gravity.TOP | Gravity.LEFT;
        } else {
            params.gravity = Gravity.TOP | Gravity.RIGHT;
        }
        gallerel_work_order_redpoint.setLayoutParams(params);
    }

    private void init() {
        mMoveAnimator = new MoveAnimator();
        mStatusBarHeight = 0;
        LogUtil.i("FloatingPopView", "mStatusBarHeight: " + mStatusBarHeight);

        setClickable(true);
        gallerel_work_order_redpoint = (ImageView) findViewById(ResUtil.getId("gallerel_work_order_redpoint"));
        updateRedPointPos();
        try {
            // If fetching or converting the initial unread list fails, the error is logged and the
            // dot keeps its layout visibility.
            List arr = (List) Extend.getInstance().callFunction("officialandriod", "getUnreadWorkOrders");
            updateRedPoint(new JSONArray(arr));
        } catch (Throwable e) {
            LogUtil.errorDB("FloatingPopView", e);
        }

        isNormal = true;
        // Any message here shrinks the icon; touch handling removes the pending what-0 message and
        // posts a new one.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                toSmallIcon();
            }
        };

        handler.removeMessages(0);
        message = handler.obtainMessage();
        message.what = 0;
        handler.sendMessageDelayed(message, TO_SMALL_TIME);
        setY(DxUtil.dip2px(context, 100));//default pos
    }

    /**
     * @param view
     * @param rawX getRawX
     * @param rawY getRawY
     * @return whether the remove icon and this view overlap on screen
     */
    private boolean overlapsRemoveIcon(FloatPopRemoveView view, int rawX, int rawY) {
        if (view == null) {
            return false;
        }
        ImageView view1 = view.getRemoveIcon();
        if (view1 == null) {
            return false;
        }
        // Example: an icon at (500, 1800) sized 100 by 100 and a button at (560, 1750) sized 120
        // by 120 share x 560 to 600 and y 1800 to 1850, so the result is true.
        int[] location = new int[2];
        int[] location2 = new int[2];
        view1.getLocationOnScreen(location);
        this.getLocationOnScreen(location2);

        int x = location[0];//left
        int y = location[1];//top
        int x2 = location2[0];//left2
        int y2 = location2[1];//top2

        Rect view1Rect = new Rect();
        Rect view2Rect = new Rect();
        view1Rect.left = x;
        view1Rect.top = y;
        view1Rect.right = x + view1.getMeasuredWidth();
        view1Rect.bottom = y + view1.getMeasuredHeight();

        view2Rect.left = x2;
        view2Rect.top = y2;
        view2Rect.right = x2 + this.getMeasuredWidth();
        view2Rect.bottom = y2 + this.getMeasuredHeight();

        return view1Rect.intersect(view2Rect);
    }

    protected void updateSize() {
        ViewGroup parent = ((ViewGroup) getParent());
        if (parent != null) {
            // Refreshed at each touch down, so clamping and edge choice use the parent's current
            // size.
            mScreenWidth = parent.getWidth() - getWidth();
            mScreenHeight = parent.getHeight();
        }
    }

    private float lastX;
    private float lastY;
    public static final int TO_SMALL_TIME = 1500;

    private void toSmallIcon() {
        if (isNormal == false)
            return;

        isNormal = false;

        if (isNearestLeft) {
            float x = getTranslationX();
            // Integer division halves the measured width, so a 151 px button moves 75 px; a 1 ms
            // duration makes the shift effectively immediate.
            ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationX", x, x - getMeasuredWidth() / 2);
            animator.setDuration(1);
            animator.start();
        } else {
            float x = getTranslationX();
            ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationX", x, x + getMeasuredWidth() / 2);
            animator.setDuration(1);
            animator.start();
        }
    }

    private void toNomalIcon() {
        if (isNormal == true)
            return;

        isNormal = true;
        clickStatus = false;
        if (isNearestLeft) {
            // mOriginalX holds the shrunk X from touch down; with a 150 px button docked left, -75
            // becomes 0, and mOriginalX is updated so the drag starts from the restored spot.
            setX(mOriginalX + getWidth() / 2);
        } else {
            setX(mOriginalX - getWidth() / 2);
        }

        mOriginalX = getX();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                // Origin and sizes are captured, any dock animation stopped and the pending shrink
                // cancelled before the icon is restored.
                changeOriginalTouchParams(event);
                updateSize();
                mMoveAnimator.stop();

                handler.removeMessages(0);
                toNomalIcon();
                break;
            case MotionEvent.ACTION_MOVE:
                float curX = event.getRawX();
                float curY = event.getRawY();

                // Measured from the down point, not the previous move: 20 px across and 25 px down
                // give about 32 px, above 30, so the remove view appears.
                double d = Math.sqrt(Math.pow(lastX - curX, 2) + Math.pow(lastY - curY, 2));
                if (d > 30) {
                    showDeleateView();
                }

                updateViewPosition(event);
                boolean overRemoveIcon = overlapsRemoveIcon(deleteView, (int) event.getRawX(), (int) event.getRawY());
                deleteView.setStatus(overRemoveIcon);
                break;
            case MotionEvent.ACTION_UP:
                // Clearing first makes moveToEdge keep the current Y instead of a stored portrait
                // Y.
                clearPortraitY();
                moveToEdge();

                handler.removeMessages(0);

                message = handler.obtainMessage();
                message.what = 0;
                message.arg1 = 0;
                message.arg2 = 0;
                handler.sendMessageDelayed(message, TO_SMALL_TIME);

                // Example: down at 1000 ms and up at 1120 ms is 120 ms, under 150, so it counts as
                // a click unless the down only woke a shrunk icon.
                if (isOnClickEvent() && clickStatus) {
                    dealClickEvent();
                }
                clickStatus = true;
                boolean droppedOnRemoveIcon = overlapsRemoveIcon(deleteView, (int) event.getRawX(), (int) event.getRawY());

                hideDeleateView();
                if (droppedOnRemoveIcon) {
                    // DxSdk is told the float view was deleted after the overlay is removed.
                    FloatView.release();

                    DxSdk.getInstance().setDeleateFloatView(true);
                }
                break;
            default:
                break;
        }
        return true;
    }

    protected void dealClickEvent() {
        isNormal = true;
        try {
            // A null or non-Boolean result throws during the cast or unboxing and is caught below,
            // so nothing opens.
            boolean b = (Boolean) Extend.getInstance().callFunction("account","isLoginSub");
            if (b) {
                DxSdk.getInstance().showUserCenter();
            } else {
                ToastUtil.showRes("gallerel_please_login");
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    protected boolean isOnClickEvent() {
        return System.currentTimeMillis() - mLastTouchDownTime < TOUCH_TIME_THRESHOLD;
    }

    private void updateViewPosition(MotionEvent event) {
        // X follows the finger without limits; only Y is clamped.
        setX(mOriginalX + event.getRawX() - mOriginalRawX);
        float moveY = mOriginalY + event.getRawY() - mOriginalRawY;
        if (moveY < mStatusBarHeight) {
            moveY = mStatusBarHeight;
        }
        // A 1920 px parent and a 150 px button cap Y at 1770, keeping the bottom edge inside.
        if (moveY > mScreenHeight - getHeight()) {
            moveY = mScreenHeight - getHeight();
        }
        setY(moveY);
    }

    private void changeOriginalTouchParams(MotionEvent event) {
        mOriginalX = getX();
        mOriginalY = getY();
        mOriginalRawX = event.getRawX();
        mOriginalRawY = event.getRawY();
        mLastTouchDownTime = System.currentTimeMillis();
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Returns 0 when the platform has no dimension by this name.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public void moveToEdge() {
        // isNearestLeft also stores the side in the field and in DxUtil.
        moveToEdge(isNearestLeft(), false);
    }

    public void moveToEdge(boolean isLeft, boolean isLandscape) {
        // Docked right targets mScreenWidth, which puts the right edge on the parent edge.
        float moveDistance = isLeft ? MARGIN_EDGE : mScreenWidth - MARGIN_EDGE;
        float desY = getY();

        if (!isLandscape && mPortraitY != 0) {
            desY = mPortraitY;
            clearPortraitY();
        }

        updateRedPointPos();
        // The Y target is held between 0 and the parent height minus the button height.
        mMoveAnimator.start(moveDistance, Math.min(Math.max(0, desY), mScreenHeight - getHeight()));
    }

    private void clearPortraitY() {
        mPortraitY = 0;
    }

    protected boolean isNearestLeft() {
        // Compares with half of mScreenWidth, not of the parent: with 930 the middle is 465, so X
        // 400 docks left.
        int middle = mScreenWidth / 2;
        isNearestLeft = getX() < middle;
        DxUtil.setLeftFloatView(isNearestLeft);
        return isNearestLeft;
    }

    private void move(float deltaX, float deltaY) {
        setX(getX() + deltaX);
        setY(getY() + deltaY);
    }

    protected class MoveAnimator implements Runnable {

        private Handler handler = new Handler(Looper.getMainLooper());
        private float destinationX;
        private float destinationY;
        private long startingTime;

        void start(float x, float y) {
            this.destinationX = x;
            this.destinationY = y;
            startingTime = System.currentTimeMillis();
            handler.post(this);
        }

        @Override
        public void run() {
            // The frame chain ends once the view's root has no parent, as after removal from the
            // window.
            if (getRootView() == null || getRootView().getParent() == null) {
                return;
            }
            // Each frame closes a share of the remaining gap: at 100 ms progress is 0.25 and a 400
            // px gap shrinks by 100 px; from 400 ms the rest closes and no frame is posted.
            float progress = Math.min(1, (System.currentTimeMillis() - startingTime) / 400f);
            float deltaX = (destinationX - getX()) * progress;
            float deltaY = (destinationY - getY()) * progress;
            move(deltaX, deltaY);
            if (progress < 1) {
                handler.post(this);
            }
        }

        private void stop() {
            // Called at touch down so the animation does not fight the drag.
            handler.removeCallbacks(this);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getParent() == null) {
            return;
        }

        boolean isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Rotating to landscape saves the current Y for the return to portrait.
        markPortraitY(isLandscape);

        ((ViewGroup) getParent()).post(new Runnable() {
            @Override
            public void run() {
                updateSize();
                moveToEdge(isNearestLeft, isLandscape);
            }
        });
    }

    private void markPortraitY(boolean isLandscape) {
        if (isLandscape) {
            mPortraitY = getY();
        }
    }
}
