/*
 * Inflates getLayoutId, binds ButterKnife, calls initViews, and fires onFirstVisible once, the
 * first time the fragment is really visible. Visibility is checked on three paths: after view
 * creation, on hide/show changes, and on setUserVisibleHint. isLoaded starts true and is cleared
 * after the first onFirstVisible. onInvisible fires every time the fragment becomes hidden or
 * loses the hint.
 */
package com.priberio.lib.base.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

public abstract class BaseFragment extends Fragment {
    private View rootView;

    /**
     * init views, such as setListener
     *
     * @param bundle saved instance state
     */
    public abstract void initViews(Bundle bundle);

    public abstract int getContainerId();

    public abstract int getLayoutId();

    /**
     * true until onFirstVisible has been called
     */
    protected boolean isLoaded = true;

    protected FragmentActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        // Inflated with no parent, so the layout params of the root element are ignored, and
        // container is not used.
        rootView = inflater.inflate(getLayoutId(), null, false);
        ButterKnife.bind(this, rootView);
        rootView.findViewById(getContainerId());
        initViews(savedInstanceState);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This path does not require isResumed, which is still false when onViewCreated runs.
        boolean isVisible = !isHidden() && getUserVisibleHint();
        if (isVisible && isLoaded) {
            onFirstVisible();
            isLoaded = false;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadDataIfVisible();
        } else {
            onInvisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            loadDataIfVisible();
        } else {
            onInvisible();
        }
    }

    protected void loadDataIfVisible() {
        // Requires a resumed fragment; a hint that arrives earlier is left to the check in
        // onViewCreated.
        if (isLoaded && isResumed()) {
            onFirstVisible();
            isLoaded = false;
        }
    }

    protected void onFirstVisible() {
        //做初始化工作， 只进入一次
    }

    protected void onInvisible() {
        //可以停止刷新等操作
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared here and set again by onCreateView or onAttach.
        activity = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a FragmentActivity.
        activity = (FragmentActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }
}
