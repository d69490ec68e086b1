/*
 * Builds the help screen from R.xml.help and attaches a click listener to each keyed preference.
 * The log entry asks for confirmation and then starts the log worker. Licenses open in the in-app
 * web view. Terms of service and privacy policy open in an external browser. Consent opens the
 * consent screen. The URLs come from the config service, which is read when the fragment is
 * constructed. The log and licenses preferences are kept in fields so that onDestroy can detach
 * their listeners.
 */
package de.belvezo.messenger.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.preference.Preference;

import de.belvezo.messenger.R;
import de.belvezo.messenger.background.connection.NetworkManager;
import de.belvezo.messenger.service.ConfigService;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.util.ActivityManager;
import de.belvezo.messenger.util.DialogUtil;
import de.belvezo.messenger.util.ToastUtil;
import de.belvezo.messenger.worker.LogWorker;
import de.belvezo.messenger.worker.WorkerExecutor;

import java.net.URL;

public class HelpFragment extends AbstractSettingsFragment {

    /**
     * This is resolved at construction, so ServiceManager must already be initialised when the
     * fragment is created.
     */
    private final ConfigService configService = ServiceManager.getInstance().getConfigService();

    private Preference logPreference, licensesPreference;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The base call must come first, because findPreference only finds entries once the
        // resource has been set on the screen.
        super.onCreatePreferences(savedInstanceState, rootKey);
        logPreference = getPreferenceScreen().findPreference("log");
        logPreference.setOnPreferenceClickListener(new SendLogListener());
        licensesPreference = getPreferenceScreen().findPreference("licenses");
        licensesPreference.setOnPreferenceClickListener(new OpenInternalBrowserListener(R.string.licenses, configService.getLicenceURL()));
        getPreferenceScreen().findPreference("termsOfService").setOnPreferenceClickListener(new OpenExternalBrowserListener(configService.getTermsOfServiceURL()));
        getPreferenceScreen().findPreference("privacyPolicy").setOnPreferenceClickListener(new OpenExternalBrowserListener(configService.getPrivacyPolicyURL()));
        getPreferenceScreen().findPreference("consent").setOnPreferenceClickListener(preference -> {
            ActivityManager.openConsentActivity(requireContext());
            return true;
        });
    }

    @Override
    public int getPreferencesLayout() {
        return R.xml.help;
    }

    @Override
    public int[] getPadding() {
        return null;
    }

    @Override
    public boolean isDividerVisible() {
        return true;
    }

    private class SendLogListener implements Preference.OnPreferenceClickListener {

        @Override
        public boolean onPreferenceClick(@NonNull Preference preference) {
            final Context context = requireContext();
            // Without a connection the click is still consumed, but no dialog or message appears.
            if (NetworkManager.INSTANCE.checkConnected(context)) {
                DialogUtil.openConfirmDialog(context, R.string.log_confirm, R.string.send, R.string.cancel,
                        (dialog, which) -> {
                            // Only the positive button starts the job; cancelling or dismissing
                            // the dialog does nothing.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                WorkerExecutor.executeUniqueJob(context, LogWorker.class, true);
                                // The success toast appears right after the job call returns,
                                // without waiting for any result.
                                ToastUtil.showLong(context, R.string.log_success);
                            }
                        });
            }
            // True marks the click as handled whether or not the dialog was shown.
            return true;
        }
    }

    private class OpenInternalBrowserListener implements Preference.OnPreferenceClickListener {

        /**
         * A string resource id that is handed to openWebViewActivity along with the URL.
         */
        private final int title;
        private final URL url;

        public OpenInternalBrowserListener(int title, URL url) {
            this.title = title;
            this.url = url;
        }

        @Override
        public boolean onPreferenceClick(@NonNull Preference preference) {
            ActivityManager.openWebViewActivity(HelpFragment.this.getContext(), title, url);
            return true;
        }
    }

    private class OpenExternalBrowserListener implements Preference.OnPreferenceClickListener {

        private final URL url;

        public OpenExternalBrowserListener(URL url) {
            this.url = url;
        }

        @Override
        public boolean onPreferenceClick(@NonNull Preference preference) {
            // The java.net.URL is converted through its string form into an Android Uri for
            // openBrowser.
            ActivityManager.openBrowser(requireActivity(), Uri.parse(url.toString()));
            return true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the stored listeners once the fragment is destroyed.
        logPreference.setOnPreferenceClickListener(null);
        licensesPreference.setOnPreferenceClickListener(null);
    }
}
