/*
 * Keeps scanned codes as a JSON array string under "records" in private shared preferences.
 * addRecord appends to the end and getBody walks the array backwards, so the newest code comes
 * first.
 */
package com.gartetor.ui.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.gartetor.R;
import com.gartetor.ui.InfoActivity;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The codes the user has scanned, newest first.
 */
public class ScannedRecordsActivity extends InfoActivity {

    private static final String PREFS = "scanRecords";

    private static JSONArray records(Context context) {
        try {
            // A missing entry reads as "[]", an empty array.
            return new JSONArray(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("records", "[]"));
        } catch (JSONException e) {
            // Unparsable stored text is treated as no records.
            return new JSONArray();
        }
    }

    public static void addRecord(Context context, String code) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Appends without checking, so a code scanned twice is stored twice; for example records A
        // then B render as "B" then "A".
        sp.edit().putString("records", records(context).put(code).toString()).commit();
    }

    @Override
    protected CharSequence getScreenTitle() {
        return getString(R.string.setting_scan_history);
    }

    @Override
    protected CharSequence getBody() {
        JSONArray records = records(this);
        StringBuilder sb = new StringBuilder();
        for (int i = records.length() - 1; i >= 0; i--) {
            sb.append(records.optString(i)).append('\n');
        }
        return sb;
    }
}
