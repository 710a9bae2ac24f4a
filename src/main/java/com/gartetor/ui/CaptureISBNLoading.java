package com.gartetor.ui;

import android.os.Bundle;

import com.gartetor.school.SaveLoginInfo;
import com.gartetor.ui.settings.ScannedRecordsActivity;

/**
 * A scanned borrow-machine code (extra "CaptureIsbn"). It needs a logged-in user: otherwise it
 * closes at once with result 1, and the caller asks the user to log in.
 */
public class CaptureISBNLoading extends InfoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SaveLoginInfo.getMode(this) == SaveLoginInfo.UNLOGIN) {
            setResult(1);
            finish();
            return;
        }
        ScannedRecordsActivity.addRecord(this, getIntent().getStringExtra("CaptureIsbn"));
    }

    @Override
    protected CharSequence getScreenTitle() {
        return "Scan result";
    }

    @Override
    protected CharSequence getBody() {
        return getIntent().getStringExtra("CaptureIsbn");
    }
}
