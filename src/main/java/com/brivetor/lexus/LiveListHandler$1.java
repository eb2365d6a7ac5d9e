package com.brivetor.lexus;

import com.brivetor.channel.ChannelItem;
import com.brivetor.lexus.dialog.PincodeListener;

final class LiveListHandler$1 implements PincodeListener {

    private ChannelItem channel;
    private LiveListHandler activity;

    LiveListHandler$1(LiveListHandler handler, ChannelItem item) {
        this.activity = handler;
        this.channel = item;
    }

    @Override
    public void onResult(boolean verified) {
        if (verified) {
            this.activity.activity.listLayout.setVisibility(4);
            if (this.activity.activity.videoView.isPlaying()) {
                this.activity.activity.videoView.stopPlayback();
            }

            LiveListActivity.setPinVerified(this.activity.activity, true);
            LiveListActivity.setCurrentChannelId(this.activity.activity, this.channel.getChannelId());
            this.activity.activity.playChannel(this.channel, true);
        }
    }
}
