/*
 * Shows a username/password form and logs the user in over the network, then returns to the
 * reader. When the OK listener runs, it checks that both fields are non-empty and starts a worker
 * thread that calls startLogin. startLogin builds a GB2312-encoded query, downloads and parses the
 * JSON reply, and stores it through UsersUtil. It hands back an int code, which the UI thread
 * turns into a toast and, on 0, an intent to the reader. judgeLoginType runs once in onCreate and
 * fills userNameIn, ssid and fromType from the launching intent; the click path reads these later.
 */
package com.elnoren.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.core.Res;
import com.elnoren.core.util.StringUtil;
import com.elnoren.reader.util.UsersUtil;
import com.elnoren.util.ConstantModule;
import com.elnoren.util.DownloadData;
import com.elnoren.util.Util;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.activity.RoboActivity;

public class Login extends RoboActivity {

    private static final String TAG = "Login";

    /**
     * Injected by RoboGuice when the activity is created, and sent to the server as the Hddinfo
     * parameter.
     */
    @Inject
    @Named("uniqueId")
    private String uniqueId;

    private Button btnOk, btnCancel;

    /**
     * Holds the last parsed reply; it is written on the worker thread and not read anywhere else
     * in this class.
     */
    private JSONObject loginObject;

    private int fromType;

    private String ssid;

    /**
     * Set only when the activity is opened with loginType 1, so that the reply can also be stored
     * under the name it was opened for.
     */
    private String userNameIn;

    private EditText edtUserName, edtPassword;

    private LinearLayout tipLayout;

    private TextView tipText;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android requires window features to be requested before setContentView adds the content.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        mContext = this;

        // The layout and every view id are looked up by name at run time through Res, not through
        // generated R constants.
        setContentView(Res.getResourceId(this, "layout", "login_readerex"));

        injectViews();

        btnOk.setOnClickListener(okOnClick);
        btnCancel.setOnClickListener(cancelOnClick);

