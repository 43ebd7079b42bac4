package com.rentatix.rentatix;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.rentatix.rentatix.exceptions.RentatixLaunchException;

/**
 * Makes the intent that launches the AR browser's tracker screen.
 */
public final class RentatixCustomIntentFactory {

    /**
     * The class has static methods only.
     */
    private RentatixCustomIntentFactory() {
    }

    /**
     * @param userAgentTag the tag the app is known by to the server
     * @param appVersion the app's version
     * @return an intent for {@link TrackerActivity} carrying both values
     * @throws RentatixLaunchException when either value is empty
     */
    public static Intent getRentatixLaunchIntent(Context context, String userAgentTag, String appVersion)
            throws RentatixLaunchException {
        // TextUtils.isEmpty is true for null as well as for "", so a missing value is refused
        // here. The user agent is never built from a missing part this way.
        if (TextUtils.isEmpty(userAgentTag) || TextUtils.isEmpty(appVersion)) {
            throw new RentatixLaunchException("The user agent tag and the app version must be given");
        }
        return new Intent(context, TrackerActivity.class)
                .putExtra(TrackerActivity.EXTRA_USER_AGENT_TAG, userAgentTag)
                .putExtra(TrackerActivity.EXTRA_APP_VERSION, appVersion);
    }
}
