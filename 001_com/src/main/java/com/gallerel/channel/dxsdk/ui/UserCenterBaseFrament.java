package com.gallerel.channel.dxsdk.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gallerel.common.MsgController;
import com.gallerel.notifier.MsgInterface;
import com.gallerel.ui.UIUtil;
import com.gallerel.util.ResUtil;

/**
 * Base of the user-center pages. UserCenterMainView adds, replaces, hides and removes them in its
 * gallerel_center_right container. The layout of getLayout() is inflated, then initView runs once
 * getView() is set, and updateView each time the page is shown again or its activity resumes.
 * Like UxBaseActivity, each page receives MsgController messages in doMsg while it exists.
 */
public abstract class UserCenterBaseFrament extends Fragment implements View.OnClickListener, MsgInterface {
    /** Set at construction, since UserCenterMainView reads it before the page is attached. */
    public String TAG = getClass().getSimpleName();
    /** The user-center panel showing this page, or null when none is showing. */
    protected UserCenterMainView mMainView;

    protected abstract int getLayout();

    protected abstract void initView();

    protected abstract void updateView();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMainView = UserCenterMainView.getUserCenterMainView();
        MsgController.addHandle(this, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayout(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    /** A page shown again (UserCenterMainView.removeFrame shows the one below) redraws from current data. */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && getView() != null) {
            updateView();
        }
    }

    /** A shown page redraws when its activity resumes, as after a channel screen over the game closes. */
    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden() && getView() != null) {
            updateView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MsgController.removeHandle(this);
    }

    /**
     * Sets this page as the click listener of the view with that id name, when the layout has it.
     */
    protected void bindClick(String idName) {
        View view = getView().findViewById(ResUtil.getId(idName));
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    protected void showLoading() {
        Activity activity = getActivity();
        if (activity != null) {
            UIUtil.showLoading(activity);
        }
    }

    protected void hideLoading() {
        UIUtil.removeLoading();
    }

    /**
     * Empty by default; pages override it for the messages they handle.
     */
    @Override
    public void doMsg(int msgType, Object msgObj) {
    }
}
