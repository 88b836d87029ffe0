/*
 * Stand-in for the Umeng feedback SDK's conversation screen (opened by FeedbackAgent.startFeedbackActivity()).
 * A plain screen built in code: the welcome text and a text box to write feedback in. Nothing is sent anywhere.
 */
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ConversationActivity extends Activity {

    static final String EXTRA_WELCOME = "welcome";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView welcome = new TextView(this);
        welcome.setText(getIntent().getStringExtra(EXTRA_WELCOME));
        root.addView(welcome);
        EditText input = new EditText(this);
        input.setHint("意见反馈");
        input.setMinLines(4);
        root.addView(input, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }
}
