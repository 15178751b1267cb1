/*
 * Base for fragments shown in a pager: setUserVisibleHint stores the new visibility in isVisible
 * and calls onVisible, which runs the subclass's lazyLoad, or onInvisible. Subclasses must inflate
 * their layout into parent before calling generateFindViewById.
 */
package com.alberen.fishing.barometer.fragment;

import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

/**
 * Fragment的懒加载实现（ViewPager与Fragment配合使用）
 */
public abstract class LazyFragment extends Fragment {

    protected boolean isVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        Log.e("LOG", "setUserVisibleHint");

        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    /**
     * 根据已经获取的parent查找View，
     * 需要在onCreateView中获得parent之后使用
     */
    protected <T extends View> T generateFindViewById(int id) {
        // The cast is unchecked, so a wrong T fails with ClassCastException where the result is
        // assigned. If parent is still null, this throws NullPointerException.
        return (T) parent.findViewById(id);
    }

    /**
     * 当前Fragment可见时加载数据
     */
    protected void onVisible() {
        lazyLoad();
    }

    protected abstract void lazyLoad();   //数据加载 让子类去完成


    protected View parent;

    protected void onInvisible() {
    }

}
