package com.gartetor.ui;

/**
 * The user's borrowing information.
 */
public class BorrowingInformationLoading extends InfoActivity {

    @Override
    protected CharSequence getScreenTitle() {
        return getString(com.gartetor.R.string.setting_borrow_info);
    }
}
