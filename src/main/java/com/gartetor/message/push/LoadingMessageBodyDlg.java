package com.gartetor.message.push;

import com.gartetor.messagecenter.MessageProfile;
import com.gartetor.ui.InfoActivity;

/**
 * A pushed message-center message (extra "pushMessage").
 */
public class LoadingMessageBodyDlg extends InfoActivity {

    private MessageProfile message() {
        return (MessageProfile) getIntent().getSerializableExtra("pushMessage");
    }

    @Override
    protected CharSequence getScreenTitle() {
        return message().getTitle();
    }

    @Override
    protected CharSequence getBody() {
        return message().getTime() + "\n\n" + message().getContent();
    }
}
