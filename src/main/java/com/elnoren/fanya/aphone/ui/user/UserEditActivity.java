package com.elnoren.fanya.aphone.ui.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.common.BaseActivity;
import com.android.common.content.AsyncLoader;
import com.android.common.utils.HttpUtils;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.common.FyConstantModule;
import com.elnoren.fanya.common.MoocConfig;
import com.elnoren.fanya.common.http.Api;
import com.elnoren.fanya.common.model.User;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Edits the logged-in user's name, department and class on the passport server. The server
 * answers with the user as the login does, and that becomes the stored user.
 */
public class UserEditActivity extends BaseActivity implements View.OnClickListener {
    private static final String URL_UPDATE_USER = FyConstantModule.URL_PASSPORT_BASE
            + "api/updateuser?uid=%s&name=%s&department=%s&clazz=%s";
    private EditText etName;
    private EditText etDepartment;
    private EditText etClazz;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_edit);
        etName = (EditText) findViewById(R.id.et_name);
        etDepartment = (EditText) findViewById(R.id.et_department);
        etClazz = (EditText) findViewById(R.id.et_clazz);
        User user = MoocConfig.getUser(this);
        etName.setText(user.name);
        etDepartment.setText(user.department);
        etClazz.setText(user.clazz);
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String name = etName.getText().toString().trim();
        if (name.length() == 0) {
            Toast.makeText(this, R.string.cannot_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        new AsyncLoader<String, Void, User>() {
            @Override
            protected User doInBackground(String... params) {
                String reply = HttpUtils.httpGet(String.format(URL_UPDATE_USER, enc(MoocConfig.getUserid(UserEditActivity.this)),
                        enc(params[0]), enc(params[1]), enc(params[2])), null);
                return reply == null ? null : Api.parseUser(reply, UserEditActivity.this);
            }

            @Override
            protected void onPostExecute(User result) {
                if (result == null || TextUtils.isEmpty(result.userid)) {
                    Toast.makeText(UserEditActivity.this, result == null || TextUtils.isEmpty(result.msg)
                            ? getString(R.string.please_check_network) : result.msg, Toast.LENGTH_SHORT).show();
                    return;
                }
                MoocConfig.setUser(UserEditActivity.this, result);
                finish();
            }
        }.execute(name, etDepartment.getText().toString().trim(), etClazz.getText().toString().trim());
    }

    private static String enc(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
