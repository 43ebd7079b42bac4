/*
 * Turns the outcome of a server data request for an augmentation into either delivered data or an
 * error event. On success the response is cast to a string and handed, with the pending data
 * requirement, to AugmentationDataLoader.provideData. On failure an AugmentationErrorEvent
 * carrying the augmentation id goes to the host's event handler. The URLs and preview flag are
 * used only by the DataRequest constructor.
 */
package com.rentatix.rentatix.application;

import com.rentatix.rentatix.actions.DataRequest;
import com.rentatix.rentatix.actions.RequestError;
import com.rentatix.rentatix.actions.ServerRequest;
import com.rentatix.rentatix.augmentationevents.AugmentationDataRequired;
import com.rentatix.rentatix.augmentationevents.AugmentationErrorEvent;
import com.rentatix.rentatix.augmentationevents.AugmentationEvent;
import com.rentatix.rentatix.augmentationevents.AugmentationEventHandler;
import com.rentatix.rentatix.interfaces.AugmentationHost;

final class AugmentationDataCallback extends DataRequest {
    final AugmentationDataLoader owner;
    final AugmentationDataRequired dataRequired;
    final AugmentationEvent event;
    final boolean suppressErrors;
    final String augmentationId;

    AugmentationDataCallback(AugmentationDataLoader ownerArg, String overlayURL, String augmentationURL,
                             boolean preview,
                             AugmentationDataRequired dataRequiredArg,
                             AugmentationEvent eventArg, boolean suppressErrorsArg,
                             String augmentationIdArg) {
        super(overlayURL, augmentationURL, preview);
        owner = ownerArg;
        dataRequired = dataRequiredArg;
        event = eventArg;
        suppressErrors = suppressErrorsArg;
        augmentationId = augmentationIdArg;
    }

    @Override
    public final void onResult(ServerRequest request, Object data) {
        // The result is assumed to be the XML text; any other payload type throws
        // ClassCastException here.
        // Delivery goes through the static loader method, so the owner field is not consulted on
        // success.
        AugmentationDataLoader.provideData(dataRequired, (String) data);
    }

    /**
     * The failure is dropped silently in three cases: suppressErrors is set, DataManager has no
     * augmentation host, or the host has no event handler. The RequestError itself is never passed
     * on; the event carries only the augmentation id.
     */
    @Override
    public final void onFailure(ServerRequest<String> request, RequestError error) {
        AugmentationHost augmentationHost = DataManager.getInstance().getAugmentationHost();
        if ((!suppressErrors) && (augmentationHost != null)) {
            AugmentationEventHandler handler = augmentationHost.getEventHandler();
            if (handler != null) {
                handler.onAugmentationEvent(new AugmentationErrorEvent(augmentationId));
            }
        }
    }
}
