/*
 * Builds the list of share targets as ShareItem entries, each with an id, an icon and a label. The
 * WeChat and SMS entries switch to an off icon and an extra false argument when the WeChat package
 * or an SMS handler is not found. The list order is fixed by the constructor's add calls, not by
 * the id values. Static helpers check whether a package is installed through PackageManager.
 */
package com.elnoren.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;

import com.elnoren.share.document.ShareItem;
import com.elnoren.share.util.ShareUtil;

import java.util.ArrayList;

public class ShareItems extends ArrayList<ShareItem> {
    private static final long serialVersionUID = 6770175387345637548L;
    /**
     * Ids name targets apart from their position; for example, Sina Weibo has id 1 but is added
     * sixth.
     */
    public static final int   ITEM_SINA_WEIBO  = 1;
    public static final int   ITEM_TENCENT_WEIBO  = 2;
    public static final int   ITEM_DUANXIN     = 6;
    public static final int   ITEM_EMAIL       = 8;
    public static final int   ITEM_WEIXIN_FRIENDS       = 5;
    public static final int   ITEM_WEIXIN_FRIEND       = 4;
    public static final int   ITEM_RENREN = 3;

    public ShareItems(Context context) {
        // A null context yields an empty list rather than an exception.
        if (context != null) {
            // Both WeChat entries share this one installed check, so they are always both on or
            // both off.
            boolean existsWeixin = isAlreadyExists(context.getPackageManager(), "com.tencent.mm");
            if (existsWeixin) {
                this.add(new ShareItem(ITEM_WEIXIN_FRIEND, R.drawable.share_wx_friend_on, R.string.weixin_friend));
                this.add(new ShareItem(ITEM_WEIXIN_FRIENDS, R.drawable.share_wx_friends_on, R.string.weixin_friends));
            } else {
                this.add(new ShareItem(ITEM_WEIXIN_FRIEND, R.drawable.share_wx_friend_off, R.string.weixin_friend, false));
                this.add(new ShareItem(ITEM_WEIXIN_FRIENDS, R.drawable.share_wx_friends_off, R.string.weixin_friends, false));
            }
            this.add(new ShareItem(ITEM_TENCENT_WEIBO, R.drawable.share_tencent_on, R.string.weibo_tencent));
            boolean existsDX = isSmsExists(context);
            if (existsDX) {
                this.add(new ShareItem(ITEM_DUANXIN, R.drawable.share_duanxin_on, R.string.sms));
            } else {
                this.add(new ShareItem(ITEM_DUANXIN, R.drawable.share_duanxin_off, R.string.sms, false));
            }
            this.add(new ShareItem(ITEM_EMAIL, R.drawable.share_email_on, R.string.email));
            this.add(new ShareItem(ITEM_SINA_WEIBO, R.drawable.share_sina_on, R.string.weibo_sina));
            this.add(new ShareItem(ITEM_RENREN, R.drawable.share_renren_on, R.string.renren));
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, and the catch maps that
     * to false. A true result means the package manager returned info for that exact name.
     */
    public static boolean isAlreadyExists(PackageManager pm, String pckName) {
        PackageInfo packageInfo = null;
        boolean installed = false;
        try {
            packageInfo = pm.getPackageInfo(pckName, 0);
        } catch (NameNotFoundException e) {
            packageInfo = null;
        }
        if (packageInfo == null) {
            installed = false;
        } else {
            installed = true;
        }
        return installed;
    }

    public static boolean isExistsWeixin(Context context) {
        boolean existsWeixin = isAlreadyExists(context.getPackageManager(), "com.tencent.mm");
        return existsWeixin;
    }
    public static boolean isExistsYixin(Context context) {
        boolean existsWeixin = isAlreadyExists(context.getPackageManager(), "im.yixin");
        return existsWeixin;
    }
    
    /**
     * Builds a view intent for the smsto scheme with the SMS/MMS MIME type, and asks ShareUtil
     * whether the device has a match for it.
     */
    private boolean isSmsExists(Context context) {
        Uri smsToUri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_VIEW, smsToUri);
        intent.setType("vnd.android-dir/mms-sms");
        return ShareUtil.isExistIntent(context, intent);
    }
}
