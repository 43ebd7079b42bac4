package com.rentatix.rentatix.application;

import com.rentatix.rentatix.actions.ServerRequest;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads channel data shipped with the app (lines as the channel data reply) into the data store.
 */
final class ResourcePreloader {

    private ResourcePreloader() {
    }

    static void preload(DataManager dataManager, InputStream stream) throws IOException {
        // The whole stream is read as text first, then its lines are stored as channel rows in one
        // call.
        dataManager.getDataStore().storeChannels(ServerRequest.lines(ServerRequest.readText(stream)));
    }
}
