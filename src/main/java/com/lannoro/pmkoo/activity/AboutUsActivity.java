/*
 * Shows the about screen: onCreate inflates the layout, writes the app version from
 * AndroidUtils.getVersion() with a "(版本)" suffix into the version label, and routes taps on the
 * back container to finish(), which closes the screen.
 */
package com.lannoro.pmkoo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannoro.pmkoo.R;
import com.utils.AndroidUtils;

/**
 * 关于我们界面
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout mBackContainer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us_activity);
        mBackContainer = (LinearLayout) findViewById(R.id.back_container);
        mBackContainer.setOnClickListener(this);
        TextView version = (TextView) findViewById(R.id.version);
        // The version string is joined to the suffix as-is, so a version of 1.2 displays as
        // 1.2(版本).
        version.setText(AndroidUtils.getVersion()+"(版本)");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.back_container:
                finish();
                break;
            default:
                break;
        }
    }
}
