/*
 * A form for posting a new discussion topic in the current class. onCreate binds the title and
 * body fields; for a user whose roleid is "1", it swaps the student ask section for the teacher
 * publish section and hides the normal publish button. Either publish button checks that the
 * trimmed title and body are not empty, then sends the post on a background thread. Success closes
 * the screen, and failure shows a toast. Knowledge selection is a round trip to
 * SelectKnowledgeActivity with request code 0, and its result replaces selectedIds.
 */
package com.elnoren.fanya.aphone.ui.discuss;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.common.BaseActivity;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.common.Global;
import com.elnoren.fanya.common.MoocConfig;
import com.elnoren.fanya.common.http.Api;

import java.util.ArrayList;

/**
 * <h1>发表讨论</h1>
 */
public class DiscussNewActivity extends BaseActivity implements View.OnClickListener {
    private EditText subjectText;
    private EditText contentText;

    private LinearLayout student_ask;
    private RelativeLayout teacher_publish;

    private CheckBox cb_ask;

    /**
     * Stops a second publish while one is in flight. It is set on the UI thread before the worker
     * starts, and cleared by the worker after it queues the result.
     */
    private boolean sending;

    ProgressDialog progressDialog;

    private ArrayList<String> selectedIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discuss_new);
        subjectText = (EditText) findViewById(R.id.subject);
        contentText = (EditText) findViewById(R.id.content);
        cb_ask = (CheckBox) findViewById(R.id.cb_ask);
        findViewById(R.id.publish).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.publish_teacher).setOnClickListener(this);
        findViewById(R.id.select_knowledge).setOnClickListener(this);

        student_ask = (LinearLayout) findViewById(R.id.student_ask);
        teacher_publish = (RelativeLayout) findViewById(R.id.teacher_publish);

        // The publish request reads the class and its course from Global.curClazz, so without a
        // current class the screen closes.
        if (Global.curClazz == null) {
            finish();
        }

        // Starts from any ids passed in by the caller, which can be null.
        selectedIds = (ArrayList<String>) getIntent().getSerializableExtra("selectedIds");
        if ("1".equals(MoocConfig.getUser(this).roleid)) {
            student_ask.setVisibility(View.GONE);
            teacher_publish.setVisibility(View.VISIBLE);
            findViewById(R.id.publish).setVisibility(View.INVISIBLE);
        }
    }

    private boolean check(EditText editText) {
        // Text is trimmed, so a field holding only spaces counts as empty; it then gets a red
        // "cannot be empty" error and takes focus.
        String text = editText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            String tip = "<font color=#cc0000>%s</font>";
            CharSequence nullTip = Html.fromHtml(String.format(tip, getString(R.string.cannot_empty)));
            editText.setError(nullTip);
            editText.requestFocusFromTouch();
            editText.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cancel) {
            onBackPressed();
        } else if (v.getId() == R.id.select_knowledge) {
            Intent intent = new Intent(this, SelectKnowledgeActivity.class);
            intent.putExtra(SelectKnowledgeActivity.EXTRA_SELECTED_IDS, selectedIds);
            startActivityForResult(intent, 0);
        } else if (v.getId() == R.id.publish || v.getId() == R.id.publish_teacher) {
            if (sending) {
                return;
            }
            // The && stops at the first failing check, so only the first empty field is marked.
            if (check(subjectText) && check(contentText)) {
                final String title = subjectText.getText().toString().trim();
                final String content = contentText.getText().toString().trim();
                final boolean isAsk = cb_ask.isChecked();

                // The dialog is created once and reused for later sends.
                if (null == progressDialog) {
                    progressDialog = new ProgressDialog(this);
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                }
                progressDialog.show();
                sending = true;
                new Thread() {
                    public void run() {
                        String ut;
                        // A roleid of "1" is sent as user type "t", and any other roleid as "s".
                        if ("1".equals(MoocConfig.getUser(DiscussNewActivity.this).roleid)) {
                            ut = "t";
                        } else {
                            ut = "s";
                        }
                        final boolean result = Api.discussPublish(DiscussNewActivity.this, MoocConfig
                                .getUser(DiscussNewActivity.this).userid, Global.curClazz.id, Global.curClazz.course.id, title,
                                content, selectedIds, isAsk, ut);
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (result) {
                                    finish();
                                } else {
                                    Toast.makeText(DiscussNewActivity.this, R.string.publish_error, Toast.LENGTH_LONG).show();
                                }
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        });
                        // This reset runs on the worker thread right after the result is queued,
                        // so it can happen before the dialog is dismissed.
                        sending = false;
                    }
                }.start();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed selection replaces the ids; a cancelled selection keeps the previous
        // list.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            selectedIds = (ArrayList<String>) data.getSerializableExtra("selectedIds");
        }

    }

}
