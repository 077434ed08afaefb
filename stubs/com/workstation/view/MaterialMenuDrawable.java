// Stand-in for the framework's material menu icon (com.workstation): only the icon states MaterialMenuView draws.
package com.workstation.view;

public class MaterialMenuDrawable {

    public enum IconState {
        ARROW, X
    }
}
