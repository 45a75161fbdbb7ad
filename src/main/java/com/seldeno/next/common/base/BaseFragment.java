/*
 * Fragment counterpart of the activity base. onCreateView inflates the layout, builds a fresh
 * RxManager and creates presenter and model from the subclass's type arguments. It gives the
 * presenter the host activity as context, then calls initPresenter and initView with the inflated
 * root. onDestroyView disposes the subscriptions, so they live only as long as the view and are
 * rebuilt when it is created again.
 */
package com.seldeno.next.common.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seldeno.next.common.baserx.RxManager;
import com.seldeno.next.common.commonutils.TUtil;

/**
 * Fragment 基类：布局、Presenter/Model 的创建与 RxBus 订阅管理
 */
public abstract class BaseFragment<T extends BasePresenter, E extends BaseModel> extends Fragment {
    public View rootView;
    public RxManager mRxManager;
    public T mPresenter;
    public E mModel;
    /** The state onCreateView was given, null on a fresh start. */
    public Bundle savedInstanceState;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutResource(), container, false);
        mRxManager = new RxManager();
        mPresenter = TUtil.getT(this, 0);
        mModel = TUtil.getT(this, 1);
        if (mPresenter != null) {
            mPresenter.mContext = getActivity();
        }
        initPresenter();
        initView(rootView);
        return rootView;
    }

    protected abstract int getLayoutResource();

    public abstract void initPresenter();

    protected abstract void initView(View view);

    /**
     * Returns false here, meaning the back press was not consumed; subclasses override it to claim
     * it.
     */
    public boolean onBackPressed() {
        return false;
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }

    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(getActivity(), cls);
        // A null bundle starts the activity with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRxManager.clear();
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
    }
}
