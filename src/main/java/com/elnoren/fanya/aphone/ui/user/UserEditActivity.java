/*
 * Fills three edit fields from the stored user when the screen opens. Nothing here reads the
 * fields back.
 */
package com.elnoren.fanya.aphone.ui.user;

import android.os.Bundle;
import android.widget.EditText;

import com.android.common.BaseActivity;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.common.MoocConfig;
import com.elnoren.fanya.common.model.User;

/**
 * The logged-in user's name, department and class, opened from the profile's edit button. The
 * code names no server call that saves them.
 */
public class UserEditActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_edit);
        // The user is dereferenced without a null check, so this screen must only open while a
        // user is stored.
        User user = MoocConfig.getUser(this);
        ((EditText) findViewById(R.id.et_name)).setText(user.name);
        ((EditText) findViewById(R.id.et_department)).setText(user.department);
        ((EditText) findViewById(R.id.et_clazz)).setText(user.clazz);
    }
}
