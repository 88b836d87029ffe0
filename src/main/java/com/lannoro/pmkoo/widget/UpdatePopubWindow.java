/*
 * Inflates the update layout and fills the title, the version line and the change list from the
 * constructor arguments. It wires two buttons and shows itself centred over a dimmed full-screen
 * backdrop. The constructor is the whole lifecycle, so callers only build it.
 */
package com.lannoro.pmkoo.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.adapter.AppUpdateDetailAdapter;
import com.lannoro.pmkoo.service.UpdateService;

import java.util.List;

/**
 * Offers a newer version found at start or in settings: its number, its changes and an upgrade
 * button that starts UpdateService. It shows itself over anchor from the constructor.
 */
public class UpdatePopubWindow extends PopupWindow {

    public UpdatePopubWindow(final Activity context, View anchor, List<String> details, int checkResult,
            String version) {
        View view = View.inflate(context, R.layout.update_popub_window_layout, null);
        TextView title = (TextView) view.findViewById(R.id.update_popub_window_title);
        // Only a checkResult equal to CheckUpdateDialog.FORCE_UPDATE picks the forced title; every
        // other value gets the optional one. The texts and the version format come from
        // CheckUpdateDialog.
        title.setText(CheckUpdateDialog.FORCE_UPDATE == checkResult ? CheckUpdateDialog.FORCE_UPDATE_STR
                : CheckUpdateDialog.OPTIONAL_UPDATE_STR);
        ((TextView) view.findViewById(R.id.update_pop_version_code_txt))
                .setText(String.format(CheckUpdateDialog.NEW_VERSION_FORMAT_STR, version));
        ((ListView) view.findViewById(R.id.update_pop_detail_list))
                .setAdapter(new AppUpdateDetailAdapter(context, details));
        view.findViewById(R.id.update_popub_window_check_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The download itself is left to UpdateService; the popup only starts it and
                // closes.
                context.startService(new Intent(context, UpdateService.class));
                dismiss();
            }
        });
        view.findViewById(R.id.update_pop_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        // ARGB 0x80000000 is black at about half alpha, which dims the screen behind the content.
        setBackgroundDrawable(new ColorDrawable(0x80000000));
        // Focusable lets the popup receive key events such as back.
        setFocusable(true);
        setContentView(view);
        // Shown only after all content and size settings are in place.
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }
}
