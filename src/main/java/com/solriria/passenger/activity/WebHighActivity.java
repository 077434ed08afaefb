/*
 * Hosts one WebViewFragment full screen with no title bar. startWebView puts the page address in
 * the intent under the class's simple name, onInitView copies that extra into the fragment's
 * arguments under the same key and places the fragment in R.id.container, and the back key goes to
 * the fragment.
 */
package com.solriria.passenger.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solriria.passenger.R;
import com.solriria.passenger.fragment.WebViewFragment;

/**文件描述：H5页面容器，承载WebViewFragment
 * ===========================================================*/
public class WebHighActivity extends BaseActivity {

    private WebViewFragment mFragment;

    public static void startWebView(Context context, String url) {
        Intent intent = new Intent(context, WebHighActivity.class);
        intent.putExtra(WebHighActivity.class.getSimpleName(), url);
        // A context that is not an Activity has no task of its own, so startActivity needs the
        // new-task flag to open this screen from it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public boolean isShowTitleBar() {
        return false;
    }

    @Override
    public void onInitView() throws Exception {
        super.onInitView();
        Bundle bundle = new Bundle();
        bundle.putString(WebHighActivity.class.getSimpleName(), getIntent().getStringExtra(WebHighActivity.class.getSimpleName()));
        mFragment = new WebViewFragment();
        mFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment).commit();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so whether this screen closes is left to the
        // fragment's onBack.
        mFragment.onBack();
    }
}
