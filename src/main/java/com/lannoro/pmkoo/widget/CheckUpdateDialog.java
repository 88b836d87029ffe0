/*
 * A title-less update prompt that shows the installed version beside a given newest version. For a
 * forced or optional status, it lists the change notes, and its button starts UpdateService and
 * then closes. For any other status, the list is hidden and the button only closes. The close
 * image dismisses in every case, and touching outside never does. The details, status and version
 * are fixed at construction and applied once in onCreate through initView.
 */
package com.lannoro.pmkoo.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dd.CircularProgressButton;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.adapter.AppUpdateDetailAdapter;
import com.lannoro.pmkoo.service.UpdateService;
import com.utils.AndroidUtils;

import java.util.LinkedList;
import java.util.List;

public class CheckUpdateDialog extends Dialog {

    private Context context;
    private ImageView quxiaoBtn;
    private CircularProgressButton quedingBtn;
    private ListView detailListView;
    private TextView oldVersion, newVersion;
    private int updateStatus;
    private List<String> details;
    private String version;

    /**
     * Codes for the updateStatus argument; only 1 and 2 show the change list and the upgrade
     * action, and any other value, including unknown numbers, takes the plain-close path.
     */
    public static final int NOT_NEED_UPDATE = 0;
    public static final int OPTIONAL_UPDATE = 1;
    public static final int FORCE_UPDATE = 2;

    public static final String NOT_NEED_UPDATE_STR = "当前为最新版本";
    public static final String FORCE_UPDATE_STR = "不使用本次更新，可能会出现兼容问题。";
    public static final String OPTIONAL_UPDATE_STR = "本次更新为可选更新";
    /**
     * Patterns with one %s slot; for example, a version of "1.2" renders as 最新版本:1.2.
     */
    public static final String OLD_VERSION_FORMAT_STR = "当前版本:%s";
    public static final String NEW_VERSION_FORMAT_STR = "最新版本:%s";

    public CheckUpdateDialog(Context context, List<String> details, int updateStatus,
            String version) {
        super(context);
        this.version = version;
        this.context = context;
        // A null list becomes an empty one so the adapter always receives a list; a given list is
        // kept by reference.
        if (null != details) {
            this.details = details;
        } else {
            this.details = new LinkedList<String>();
        }
        this.updateStatus = updateStatus;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate and setContentView, since window features must be set
        // before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_update_dialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCanceledOnTouchOutside(false);
        quedingBtn = (CircularProgressButton) findViewById(R.id.submitButton);
        quxiaoBtn = (ImageView) findViewById(R.id.close_dialog);
        detailListView = (ListView) findViewById(R.id.detail_list);
        newVersion = (TextView) findViewById(R.id.new_version);
        oldVersion = (TextView) findViewById(R.id.old_version);
        initView();
    }

    private void initView() {
        oldVersion.setText(String.format(OLD_VERSION_FORMAT_STR, AndroidUtils.getVersionInfo()));
        newVersion.setText(String.format(NEW_VERSION_FORMAT_STR, version));
        // Forced and optional updates share this branch and look the same here; the close image
        // dismisses either one.
        if (FORCE_UPDATE == updateStatus || OPTIONAL_UPDATE == updateStatus) {
            detailListView.setVisibility(View.VISIBLE);
            detailListView.setAdapter(new AppUpdateDetailAdapter(context, details));
            quedingBtn.setText("升级");
            quedingBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The download is handed to a Service, so the work does not depend on this
                    // dialog, which closes straight away.
                    Intent mIntent = new Intent(context, UpdateService.class);
                    context.startService(mIntent);
                    dismiss();
                }
            });

            quxiaoBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            // GONE rather than INVISIBLE, so the hidden list takes up no layout space.
            detailListView.setVisibility(View.GONE);
            quedingBtn.setText("确定");
            quedingBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            quxiaoBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }
}
