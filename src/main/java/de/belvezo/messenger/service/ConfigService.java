package de.belvezo.messenger.service;

import android.net.Uri;
import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Fixed configuration compiled into the app. Every value is a constant or is derived from another
 * getter here. The REST URL, the web client's STOMP URL and the connectivity probe can be pointed
 * elsewhere through the system properties messenger.api.url, messenger.websocket.url,
 * messenger.probe.host and messenger.probe.port, which runs and tests set to this machine.
 */
public class ConfigService {

    private static final String TAG = ConfigService.class.getSimpleName();

    public String getAppStoreLink() {
        return "https://www.chat-service.example/download";
    }

    public String getBirdHost() {
        return "xmpp.chat-service.example";
    }

    public int getConnectionTimeout() {
        return 30000;
    }

    public String getEncryptionPassword() {
        return "ENCRYPTION_PASSWORD_PLACEHOLDER";
    }

    public String getKeystorePassword() {
        return "KEYSTORE_PASSWORD_PLACEHOLDER";
    }

    public int getLogFileSize() {
        return 5120;
    }

    public int getMaxParticipants() {
        return 200;
    }

    public int getMaxSelection() {
        return 20;
    }

    public int getMaxVideoDuration() {
        return 300000;
    }

    public String getOrganisation() {
        return "Example Chat Service";
    }

    public int getPingInterval() {
        return 300;
    }

    public int getPort() {
        return 5222;
    }

    public int getReconnectionInterval() {
        return 15000;
    }

    public String getResource() {
        return "ChatServiceAndroid";
    }

    public String getRhinoHost() {
        return "api.chat-service.example";
    }

    public int getThumbSize() {
        return 640;
    }

    public int getVerifySMSTimeout() {
        return 60;
    }

    public String getVoiceAppApiPassword() {
        return "API_PASSWORD_PLACEHOLDER";
    }

    public String getVoiceAppApiUser() {
        return "API_USER_PLACEHOLDER";
    }

    public String getWebSocketURL() {
        return System.getProperty("messenger.websocket.url", "https://web.chat-service.example/websocket");
    }

    public String getWebsite() {
        return "https://www.chat-service.example";
    }

    /**
     * Derived from getBirdHost, so changing that host also moves the group host.
     */
    public String getGroupHost() {
        return "conference." + getBirdHost();
    }

    public String getVoiceAppApiURL() {
        // The trailing slash lets callers append relative API paths.
        return System.getProperty("messenger.api.url", String.format("https://%s/chat/api/", getRhinoHost()));
    }

    public Uri getGoogleAppPlayURI() {
        return Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.googlequicksearchbox");
    }

    public URL getLicenceURL() {
        return createURL("file:///android_asset/licenses.html");
    }

    public URL getTermsOfServiceURL() {
        return createURL(getWebsite() + "/terms/");
    }

    public URL getPrivacyPolicyURL() {
        return createURL(getWebsite() + "/privacy/?tab=app");
    }

    /**
     * The connect timeout of the REST and download clients, in seconds.
     */
    public long getConnectTimeout() {
        return 30;
    }

    /**
     * The read and write timeout of the REST and download clients, in seconds.
     */
    public long getReadWriteTimeout() {
        return 60;
    }

    public String getOs() {
        return "Android";
    }

    public String getOverviewAdUnitId() {
        return "OVERVIEW_AD_UNIT_ID_PLACEHOLDER";
    }

    public String getListAdUnitId() {
        return "LIST_AD_UNIT_ID_PLACEHOLDER";
    }

    public String getSubscriptionProductId() {
        return "supporter_subscription";
    }

    public String getSubscriptionSettingsURL() {
        return String.format("https://play.google.com/store/account/subscriptions?sku=%s", getSubscriptionProductId());
    }

    public int getMaxSubjectLength() {
        return 50;
    }

    public int getMaxDescriptionLength() {
        return 500;
    }

    /**
     * How often the online state is sent again while the app is in the foreground, in ms.
     */
    public long getOnlineStatePollingInterval() {
        return 60000;
    }

    /**
     * How long a typing text stays without a new typing event, in ms.
     */
    public int getResetTypingInterval() {
        return 6000;
    }

    /**
     * The host and port that NetworkManager connects to in order to confirm that the network
     * reaches anything.
     */
    public String getConnectivityProbeHost() {
        return System.getProperty("messenger.probe.host", "8.8.8.8");
    }

    public int getConnectivityProbePort() {
        return Integer.parseInt(System.getProperty("messenger.probe.port", "53"));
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
