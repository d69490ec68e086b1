/*
 * Turns the contacts the user checked in the base activity into an SMS invitation. The text
 * combines the user's profile name, looked up by the account JID, with the configured app-store
 * link. The SMS app is opened with those recipients, a toast is shown if no SMS app exists, and
 * the activity finishes in every case.
 */
package de.belvezo.messenger.contact;

import android.content.ActivityNotFoundException;
import android.util.Log;

import de.belvezo.messenger.R;
import de.belvezo.messenger.contact.model.CheckContact;
import de.belvezo.messenger.service.ConfigService;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.Contact;
import de.belvezo.messenger.service.repository.AccountRepository;
import de.belvezo.messenger.service.repository.MetadataRepository;
import de.belvezo.messenger.util.ActivityManager;
import de.belvezo.messenger.util.JidUtil;
import de.belvezo.messenger.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Transformer;

public class InviteContactsActivity extends AbstractContactsCheckActivity {

    private static final String TAG = "InviteContactsActivity";

    private ConfigService configService;
    private MetadataRepository metadataRepository;
    private AccountRepository accountRepository;

    /**
     * Services are taken from the ServiceManager singleton when the activity object is
     * constructed.
     */
    public InviteContactsActivity() {
        this.configService = ServiceManager.getInstance().getConfigService();
        this.metadataRepository = ServiceManager.getInstance().getMetadataRepository();
        this.accountRepository = ServiceManager.getInstance().getAccountRepository();
    }

    @Override
    public void finish(ArrayList<CheckContact> selectedCheckContacts) {
        // Each selected entry is treated as a Contact and its JID is turned into a recipient
        // string with JidUtil.createName.
        Collection<String> numbersCollection = CollectionUtils.collect(selectedCheckContacts, new Transformer<Contact, String>() {

            @Override
            public String transform(Contact persistentContact) {
                return JidUtil.createName(persistentContact.getJid());
            }
        });
        String message = String.format(getString(R.string.invite_sms), this.metadataRepository.getProfileName(this.accountRepository.getJID()),
                this.configService.getAppStoreLink());
        // A missing SMS app surfaces as ActivityNotFoundException, which is logged and shown as a
        // toast instead of crashing; finish follows either way.
        try {
            ActivityManager.openSMSActivity(this, message, numbersCollection);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Failed to find sms app.", e);
            ToastUtil.showLong(this, R.string.no_sms_app);
        }
        this.finish();
    }

    @Override
    public void back() {
    }
}
