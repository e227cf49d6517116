/*
 * Starts an OpenID Connect sign-in. initialize stores the activity, the return screen and the
 * client credentials from resources in static fields, then requests discovery from the configured
 * issuer. The discovery callback reads those fields to build an authorization-code request with
 * the openid and profile scopes and opens it in a custom tab. The result comes back to
 * MainActivity through a PendingIntent that carries the discovery document, the client secret and
 * the return screen. A second initialize before discovery completes overwrites the fields the
 * first callback will read.
 */
package com.zensalor.checkit.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zensalor.checkit.MainActivity;
import com.zensalor.checkit.R;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.AuthorizationServiceDiscovery;

public class SsoLogin {

    private static String clientId;
    private static String clientSecret;
    private static Context context;
    private static String returnScreen;

    static AuthorizationServiceConfiguration.RetrieveConfigurationCallback discoveryCallback = new AuthorizationServiceConfiguration.RetrieveConfigurationCallback() {
        @Override
        public void onFetchConfigurationCompleted(AuthorizationServiceConfiguration configuration, AuthorizationException ex) {
            // Discovery failed, for example offline: there is no server to sign in with.
            if (configuration == null) {
                DeviceUtils.logException(ex);
                return;
            }
            final Uri redirectUri = Uri.parse("com.checkit:/ssocallback");
            AuthorizationRequest req = new AuthorizationRequest.Builder(configuration, clientId,
                    "code", redirectUri).setScopes("openid", "profile").build();

            AuthorizationService appAuthService = new AuthorizationService(context);
            PendingIntent intent = createResultPendingIntent(context, req, configuration.discoveryDoc, clientSecret, returnScreen);
            appAuthService.performAuthorizationRequest(req, intent, appAuthService.createCustomTabsIntentBuilder(new Uri[0]).setToolbarColor(context.getResources().getColor(R.color.colorMainBlue)).build());
            appAuthService.dispose();
        }
    };

    /**
     * The discovery document and the client secret are added only when they are present; the
     * return screen is always put, even when it is null.
     */
    static PendingIntent createResultPendingIntent(Context context, AuthorizationRequest req, AuthorizationServiceDiscovery discovery, String clientSecret, String returnScreen) {
        Intent intent = new Intent(context, MainActivity.class);
        if (discovery != null) {
            intent.putExtra("authServiceDiscovery", discovery.docJson.toString());
        }
        if (clientSecret != null) {
            intent.putExtra("clientSecret", clientSecret);
        }
        intent.putExtra("return_screen", returnScreen);
        // The request's hash code serves as the request code, so PendingIntents for different
        // requests are less likely to be merged by the system.
        return PendingIntent.getActivity(context, req.hashCode(), intent, 0);
    }

    /**
     * The fields are set before discovery starts because the callback reads them.
     */
    public static void initialize(final MainActivity context, final String returnScreen) {
        SsoLogin.context = context;
        SsoLogin.returnScreen = returnScreen;
        clientId = context.getResources().getString(R.string.client_id);
        clientSecret = context.getResources().getString(R.string.client_secret);
        AuthorizationServiceConfiguration.fetchFromIssuer(Uri.parse(context.getResources().getString(R.string.sso_base_url)), discoveryCallback);
    }
}
