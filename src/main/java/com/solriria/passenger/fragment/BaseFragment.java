/*
 * Keeps a typed reference to the host activity, checks login through the host, hides the keyboard
 * on stop and supplies a default title.
 */
package com.solriria.passenger.fragment;

import android.content.Context;

import com.solriria.passenger.R;
import com.solriria.passenger.activity.BaseActivity;
import com.work.util.KeyboardUtils;
import com.workstation.fragment.PullToRefreshFragment;

/**文件描述：Fragment基础类
 * ===========================================================*/
public abstract class BaseFragment extends PullToRefreshFragment {

    public BaseActivity mActivity;

    @Override
    public void onInitView() throws Exception {
        super.onInitView();
        mActivity=(BaseActivity)getActivity();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity or this cast throws; onInitView assigns the same
        // reference again from getActivity.
        mActivity=(BaseActivity)context;
    }

    public boolean isLogin() {
        // Uses getActivity rather than mActivity, so a detached fragment reports that no one is
        // logged in.
        BaseActivity activity=(BaseActivity)getActivity();
        if(activity==null) {
            return false;
        }
        return activity.isLogin();
    }

    @Override
    public void onStop() {
        super.onStop();
        KeyboardUtils.hideSoftInput(mActivity);
    }

    public CharSequence getTitle() {
        // Returns null before attachment; otherwise every subclass gets the app name unless it
        // overrides this.
        if(mActivity==null) {
            return null;
        }
        return getString(R.string.app_name);
    }

}
