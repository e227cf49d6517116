/*
 * Saves the access token through DeviceUtils.savePreference under the key "ACCESS_TOKEN", in the
 * activity's private preferences.
 */
package com.zensalor.checkit.util;

import com.zensalor.checkit.MainActivity;

public class TokenStorage {
    private static String accessTokenKey = "ACCESS_TOKEN";
    private static String refreshTokenKey = "REFRESH_TOKEN";

    public static void saveAccessToken(MainActivity context, String accessToken) {
        DeviceUtils.savePreference(context, accessTokenKey, accessToken);
    }
}
