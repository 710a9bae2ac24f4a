// Stand-in for the customised ZXing barcode capture screen (camera device; not served by any registry): the code is typed instead of scanned.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Gives back the code in the extra "CaptureIsbn". Unless the extra "show_input_view" is true, a
 * second button hands the typing to the caller's own input view: it gives back "inputIsbn" true.
 */
public class CaptureActivity2 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView hint = new TextView(this);
        hint.setText("输入条码/ISBN");
        final EditText code = new EditText(this);
        code.setSingleLine();
        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String text = code.getText().toString().trim();
                if (text.length() > 0) {
                    setResult(RESULT_OK, new Intent().putExtra("CaptureIsbn", text));
                    finish();
                }
            }
        });
        layout.addView(hint);
        layout.addView(code);
        layout.addView(ok);
        if (!getIntent().getBooleanExtra("show_input_view", false)) {
            Button input = new Button(this);
            input.setText("手动输入");
            input.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    setResult(RESULT_OK, new Intent().putExtra("inputIsbn", true));
                    finish();
                }
            });
            layout.addView(input);
        }
        setContentView(layout);
    }
}
