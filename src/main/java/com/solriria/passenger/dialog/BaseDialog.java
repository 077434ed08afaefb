/*
 * Gives each dialog fragment a layout found by its class name, plus two setup hooks. onCreateView
 * inflates dialog_ followed by the snake-case class name, onViewCreated then calls onInitView
 * before onInitValue, and onStart applies the subclass's touch-outside choice to the dialog being
 * shown.
 */
package com.solriria.passenger.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.solriria.passenger.activity.BaseActivity;

/**文件描述：弹窗基础类，每个弹窗打开自己的布局（CountryDialog -> dialog_country）
 * ===========================================================*/
public abstract class BaseDialog extends DialogFragment {

    private View mView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getIdentifier returns 0 when no layout has the derived name; for example, CountryDialog
        // looks up dialog_country.
        int layout = getResources().getIdentifier("dialog_" + BaseActivity.layoutName(getClass().getSimpleName(), "Dialog"), "layout", inflater.getContext().getPackageName());
        mView = inflater.inflate(layout, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onInitView();
        onInitValue();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(isCanceledOnTouchOutside());
        }
    }

    public void onInitView() {
    }

    public void onInitValue() {
    }

    /**
     * mView is set in onCreateView, and both hooks run after it, so subclasses can look views up
     * from there.
     */
    public View findViewById(int id) {
        return mView.findViewById(id);
    }

    public Context getDialogContext() {
        return getContext();
    }

    public boolean isCanceledOnTouchOutside() {
        return true;
    }
}
