/*
 * Side-menu fragment that fills the inherited menu header with the user's name, email and avatar,
 * and sends menu taps to feature screens. getInstance makes a new instance and stores it in the
 * inherited static sMenuFragment. initHeaderInfo refreshes the avatar and unread counts, then
 * shows either the user details or a login hint, based on MoocConfig.isLogin. setAvatar tries
 * local avatar files before remote URLs and falls back to a default icon. onItemClick matches the
 * tapped text against string resources, and some entries need login first.
 */
package com.elnoren.fanya.aphone.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.AdapterView;

import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.aphone.ui.user.BaseUserInfoActivity;
import com.elnoren.fanya.common.MoocConfig;
import com.elnoren.fanya.common.model.User;
import com.gartetor.ApplicationConfig;
import com.gartetor.WebInterfaces;
import com.gartetor.image.loader.DisplayOptions;
import com.gartetor.image.loader.LoadingException;
import com.gartetor.image.loader.SimpleOnLoadingListener;
import com.gartetor.messagecenter.MessageCenterActivity;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.ui.BorrowingInformationLoading;
import com.gartetor.ui.MenuFragment;
import com.gartetor.ui.settings.FeedbackActivity;
import com.gartetor.ui.settings.LearningPortfolio;
import com.gartetor.ui.settings.RssFavoriteActivity;
import com.gartetor.ui.settings.ScannedRecordsActivity;
import com.gartetor.util.ProductConfig;
import com.gartetor.util.StatWrapper;

import java.io.File;

public class FyMenuFragment extends MenuFragment {

    /**
     * Set only when the avatar is decoded from a local file. Bitmaps downloaded from URLs go
     * straight to the image view.
     */
    private Bitmap mAvatarBitmap;

    /**
     * Each call replaces the static instance, so sMenuFragment always refers to the fragment
     * created last.
     */
    public static MenuFragment getInstance() {
        sMenuFragment = new FyMenuFragment();
        return sMenuFragment;
    }

    @Override
    protected void headerViewOnClicked() {
        Intent intent = new Intent();
        // A logged-in user opens the profile screen, with the current User passed as the "user"
        // extra. Anyone else gets an implicit intent for ApplicationConfig.LoginAction.
        if (MoocConfig.isLogin(mActivity)) {
            intent.setClass(mActivity, BaseUserInfoActivity.class);
            intent.putExtra("user", MoocConfig.getUser(mActivity));
        } else {
            intent.setAction(ApplicationConfig.LoginAction);
        }
        mActivity.startActivity(intent);
        mActivity.overridePendingTransition(R.anim.slide_in_bottom, com.gartetor.core.R.anim.hold);
    }

