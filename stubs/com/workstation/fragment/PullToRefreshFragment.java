// Stand-in for the framework base fragment (com.workstation): inflates onCustomContentId(), runs the
// onInitView/onInitValue template and hands permission checks to the host TakePhotoActivity.
package com.workstation.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.workstation.android.TakePhotoActivity;
import com.workstation.permission.PermissionsResultAction;

public class PullToRefreshFragment extends Fragment {
    /** The host activity, set in onAttach. */
    public TakePhotoActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (TakePhotoActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(onCustomContentId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            onInitView();
            onInitValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public int onCustomContentId() {
        return 0;
    }

    public void onInitView() throws Exception {
    }

    public void onInitValue() throws Exception {
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return (T) requireView().findViewById(id);
    }

    public boolean hasPermission(String[] permissions) {
        return activity != null && activity.hasPermission(permissions);
    }

    public void onPermissionChecker(String[] permissions, PermissionsResultAction action) {
        if (activity != null) {
            activity.onPermissionChecker(permissions, action);
        }
    }
}
