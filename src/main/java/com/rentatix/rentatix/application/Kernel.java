package com.rentatix.rentatix.application;

import android.os.Handler;

import com.rentatix.rentatix.interfaces.StatusListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Front of the tracking kernel. The native tracking engine behind it is not part of this build,
 * so starting always succeeds: start() reports ready and stop() reports idle.
 */
public final class Kernel {
    private final Handler handler;
    /**
     * The list is guarded by the Kernel's lock.
     */
    private final List<StatusListener> listeners = new ArrayList<StatusListener>();

    Kernel(Handler handler) {
        this.handler = handler;
    }

    public final synchronized void addStatusListener(StatusListener listener) {
        listeners.add(listener);
    }

    public final synchronized void removeStatusListener(StatusListener listener) {
        listeners.remove(listener);
    }

    public final void start() {
        // The status is told later, on the handler. A listener added right after start() still
        // hears it, because the list is read when the post runs.
        postStatus(true);
    }

    public final void stop() {
        postStatus(false);
    }

    /**
     * Tells the listeners on the handler, over a copy, since a listener may remove itself.
     */
    private void postStatus(final boolean ready) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                StatusListener[] copy;
                synchronized (Kernel.this) {
                    copy = listeners.toArray(new StatusListener[0]);
                }
                for (StatusListener listener : copy) {
                    if (ready) {
                        listener.onReady();
                    } else {
                        listener.onIdle();
                    }
                }
            }
        });
    }
}
