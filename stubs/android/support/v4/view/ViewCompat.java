// Stand-in for the old support library's android.support.v4.view.ViewCompat (ActionProcessButton's one
// call; the support library cannot sit beside androidx here): hands on to the plain View.
package android.support.v4.view;

import android.view.View;

public class ViewCompat {

    public static void postInvalidateOnAnimation(View view) {
        view.postInvalidateOnAnimation();
    }
}