        // Must run after injectViews, because it may write the preset name into edtUserName.
        judgeLoginType();
    }

    /**
     * Returns 0 on success, -1 if the download gave no stream, -500 if the reply is not valid
     * JSON, and -3 if the reply's result is 1 or 20.
     */
    private int startLogin(String userName, String password,
            String hddInfo) {
        DownloadData dl = new DownloadData();

        String strParam = "UserName=";
        String userNameEnc = null;
        String passwordEnc = null;
        try {
            userNameEnc = URLEncoder.encode(userName, "GB2312");
            passwordEnc = URLEncoder.encode(password, "GB2312");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        strParam += userNameEnc;
        strParam += "&UserPwd=";
        strParam += passwordEnc;
        strParam += "&Hddinfo=";
        strParam += hddInfo;
        strParam += "&Proc=3&SSVer=";
        strParam += ConstantModule.SS_VER;
        // The query string is appended directly to the login_url resource, with no separator added
        // here.
        String url = getString(Res.getResourceId(mContext, "string", "login_url"))
                + strParam;
        InputStream istream = dl.download(url);
        if (istream == null) {
            return -1;
        } else {
            String loginJson = convertStream2String(istream);
            try {
                loginObject = new JSONObject(loginJson);
            } catch (JSONException e) {
                e.printStackTrace();
                return -500;
            }
            if (loginObject == null) {
                return -2;
            } else {
                // optInt yields 0 when "result" is absent, so a reply without that key takes the
                // success path.
                int loginResult = loginObject.optInt("result");
                if (loginResult == 1 || loginResult == 20) {
                    return -3;
                } else {
                    UsersUtil.saveJson(userName, loginJson);

                    // Example: opened for "abc" and logged in as "xyz", the reply is stored under
                    // both names; opened for "abc" and logged in as "bc", "abc" ends with "bc", so
                    // only "bc" is stored.
                    if (userNameIn != null && !userNameIn.endsWith(userName)) {
                        UsersUtil.saveJson(userNameIn, loginJson);
                    }
                    return 0;
                }
            }
        }
    }

    /**
     * Decodes the stream as GB2312 and joins its lines into one string. If the reader cannot be
     * created, it returns an empty string, which startLogin then reports as -500.
     */
    private String convertStream2String(InputStream istream) {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(istream, "GB2312"));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (reader == null) {
            return sb.toString();
        } else {
            try {
                String readLine = null;
                // readLine strips line terminators, so the lines are joined with nothing between
                // them.
                while ((readLine = reader.readLine()) != null) {
                    sb.append(readLine);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    istream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    private void injectViews() {
        edtUserName = (EditText) Util.v(this, Res.getResourceId(this, "id", "username_edit"));
        edtPassword = (EditText) Util.v(this, Res.getResourceId(this, "id", "password_edit"));
        btnOk = (Button) Util.v(this, Res.getResourceId(this, "id", "btn_login_ok"));
        btnCancel = (Button) Util.v(this, Res.getResourceId(this, "id", "btn_login_cancel"));

        tipLayout = (LinearLayout) Util.v(this, Res.getResourceId(this, "id", "login_tip_layout"));
        tipText = (TextView) Util.v(this, Res.getResourceId(this, "id", "login_tip_text"));
    }

    final View.OnClickListener okOnClick = new View.OnClickListener() { // 登录按钮点击事件
                @Override
                public void onClick(View v) {
                    // If getText returns null, the value stays "" and the empty-field toast is
                    // skipped for that field.
                    String userName = "", password = "";

                    Editable etUserName = edtUserName.getText();
                    if (etUserName != null) {
                        userName = etUserName.toString().trim();
                        if (StringUtil.isEmpty(userName)) {
                            Toast.makeText(Login.this,
                                    getString(Res.getResourceId(mContext, "string", "input_username")),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    Editable etPassword = edtPassword.getText();
                    if (etPassword != null) {
                        password = etPassword.toString().trim();
                        if (StringUtil.isEmpty(password)) {
                            Toast.makeText(Login.this,
                                    getString(Res.getResourceId(mContext, "string", "input_password")),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    // The login goes over the network, so it runs off the UI thread and reports back on it.
                    final String name = userName, pwd = password;
                    new Thread() {
                        public void run() {
                            // Blocks this worker thread for the whole download; the view fields
                            // are touched only in the runOnUiThread block below.
                            final int loginRet = startLogin(name, pwd, uniqueId);
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    // Every non-zero code shows the same failure toast and keeps
                                    // the form open for another try.
                                    if (loginRet == 0) {
                                        Toast.makeText(Login.this,
                                                getString(Res.getResourceId(mContext, "string", "login_succ")),
                                                Toast.LENGTH_SHORT).show();
                                        // Back to the book being read, in the reader.
                                        Intent it = new Intent(ConstantModule.ReaderExAction);
                                        // Unless the activity was opened with loginType 1,
                                        // fromType is 0 and ssid is null here.
                                        it.putExtra("fromType", fromType);
                                        it.putExtra("ssid", ssid);
                                        startActivity(it);
                                        // Finishing removes the login screen, so Back from the
                                        // reader does not return to it.
                                        finish();
                                    } else {
                                        Toast.makeText(Login.this,
                                                getString(Res.getResourceId(mContext, "string", "login_failed")),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }.start();
                }
            };

    final View.OnClickListener cancelOnClick = new View.OnClickListener() { // 取消登录
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Reads the launching intent's extras. If there are none, or loginType is not 1, the form
     * starts empty and the reader state keeps its defaults.
     */
    private void judgeLoginType() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            int logintype = bundle.getInt("loginType", 0);// 默认登录
            if (logintype == 1) {
                String userName = bundle.getString("userName");
                if (userName != null) {
                    userNameIn = userName;
                    edtUserName.setText(userName);
                }
                ssid = bundle.getString("ssid");
                fromType = bundle.getInt("fromType");
            }
        }
    }
}
