/*
 * Builds ShareItems against the Robolectric package manager twice: once on a bare phone, and once
 * after faking an installed messaging app and an SMS handler. It checks the order of the list and
 * which entries turn on. Entries are compared by id, enabled flag and resource ids. A new
 * ShareItems is built after the phone changes.
 */
package com.elnoren.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.elnoren.share.document.ShareItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareItemsTest {

    /** The share targets in their order; WeChat and SMS are off until the phone has them. */
    @Test
    public void targetsFollowWhatThePhoneHas() {
        Context context = RuntimeEnvironment.getApplication();
        ShareItems items = new ShareItems(context);
        assertEquals(7, items.size());
        // These are the expected ids by position. The later checks rely on position 0 being the
        // single-friend target, 1 the friends target and 3 SMS.
        int[] order = {4, 5, 2, 6, 8, 1, 3};
        for (int i = 0; i < order.length; i++) {
            assertEquals(order[i], items.get(i).getId());
        }
        // With neither the app nor the SMS handler present, entries 0 and 3 are off and entry 0
        // shows its off icon. Entry 2 is on either way.
        assertFalse(items.get(0).isEnabled());
        assertEquals(R.drawable.share_wx_friend_off, items.get(0).getIconRes());
        assertFalse(items.get(3).isEnabled());
        assertTrue(items.get(2).isEnabled());

        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        // This registers an installed package under the messaging app's package name; entries 0
        // and 1 depend on it.
        shadowOf(context.getPackageManager()).installPackage(weixin);
        Intent sms = new Intent(Intent.ACTION_VIEW, Uri.parse("smsto:")).setType("vnd.android-dir/mms-sms");
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "sms.app";
        handler.activityInfo.name = "sms.app.Compose";
        // This registers an activity for the view intent with the mms-sms type. That registration
        // is what lets the SMS entry at position 3 turn on.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(sms, handler);
        // A new list is built so the changed package manager is read again.
        items = new ShareItems(context);
        ShareItem friends = items.get(1);
        assertTrue(friends.isEnabled());
        assertEquals(R.drawable.share_wx_friends_on, friends.getIconRes());
        assertEquals(R.string.weixin_friends, friends.getNameRes());
        assertTrue(items.get(3).isEnabled());
        assertEquals(R.drawable.share_duanxin_on, items.get(3).getIconRes());
    }
}
