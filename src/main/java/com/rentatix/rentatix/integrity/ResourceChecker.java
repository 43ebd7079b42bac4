/*
 * Checks the raw resources against the md5sum-style list in the raw resource rentatix_checksums.
 * check resolves each listed name to a raw resource id in the app's package and hashes it with
 * md5. It stops at the first missing name or differing digest.
 */
package com.rentatix.rentatix.integrity;

import android.content.res.Resources;

import com.rentatix.rentatix.R;
import com.rentatix.rentatix.actions.ServerRequest;
import com.rentatix.rentatix.application.DataManager;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

/**
 * Checks the raw resources against the md5sum lines ("md5", spaces, raw resource name) of
 * the raw resource rentatix_checksums.
 */
public final class ResourceChecker {
    private final DataManager dataManager;

    public ResourceChecker(DataManager dataManager) {
        this.dataManager = dataManager;
    }

    /**
     * @return true when every resource named matches its checksum
     */
    public final boolean check() throws IOException, GeneralSecurityException {
        Resources resources = dataManager.getResources();
        String sums = ServerRequest.readText(resources.openRawResource(R.raw.rentatix_checksums));
        for (String line : ServerRequest.lines(sums)) {
            // Trimming keeps a leading space from making parts[0] empty, and the regex also
            // swallows md5sum's "*" marker, so "abc123 *rentatix_res" and "abc123  rentatix_res"
            // both give ["abc123", "rentatix_res"].
            String[] parts = line.trim().split("\\s+\\*?");
            int id = resources.getIdentifier(parts[parts.length - 1], "raw", dataManager.getPackageName());
            // An id of 0 means no raw resource has that name, which fails the check.
            if ((id == 0) || !parts[0].equalsIgnoreCase(md5(resources.openRawResource(id)))) {
                return false;
            }
        }
        return true;
    }

    private static String md5(InputStream in) throws IOException, GeneralSecurityException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try {
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                digest.update(buffer, 0, count);
            }
        } finally {
            in.close();
        }
        // BigInteger drops leading zeros, so a digest starting with byte 0x0a would give 31 hex
        // digits; %032x pads it back to 32.
        return String.format("%032x", new BigInteger(1, digest.digest()));
    }
}
