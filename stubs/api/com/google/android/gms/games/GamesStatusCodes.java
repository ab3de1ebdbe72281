// Stand-in for Google Play Games' GamesStatusCodes (not served).
package com.google.android.gms.games;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class GamesStatusCodes {
    public static String getStatusString(int statusCode) {
        return CommonStatusCodes.getStatusCodeString(statusCode);
    }
}
