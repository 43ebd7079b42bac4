package com.rentatix.rentatix.application;

import android.util.Log;

/**
 * Logs under "Rentatix" and a tag of its own.
 */
final class TagLogger {
    private final String tag;

    TagLogger(String tag) {
        this.tag = "Rentatix/" + tag;
    }

    final void error(Throwable t) {
        // String.valueOf gives the text "null" when the throwable has no message.
        Log.e(tag, String.valueOf(t.getMessage()), t);
    }
}