    @Override
    protected void initHeaderInfo() {
        setAvatar();
        loadMessageCenterUnreadMsgCount();
        loadFeedbackUnReadMsgCount();
        if (!MoocConfig.isLogin(mActivity)) {
            // When logged out, the name and email are hidden and also emptied, so a previous
            // user's details cannot show again, and the login hint appears.
            mTvUserName.setVisibility(View.GONE);
            mTvEmail.setVisibility(View.GONE);
            mTvUserName.setText("");
            mTvEmail.setText("");
            mTvHint.setVisibility(View.VISIBLE);
        } else {
            // The user's fields are read without a null check, so this branch relies on getUser
            // returning a user whenever isLogin is true.
            User user = MoocConfig.getUser(mActivity);
            String username = user.name;
            String email = user.email;
            mTvUserName.setText(username);
            mTvEmail.setText(email);
            mTvHint.setVisibility(View.GONE);
            mTvUserName.setVisibility(View.VISIBLE);
            mTvEmail.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setAvatar() {
        if (!MoocConfig.isLogin(mActivity)) {
            mIvAvatar.setImageResource(R.drawable.icon_user_avatar_menu);
        } else {
            MoocConfig.getUser(mActivity);
            // The lookup order is the local mini avatar file, then the local full avatar file,
            // then the mini avatar URL, then the full avatar URL. A later source is used only when
            // the earlier one is missing or blank. For example, with no local files and an empty
            // mini URL, the path ends up as the full avatar URL.
            String avatarPath = SaveLoginInfo.getMiniAvatarPathUTF8Encode(mActivity);
            File avatarSmallFile = new File(avatarPath);
            if (!avatarSmallFile.exists()) {
                avatarPath = SaveLoginInfo.getAvatarPathUTF8Encode(mActivity);
                avatarSmallFile = new File(avatarPath);
                if (!avatarSmallFile.exists()) {
                    avatarPath = SaveLoginInfo.getMiniAvatarUrl(mActivity);
                    if (avatarPath == null || avatarPath.trim().equals("")) {
                        avatarPath = SaveLoginInfo.getAvatarUrl(mActivity);
                    }
                }
            }
            // If every source is blank, such as when no files or URLs were saved, the default icon
            // is shown.
            if (avatarPath == null || avatarPath.trim().equals("")) {
                mIvAvatar.setImageResource(R.drawable.icon_user_avatar_menu);
            } else {
                // A path not starting with "http" is treated as a local file and decoded on this
                // thread. A file that cannot be decoded also gives the default icon.
                if (!avatarPath.startsWith("http")) {
                    mAvatarBitmap = BitmapFactory.decodeFile(avatarPath);
                    if (mAvatarBitmap != null) {
                        mIvAvatar.setImageBitmap(mAvatarBitmap);
                    } else {
                        mIvAvatar.setImageResource(R.drawable.icon_user_avatar_menu);
                    }
                } else {
                    // The remote avatar stays out of the loader's memory and disk caches. Instead,
                    // the first successful download is saved as the local mini avatar, which the
                    // file check above finds on later calls.
                    DisplayOptions option = new DisplayOptions.Builder() //
                            .cacheInMemory(false) //
                            .cacheOnDisk(false) //
                            .build();
                    mImageLoader.loadImage(avatarPath, option, new SimpleOnLoadingListener() {

                        @Override
                        public void onFailed(String imageUri, View view, LoadingException failReason) {
                            mIvAvatar.setImageResource(R.drawable.icon_user_avatar_menu);
                        }

                        @Override
                        public void onComplete(String imageUri, View view, Bitmap bitmap) {
                            if (bitmap != null) {
                                mIvAvatar.setImageBitmap(bitmap);
                                // The download is written only when no mini avatar file exists
                                // yet, so an existing local copy is never overwritten.
                                // refreshGallery is then called on the same file.
                                File file = new File(SaveLoginInfo.getMiniAvatarPathUTF8Encode(mActivity));
                                if (file == null || !file.exists()) {
                                    savePNGToSD(bitmap, file);
                                    refreshGallery(file);
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Items are matched by their display text, so each adapter entry must be a String equal to
        // one of these resource values. An item that matches none of them does nothing.
        String item = (String) parent.getItemAtPosition(position);
        if (mActivity.getString(R.string.setting_my_favorites).equals(item)) {
            Intent intent = new Intent(mActivity, RssFavoriteActivity.class);
            mActivity.startActivity(intent);
            mActivity.overridePendingTransition(R.anim.slide_in_bottom, com.gartetor.core.R.anim.hold);
            StatWrapper.onOpenRssFavorite(mActivity);
        } else if (mActivity.getString(R.string.setting_scan_history).equals(item)) {
            mActivity.startActivity(new Intent(mActivity, ScannedRecordsActivity.class));
            mActivity.overridePendingTransition(R.anim.slide_in_bottom, com.gartetor.core.R.anim.hold);
            StatWrapper.onOpenScanHistory(mActivity);
        } else if (mActivity.getString(R.string.setting_study_process).equals(item)) {
            // 学习历程
            if(pleaseLoginFirst()){
                // Reached only when pleaseLoginFirst returns true. The page URL is
                // WebInterfaces.LEARNING_PORTFOLIO formatted with ProductConfig.productId, and
                // useClientTool is passed as 1.
                Intent intent = new Intent(mActivity, LearningPortfolio.class);
                intent.putExtra("title", "学习历程");
                intent.putExtra("useClientTool", 1);
                intent.putExtra("url", String.format(WebInterfaces.LEARNING_PORTFOLIO, ProductConfig.productId));
                startActivity(intent);
                mActivity.overridePendingTransition(R.anim.slide_in_bottom, com.gartetor.core.R.anim.hold);
            }
        } else if (mActivity.getString(R.string.setting_borrow_info).equals(item)) {
            if (pleaseLoginFirst()) {
                Intent intent = new Intent(mActivity, BorrowingInformationLoading.class);
                // Request code 500 marks the borrowing-information result. This entry fades in
                // with alpha_in instead of sliding up like the others.
                mActivity.startActivityForResult(intent, 500);
                mActivity.overridePendingTransition(R.anim.alpha_in, com.gartetor.core.R.anim.hold);
                StatWrapper.onOpenBorrowInfo(mActivity);
            }
        } else if (mActivity.getString(R.string.setting_message_center).equals(item)) {
            mActivity.startActivity(new Intent(mActivity, MessageCenterActivity.class));
            mActivity.overridePendingTransition(R.anim.slide_in_bottom, com.gartetor.core.R.anim.hold);
        } else if (mActivity.getString(R.string.setting_feedback).equals(item)) {
            mActivity.startActivity(new Intent(mActivity, FeedbackActivity.class));
            mActivity.overridePendingTransition(R.anim.slide_in_bottom, com.gartetor.core.R.anim.hold);
        }
    }

    @Override
    protected void findViews() {
        // super.findViews runs first because mBtnSetting, which this class never assigns itself,
        // must be in place before a listener is attached. The button opens FySettingsActivity.
        super.findViews();
        mBtnSetting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent downLoad = new Intent(mActivity, FySettingsActivity.class);
                mActivity.startActivity(downLoad);
                mActivity.overridePendingTransition(R.anim.slide_in_bottom, com.gartetor.core.R.anim.hold);
            }
        });
    }
}
