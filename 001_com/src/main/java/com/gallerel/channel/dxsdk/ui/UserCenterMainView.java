package com.gallerel.channel.dxsdk.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.gallerel.channel.dxsdk.DxSdk;
import com.gallerel.common.MsgController;
import com.gallerel.core.UXImpl;
import com.gallerel.notifier.MsgInterface;
import com.gallerel.open.Extend;
import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

public class UserCenterMainView extends FrameLayout implements View.OnClickListener, MsgInterface {
    private static String mySigTag = "gallerel_user_center_main_view_cst";
    private static String TAG = "UserCenterMainView";
    public static int softMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;

    private List<UserCenterBaseFrament> fras = new ArrayList<>();
    private boolean isShowKeyboard = false;
    FrameLayout gallerel_touch;
    private Activity activity;
    private ImageView gallerel_work_order_redpoint;


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        MsgController.addHandle(this, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MsgController.removeHandle(this);
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                LogUtil.i(TAG, "onDetachedFromWindow");

                UserCenterBaseFrament fragment = null;

                FragmentManager fm = activity.getFragmentManager();
                fragment = currentFrament();
                while (fragment != null) {
                    LogUtil.i(TAG, "fra.TAG1= " + fragment.TAG + "  " + fras.size());
                    if (fragment != null && fragment.isAdded()) {
                        boolean flag = fras.remove(fragment);
                        if (flag) {
                            FragmentTransaction trans = fm.beginTransaction();
                            trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
                            trans.remove(fragment);
                            trans.commitAllowingStateLoss();
                        }
                    }
                    fragment = currentFrament();
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int tSoftInputMode = DxSdk.getInstance().getOldSoftMode();
                        activity.getWindow().setSoftInputMode(tSoftInputMode);
                        LogUtil.i(TAG,"resume tSoftInputMode");
                    }
                });
            }
        });

    }

    private static final ExecutorService mThreadPool = Executors.newSingleThreadExecutor();

    private UserCenterBaseFrament currentFrament() {
        UserCenterBaseFrament fragment = null;
        FragmentManager fm = activity.getFragmentManager();
        if (fras.size() == 0) {
            return fragment;
        }
        fragment = fras.get(fras.size() - 1);
        return fragment;
    }



    public UserCenterMainView(Context context) {
        this(context, null);
    }

    public UserCenterMainView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserCenterMainView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 初始化创建view
     * @param ctx
     */
    private void initView(Context ctx) {

        View.inflate(ctx, ResUtil.getLayout("gallerel_center_main"), this);

        gallerel_touch = this;

        activity = UXImpl.getInstance().getActivity();

        bindClick("gallerel_center_right");
        activity.getWindow().setSoftInputMode(softMode);

        gallerel_work_order_redpoint = (ImageView) this.findViewById(ResUtil.getId("gallerel_work_order_redpoint"));
        gallerel_work_order_redpoint.setVisibility(View.GONE);

        try {
            List beans = (List) Extend.getInstance().callFunction("officialandriod", "getUnreadWorkOrders");
            JSONArray workOrder = new JSONArray(beans);
            updateRedPoint(workOrder);
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }

        RadioGroup mRadioGroup = (RadioGroup) findViewById(ResUtil.getId("gallerel_radiogroup"));
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int radio_id = group.getCheckedRadioButtonId();
                if (radio_id == ResUtil.getId("gallerel_radio_wd")) {
                    UserCenterFramentMy my = new UserCenterFramentMy();
                    replaceFrame(my);
                } else if (radio_id == ResUtil.getId("gallerel_radio_gd")) {
                    UserCenterFramentMore more = new UserCenterFramentMore();
                    replaceFrame(more);
                } else if (radio_id == ResUtil.getId("gallerel_radio_qb")) {
                    UserCenterFramentQB qb = new UserCenterFramentQB();
                    replaceFrame(qb);
                } else if (radio_id == ResUtil.getId("gallerel_radio_hd")) {
                    UserCenterFramentHD hd = new UserCenterFramentHD();
                    replaceFrame(hd);
                }
            }
        });
        UserCenterFramentMy my = new UserCenterFramentMy();
        addFrame(my);
        mRadioGroup.check(ResUtil.getId("gallerel_radio_wd"));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (isShowKeyboard) {
            return;
        }
        if (id == ResUtil.getId("gallerel_center_right")) {
            removeSelf();
        }
    }

    /**
     * 绑定按钮点击事件监听接口
     * @param id
     */
    protected void bindClick(String id) {
        int lid = ResUtil.getId(id);
        View view = this.findViewById(lid);
        if (view != null)
            view.setOnClickListener(this);
    }


    public static UserCenterMainView show(Activity context) {
        try {
            ViewGroup decorView = (ViewGroup) UXImpl.getInstance().getActivity().getWindow().getDecorView();
            int count = decorView.getChildCount();
            UserCenterMainView mView = null;
            for (int i = count; i > 0; i--) {
                View v = decorView.getChildAt(i);
                if (v != null && v.getTag() == mySigTag) {
                    mView = (UserCenterMainView) v;
                    break;
                }
            }
            if (mView == null) {
                mView = new UserCenterMainView(context);
                mView.setTag(mySigTag);
                decorView.addView(mView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                mView.bringToFront();
            }

            FloatView.hide();
            return mView;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public static UserCenterMainView getUserCenterMainView() {
        try {
            ViewGroup decorView = (ViewGroup) UXImpl.getInstance().getActivity().getWindow().getDecorView();
            int count = decorView.getChildCount();
            UserCenterMainView mView = null;
            for (int i = count; i > 0; i--) {
                View v = decorView.getChildAt(i);
                if (v != null && v.getTag() == mySigTag && v instanceof UserCenterMainView) {
                    mView = (UserCenterMainView) v;
                    return mView;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void hide() {
        UserCenterMainView t = getUserCenterMainView();
        if (t != null) {
            t.setVisibility(View.GONE);
        }
    }

    public static void show() {
        UserCenterMainView t = getUserCenterMainView();
        if (t != null) {
            t.setVisibility(View.VISIBLE);
        }
    }

    public static boolean isExist() {
        UserCenterMainView mView = getUserCenterMainView();
        return null != mView;
    }

    public static void removeSelf() {
        try {
            ViewGroup decorView = (ViewGroup) UXImpl.getInstance().getActivity().getWindow().getDecorView();
            UserCenterMainView mView = getUserCenterMainView();
            if (mView != null) {
                decorView.removeView(mView);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (DxSdk.getInstance().isNoneBaseActivity()) {
            FloatView.resume();
        }
    }

    public void addFrame(UserCenterBaseFrament frament) {

        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction fragment = fragmentManager.beginTransaction();
        fragment.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragment.add(ResUtil.getId("gallerel_center_right"), frament, frament.TAG).commit();

        fras.add(frament);
        LogUtil.d(TAG, "fras.size(): " + fras.size());
        if (fras.size() > 1) {
            fragment = fragmentManager.beginTransaction();
            fragment.hide(fras.get(fras.size() - 2)).commit();
        }
    }

    public void replaceFrame(UserCenterBaseFrament frament) {

        FragmentManager fragmentManager = activity.getFragmentManager();

        if (fras.size() < 1) {
            return;
        }
        LogUtil.d(TAG, "frament tag: " + frament.TAG);

        fras.clear();

        if (frament != null) {
            fragmentManager.beginTransaction().replace(ResUtil.getId("gallerel_center_right"), frament, frament.TAG).commit();
            fras.add(frament);
        }
    }

    public void removeFrame(UserCenterBaseFrament frament) {

        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction fragment = fragmentManager.beginTransaction();

        if (fras.size() == 1) {
            removeSelf();
            return;
        }

        LogUtil.d(TAG, "removeFrame tag: " + frament.TAG);
        boolean flag = fras.remove(frament);
        if (flag) {
            fragment.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            fragment.remove(frament).commit();
        }
        if (fras.size() > 0) {
            fragment = fragmentManager.beginTransaction();
            fragment.show(fras.get(fras.size() - 1)).commit();
        }
    }

    public void removeFrame() {
        UserCenterBaseFrament frament = currentFrament();
        if (frament != null)
            removeFrame(frament);
    }

    public static void onUserCenterActivityResult(int requestCode, int resultCode, Intent intent) {
        UserCenterMainView mView = getUserCenterMainView();
        if (mView != null) {
            LogUtil.i(TAG, "onActivityResult");
            UserCenterBaseFrament baseFrament = mView.currentFrament();
            if (baseFrament != null) {
                baseFrament.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    public static void onResume() {
        LogUtil.i(TAG, "onResume");
        getUserCenterMainView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.i(TAG, "onKeyDown" + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            removeSelf();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void updateRedPoint(JSONArray result) {

        if (gallerel_work_order_redpoint == null) {
            return;
        }
        if (result.length() == 0) {
            gallerel_work_order_redpoint.setVisibility(View.GONE);
        } else {
            gallerel_work_order_redpoint.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void doMsg(int action, Object obj) {
        // 14: unread work orders changed
        if (action == MsgController.MSG_UPDATE_WORK_ORDER_STATUS) {
            try {
                JSONArray workOrder = (JSONArray) obj;
                updateRedPoint(workOrder);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
