/*
 * Handles the channel list response for ChannelSync. A result clears the pending list request and,
 * if the list is non-empty and no data request is outstanding, submits a ChannelDataRequest for
 * those channels. A failure is acted on only when it belongs to the current list request, so a
 * failure from a stale request is ignored.
 */
package com.rentatix.rentatix.application;

import com.rentatix.rentatix.actions.ChannelDataRequest;
import com.rentatix.rentatix.actions.RequestCallback;
import com.rentatix.rentatix.actions.RequestError;
import com.rentatix.rentatix.actions.ServerRequest;

import java.util.List;

final class ListRequestCallback implements RequestCallback {
    final ChannelSync owner;

    ListRequestCallback(ChannelSync c) {
        owner = c;
    }

    @Override
    public final void onResult(ServerRequest request, Object data) {
        List<String> channels = (List<String>) data;
        owner.listRequest = null;
        if ((!channels.isEmpty()) && (owner.dataRequest == null)) {
            owner.dataRequest = new ChannelDataRequest(channels, owner.dataCallback);
            DataManager.getInstance().submit(owner.dataRequest);
        }
    }

    @Override
    public final void onFailure(ServerRequest request, RequestError error) {
        if ((owner.listRequest != null) && (request == owner.listRequest)) {
            owner.listRequest = null;
            // Retry the channel list request later, unless ChannelSync.stop drops it by this token
            DataManager.getInstance().getHandler().postDelayed(new ChannelListRetryTask(this), this, 10000L);
        }
    }
}
