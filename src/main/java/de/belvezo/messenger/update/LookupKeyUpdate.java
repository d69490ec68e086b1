/*
 * Fills in missing lookup keys for stored contacts by matching them against the device phone book.
 * The update counts as complete when the account is not registered or no contact lacks a lookup
 * key. execute reads the phone contacts once and then searches that list for each contact with an
 * empty key. It needs READ_CONTACTS to read the phone book.
 */
package de.belvezo.messenger.update;

import android.Manifest;
import android.content.Context;

import de.belvezo.messenger.R;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.repository.AccountRepository;
import de.belvezo.messenger.service.repository.ContactRepository;
import de.belvezo.messenger.util.JidUtil;
import de.belvezo.messenger.util.PhoneUtil;

import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class LookupKeyUpdate extends AbstractUpdate {

    private final ContactRepository contactRepository = ServiceManager.getInstance().getContactRepository();
    private final AccountRepository accountRepository = ServiceManager.getInstance().getAccountRepository();

    public LookupKeyUpdate(Context context) {
        super(context);
    }

    @Override
    public Version getVersion() {
        return Version._0_50_0();
    }

    @Override
    public boolean isComplete() {
        // An unregistered account counts as complete, so the phone book is never read before
        // registration.
        return !accountRepository.isRegistered() || !contactRepository.hasEmptyLookupKey();
    }

    @Override
    public void execute() throws Exception {
        String me = accountRepository.getPhoneNumber();
        // The phone book is read once, before the loop, and then searched in memory for every
        // contact, so the cost grows with contacts times phone entries.
        List<PhoneUtil.PhoneBookContact> phoneContacts = PhoneUtil.getMobileContacts(getContext(), Collections.singletonList(me));

        for (String jid : contactRepository.getAllEmptyLookupKeys()) {
            // find returns the first phone entry whose number equals the name part that
            // JidUtil.createName derives from the JID; later duplicates are ignored.
            PhoneUtil.PhoneBookContact phoneBookContact = CollectionUtils.find(phoneContacts, item ->
                    item.getPhoneNumber().equals(JidUtil.createName(jid)));

            // Contacts with no phone book match keep their empty key, so isComplete can stay false
            // after a full run.
            if (phoneBookContact != null) {
                contactRepository.setLookupKey(jid, phoneBookContact.getLookupKey());
            }
        }
    }

    @Override
    public int getDescription() {
        return R.string.contact_update;
    }

    @Override
    public String[] getPermissions() {
        return new String[]{Manifest.permission.READ_CONTACTS};
    }

}
