// Stand-in for the framework's picker model (com.workstation): the items and cancel behaviour of showPickerPopup.
package com.workstation.model;

import android.view.View;

public class DialogModel {
    private String[] items;
    private boolean canceledOnTouchOutside = true;
    private View.OnClickListener onCancelClick;

    public String[] getItems() {
        return items;
    }

    public void setItems(String[] items) {
        this.items = items;
    }

    public boolean isCanceledOnTouchOutside() {
        return canceledOnTouchOutside;
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    public View.OnClickListener getOnCancelClick() {
        return onCancelClick;
    }

    public void setOnCancelClick(View.OnClickListener onCancelClick) {
        this.onCancelClick = onCancelClick;
    }
}
