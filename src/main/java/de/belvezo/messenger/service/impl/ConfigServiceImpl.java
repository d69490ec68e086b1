package de.belvezo.messenger.service.impl;

import android.net.Uri;
import android.util.Log;

import de.belvezo.messenger.service.ConfigService;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Fixed configuration compiled into the app. Every value is a constant or is derived from another
 * getter here.
 */
public class ConfigServiceImpl implements ConfigService {

    private static final String TAG = ConfigServiceImpl.class.getSimpleName();

    @Override
    public String getAppStoreLink() {
        return "https://www.chat-service.example/download";
    }

    @Override
    public String getBirdHost() {
        return "xmpp.chat-service.example";
    }

    @Override
    public int getConnectionTimeout() {
        return 30000;
    }

    @Override
    public String getEncryptionPassword() {
        return "ENCRYPTION_PASSWORD_PLACEHOLDER";
    }

    @Override
    public String getKeystorePassword() {
        return "KEYSTORE_PASSWORD_PLACEHOLDER";
    }

    @Override
    public int getLogFileSize() {
        return 5120;
    }

    @Override
    public int getMaxParticipants() {
        return 200;
    }

    @Override
    public int getMaxSelection() {
        return 20;
    }

    @Override
    public int getMaxVideoDuration() {
        return 300000;
    }

    @Override
    public String getOrganisation() {
        return "Example Chat Service";
    }

    @Override
    public int getPingInterval() {
        return 300;
    }

    @Override
    public int getPort() {
        return 5222;
    }

    @Override
    public int getReconnectionInterval() {
        return 15000;
    }

    @Override
    public String getResource() {
        return "ChatServiceAndroid";
    }

    @Override
    public String getRhinoHost() {
        return "api.chat-service.example";
    }

    @Override
    public int getThumbSize() {
        return 640;
    }

    @Override
    public int getVerifySMSTimeout() {
        return 60;
    }

    @Override
    public String getVoiceAppApiPassword() {
        return "API_PASSWORD_PLACEHOLDER";
    }

    @Override
    public String getVoiceAppApiUser() {
        return "API_USER_PLACEHOLDER";
    }

    @Override
    public String getWebSocketURL() {
        return "https://web.chat-service.example/websocket";
    }

    @Override
    public String getWebsite() {
        return "https://www.chat-service.example";
    }

    /**
     * Derived from getBirdHost, so changing that host also moves the group host.
     */
    @Override
    public String getGroupHost() {
        return "conference." + getBirdHost();
    }

    @Override
    public String getVoiceAppApiURL() {
        // The trailing slash lets callers append relative API paths.
        return String.format("https://%s/chat/api/", getRhinoHost());
    }

    @Override
    public Uri getGoogleAppPlayURI() {
        return Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.googlequicksearchbox");
    }

    @Override
    public URL getLicenceURL() {
        return createURL("file:///android_asset/licenses.html");
    }

    @Override
    public URL getTermsOfServiceURL() {
        return createURL(getWebsite() + "/terms/");
    }

    @Override
    public URL getPrivacyPolicyURL() {
        return createURL(getWebsite() + "/privacy/?tab=app");
    }

    /**
     * Returns null after logging when the string is not a valid URL, so callers of the URL getters
     * must handle null.
     */
    private URL createURL(String url) {
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            Log.e(TAG, String.format("Failed to create url from: %s.", url), e);
        }
        return null;
    }
}
