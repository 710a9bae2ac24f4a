/*
 * Main screen that gives the inherited main activity this app's menu and subscription fragments,
 * and opens shared content from view intents. getIntentData sends ACTION_VIEW intents to
 * getShareData. getShareData reads shareMediaType from the data URI and picks a target: 1 and 4
 * open ShareCallBackRssActivity with different id fields, 3 opens a book detail page built from
 * JSON, and any other value shows a toast. Targets start with request code 1001, and
 * onActivityResult does not pass those results on.
 */
package com.elnoren.fanya.aphone.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.elnoren.core.util.StringUtil;
import com.elnoren.fanya.aphone.R;
import com.gartetor.bookstore.document.BookInfo;
import com.gartetor.bookstore.ui.OpdsBookDetailActivity;
import com.gartetor.ui.MenuFragment;
import com.gartetor.ui.SubscriptionFragment;
import com.gartetor.ui.rss.ShareCallBackRssActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class FyMainActivity extends com.gartetor.ui.MainActivity {

    @Override
    protected void initMenuFragment(Bundle savedInstanceState) {
        // On a fresh start a new menu fragment is put into flMenu. After recreation the fragment
        // manager has already restored it, so the existing fragment is looked up instead of a
        // duplicate being added.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            mMenuFragment = FyMenuFragment.getInstance();
            ft.replace(R.id.flMenu, mMenuFragment);
            ft.commit();
        } else {
            mMenuFragment = (MenuFragment) getSupportFragmentManager().findFragmentById(R.id.flMenu);
        }
    }

    @Override
    protected SubscriptionFragment getSubscriptionFragment() {
        return FySubscriptionFragment.getInstance();
    }

    @Override
    protected void getIntentData() {
        String action = getIntent().getAction();
        if (!StringUtil.isEmpty(action) && action.equals(Intent.ACTION_VIEW)) {
            getShareData();
        }
    }

    private void getShareData() {
        Intent intent = null;
        Uri uri = getIntent().getData();
        String hostStr = uri.getQueryParameter("shareMediaType");
        int host;
        // A missing or non-numeric shareMediaType becomes 0 and so ends in the "cannot open"
        // toast.
        try {
            host = Integer.parseInt(hostStr);
        } catch (NumberFormatException e) {
            host = 0;
        }
        if (host == 1) {
            String uuid = uri.getQueryParameter("id");
            intent = new Intent();
            intent.putExtra("id", uuid);
            // Host 1 uses type 5, takes the channel from siteID and also passes cataId. Host 4
            // below uses type 2 and takes the channel from dxid.
            intent.putExtra("type", 5);
            intent.putExtra("chnlUuid", uri.getQueryParameter("siteID"));
            intent.putExtra("cataId", uri.getQueryParameter("cataId"));
            intent.setClass(this, ShareCallBackRssActivity.class);
        } else if (host == 4) {
            String uuid = uri.getQueryParameter("id");
            intent = new Intent();
            intent.putExtra("id", uuid);
            intent.putExtra("type", 2);
            intent.putExtra("chnlUuid", uri.getQueryParameter("dxid"));
            intent.setClass(this, ShareCallBackRssActivity.class);
        } else if (host == 3) {
            String strJson = null;
            try {
                String jsonParam = uri.getQueryParameter("json");
                // getQueryParameter already decodes once, and each further decode removes one more
                // level. For example, %25257B becomes %257B, then %7B, and since that still starts
                // with '%' it is decoded a third time to {.
                strJson = jsonParam == null ? null : URLDecoder.decode(jsonParam, "utf-8");
                if (strJson != null && strJson.startsWith("%")) {
                    strJson = URLDecoder.decode(strJson, "utf-8");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // An absent or empty json parameter leaves intent null, so nothing is started.
            if (strJson != null && !strJson.isEmpty()) {
                BookInfo bookInfo = BookInfo.getObjectByJson(strJson);
                intent = new Intent(this, OpdsBookDetailActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("bookInfo", bookInfo);
            }
        } else {
            Toast.makeText(this, R.string.can_not_open_share, Toast.LENGTH_SHORT).show();
            return;
        }
        if (intent == null) {
            return;
        }
        startActivityForResult(intent, 1001);
        overridePendingTransition(R.anim.slide_in_bottom, com.gartetor.core.R.anim.hold);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for any other request code go to mHomeFragment. super.onActivityResult is not
        // called here.
        if (requestCode != 1001) {
            mHomeFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
