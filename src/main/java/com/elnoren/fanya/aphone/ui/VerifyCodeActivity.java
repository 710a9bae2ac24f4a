/*
 * Reads path, name, imgUrl and description once from the start intent, and every later request
 * uses those strings. The code picture is fetched in the background, and a tap refetches it.
 * Submit sends the trimmed code in a GET request. The reply is handled in onPostExecute: it either
 * shows the server's error with a fresh picture, or closes the screen.
 */
package com.elnoren.fanya.aphone.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.BaseActivity;
import com.android.common.content.AsyncLoader;
import com.android.common.utils.HttpUtils;
import com.elnoren.fanya.aphone.R;
import com.gartetor.util.NetUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlocks progress reporting when the report server asks for a verify code: shows the server's
 * "description" and the code picture at "imgUrl" (a tap loads a new one), and sends the typed code
 * as parameter "name" to the form at "path". A reply without "error" closes the screen.
 */
public class VerifyCodeActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivCode;
    private EditText etCode;
    private String path;
    private String name;
    private String imgUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_code);
        path = getIntent().getStringExtra("path");
        name = getIntent().getStringExtra("name");
        imgUrl = getIntent().getStringExtra("imgUrl");
        ((TextView) findViewById(R.id.tv_description)).setText(getIntent().getStringExtra("description"));
        ivCode = (ImageView) findViewById(R.id.iv_code);
        etCode = (EditText) findViewById(R.id.et_code);
        ivCode.setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        // Requests the first picture; later ones come from taps on it and from rejected codes.
        loadCodeImage();
    }

    private void loadCodeImage() {
        new AsyncLoader<String, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... params) {
                try {
                    InputStream in = new URL(params[0]).openStream();
                    try {
                        // decodeStream gives null for data that is not an image, which ends the
                        // same way as a network failure.
                        return BitmapFactory.decodeStream(in);
                    } finally {
                        // The stream is closed whether or not decoding succeeds.
                        in.close();
                    }
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                // A failed load keeps the previous picture instead of clearing the view.
                if (result != null) {
                    ivCode.setImageBitmap(result);
                }
            }
        }.execute(imgUrl);
    }

    @Override
    public void onClick(View v) {
        // Only the picture and the submit button have this listener, so any other view here is the
        // submit.
        if (v == ivCode) {
            loadCodeImage();
            return;
        }
        String code = etCode.getText().toString().trim();
        // Input of only spaces trims to empty and is refused before any request is made.
        if (code.length() == 0) {
            Toast.makeText(this, R.string.cannot_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        new AsyncLoader<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                // Adds the code as one query parameter, using & when path already has a query:
                // path "a?x=1" with name "code" gives "a?x=1&code=" followed by the encoded code.
                return HttpUtils.httpGet(path + (path.contains("?") ? "&" : "?") + name + "="
                        + NetUtil.encode(params[0]), null);
            }

            @Override
            protected void onPostExecute(String result) {
                // A null reply is taken as a network failure, and the typed code is kept so it can
                // be sent again.
                if (result == null) {
                    Toast.makeText(VerifyCodeActivity.this, R.string.please_check_network, Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject reply = new JSONObject(result);
                    // Only a non-empty "error" counts as a rejection; the field is cleared and a
                    // new picture is fetched, so the next try answers a new code.
                    if (!TextUtils.isEmpty(reply.optString("error"))) {
                        Toast.makeText(VerifyCodeActivity.this, reply.optString("error_description"),
                                Toast.LENGTH_SHORT).show();
                        etCode.setText("");
                        loadCodeImage();
                        return;
                    }
                } catch (JSONException e) {
                    // a reply that is not JSON carries no error
                }
                // Reached for any reply without an error, JSON or not; the screen closes without
                // setting a result.
                finish();
            }
        }.execute(code);
    }
}
