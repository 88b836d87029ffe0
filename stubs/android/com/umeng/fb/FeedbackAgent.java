/*
 * Stand-in for the Umeng feedback SDK's FeedbackAgent (not served by any registry here). There is no feedback
 * server: sync and the user-info upload do nothing; startFeedbackActivity opens the plain ConversationActivity
 * with the welcome text. Called members only.
 */
package com.umeng.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class FeedbackAgent {

    private final Context context;
    private String welcomeInfo;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public void sync() {
    }

    /**
     * Empty here, like openFeedbackPush, where the SDK's turns off voice messages in its
     * conversation screen.
     */
    public void closeAudioFeedback() {
    }

    public void openFeedbackPush() {
    }

    public void setWelcomeInfo(String welcomeInfo) {
        this.welcomeInfo = welcomeInfo;
    }

    public void updateUserInfo() {
    }

    public void startFeedbackActivity() {
        Intent intent = new Intent(context, ConversationActivity.class);
        intent.putExtra(ConversationActivity.EXTRA_WELCOME, welcomeInfo);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
