/*
 * Each checkVersion call makes one check. The request and JSON parsing run in AsyncLoader's
 * doInBackground, and the reply is compared with the installed version name in onPostExecute. A
 * missing reply, bad JSON or a finishing activity ends the check quietly without a dialog.
 */
package com.elnoren.fanya.aphone.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.android.common.content.AsyncLoader;
import com.android.common.utils.HttpUtils;
import com.android.common.utils.VersionUtil;
import com.elnoren.fanya.common.FyConstantModule;
import com.gartetor.ApplicationConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * When the app has updates switched on (ApplicationConfig.isUpdateVersion), asks the server for
 * the current version ({"version","url","msg"}) and, if it is not the installed one, offers its
 * download in the browser.
 */
public class FyUpdateVersionHandler {
    private static final String URL_VERSION = FyConstantModule.URL_MOOC_BASE + "phone/version?view=json";
    private final Activity activity;

    public FyUpdateVersionHandler(Activity activity) {
        this.activity = activity;
    }

    public void checkVersion() {
        // The switch is read on every call, so turning it off stops later checks without a new
        // handler.
        if (!ApplicationConfig.isUpdateVersion) {
            return;
        }
        new AsyncLoader<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                try {
                    String reply = HttpUtils.httpGet(URL_VERSION, null);
                    // A null reply and a body that is not JSON both become null, which
                    // onPostExecute treats as nothing to do.
                    return reply == null ? null : new JSONObject(reply);
                } catch (JSONException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(final JSONObject result) {
                // This is a plain string comparison, not an ordering, so a server "1.2" against an
                // installed "1.3" still offers the download. A finishing activity is skipped
                // because it can no longer show a dialog.
                if (result == null || activity.isFinishing()
                        || result.optString("version").equals(VersionUtil.getAppVersionName(activity))) {
                    return;
                }
                // Cancel only closes the dialog; nothing is asked again until the next
                // checkVersion call.
                new AlertDialog.Builder(activity).setMessage(result.optString("msg"))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The url is read when OK is pressed and opened by whatever app
                                // handles ACTION_VIEW for it.
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result.optString("url"))));
                            }
                        }).setNegativeButton(android.R.string.cancel, null).show();
            }
        }.execute();
    }
}
