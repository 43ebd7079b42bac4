/*
 * Takes the reply to the owner's channel data request and writes its lines into the data store.
 */
package com.rentatix.rentatix.application;

import com.rentatix.rentatix.actions.RequestCallback;
import com.rentatix.rentatix.actions.RequestError;
import com.rentatix.rentatix.actions.ServerRequest;

import java.util.List;

/**
 * Keeps the channel data reply in the data store.
 */
final class ChannelDataCallback implements RequestCallback<List<String>> {
    final ChannelSync owner;

    ChannelDataCallback(ChannelSync c) {
        owner = c;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onResult(ServerRequest<List<String>> request, Object data) {
        // Cleared on success and on failure alike, so the owner never holds a request that has
        // finished.
        owner.dataRequest = null;
        DataStore store = DataManager.getInstance().getDataStore();
        // The store is null when the database can't be opened, and the reply is then dropped.
        if (store != null) {
            store.storeChannels((List<String>) data);
        }
    }

    @Override
    public final void onFailure(ServerRequest<List<String>> request, RequestError error) {
        owner.dataRequest = null;
    }
}
