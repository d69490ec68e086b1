/*
 * Connects libphonenumber to the Android contacts provider. Numbers are parsed against the default
 * locale's region and normalised to E.164, and that normalised form is what contacts are keyed,
 * filtered and looked up by. getMobileContacts scans the provider's phone rows, drops unparseable,
 * ignored and duplicate numbers, and returns contacts in PhoneBookContact order. addMobileContact
 * writes a new raw contact in one batch and then finds it again through getMobileContact to return
 * its lookup key, so both depend on the same normalisation. Other helpers format numbers, list
 * dialling countries and read the ringer mode.
 */
package de.belvezo.messenger.util

import android.content.ContentProviderOperation
import android.content.ContentProviderOperation.newInsert
import android.content.Context
import android.content.OperationApplicationException
import android.database.Cursor
import android.media.AudioManager
import android.net.Uri
import android.os.RemoteException
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Organization
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.ContactsContract.CommonDataKinds.Website
import android.provider.ContactsContract.Contacts
import android.provider.ContactsContract.Data
import android.provider.ContactsContract.RawContacts
import android.telephony.TelephonyManager

import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat
import com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance

import de.belvezo.messenger.service.domain.Contact
import de.belvezo.messenger.verify.Country

import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.TreeSet

import org.apache.commons.collections4.CollectionUtils

import timber.log.Timber

object PhoneUtil {

    private const val TAG = "PhoneUtil"

    /**
     * The default locale's country is only the fallback region: "+44 20 7946 0000" yields 44 under
     * any locale, while "030 123456" under a DE locale yields 49. Any exception, not only a parse
     * failure, becomes null.
     */
    fun getDialCode(phoneNumber: String): Int? {
        val phoneUtil = getInstance()

        return try {
            val number = phoneUtil.parse(phoneNumber, Locale.getDefault().country)
            number.countryCode
        } catch (e: Exception) {
            Timber.tag(TAG).d("Failed to get dial code from phone number: %s.", phoneNumber)
            null
        }
    }

    /**
     * Builds one Country for each region libphonenumber supports, with its display name in the
     * default locale's language and its calling code (region "DE" gives 49). The list is sorted by
     * Country.name, so its order changes with the device language.
     */
    fun getCountries(): MutableList<Country> {
        val phoneUtil = getInstance()
        return phoneUtil.supportedRegions.map { supportedRegion ->
            Country(
                Locale(
                    "",
                    supportedRegion
                ).getDisplayCountry(Locale.getDefault()), supportedRegion, phoneUtil.getCountryCodeForRegion(
                    supportedRegion
                )
            )
        }.sortedBy { it.name }.toMutableList()
    }

    /**
     * On a NumberParseException the input is returned unchanged, so callers get either the
     * formatted number or their own string back.
     */
    @JvmStatic
    fun formatToInternational(phoneNumber: String?): String? {
        val phoneUtil = getInstance()
        return try {
            val phone =
                phoneUtil.parse(phoneNumber, Locale.getDefault().country)
            phoneUtil.format(phone, PhoneNumberFormat.INTERNATIONAL)
        } catch (e: NumberParseException) {
            Timber.tag(TAG).d("Failed to format phone number: %s.", phoneNumber)
            phoneNumber
        }
    }

    /**
     * Unlike formatToInternational, parse failures reach the caller. country is the region used to
     * read numbers written without a leading plus.
     */
    @Throws(NumberParseException::class)
    fun formatToE164(phoneNumber: String, country: String): String? {
        val phoneUtil = getInstance()
        val phone = phoneUtil.parse(phoneNumber, country)
        return phoneUtil.format(phone, PhoneNumberFormat.E164)
    }

    /**
     * Keeps only rows whose number normalises to E.164 and is not in ignorePhoneNumbers, so that
     * list must hold E.164 strings to match anything.
     */
    @JvmStatic
    fun getMobileContacts(
        context: Context,
        ignorePhoneNumbers: List<String?>?
    ): MutableList<PhoneBookContact> {
        // The TreeSet orders and de-duplicates by compareTo (name, then number, then lookup key),
        // so the provider's sort order is replaced.
        val phoneBookContacts: MutableSet<PhoneBookContact> = TreeSet()

        val cursor = context.contentResolver.query(
            Phone.CONTENT_URI,
            arrayOf(Phone.LOOKUP_KEY, Phone.NUMBER, Phone.DISPLAY_NAME),
            null,
            null,
            Phone.DISPLAY_NAME + " ASC"
        )

        try {
            val contactsMap =
                HashMap<String, PhoneBookContact>()

            while (cursor != null && cursor.moveToNext()) {
                // Rows whose number cannot be parsed, or is on the ignore list, come back null and
                // are skipped.
                val phoneBookContact: PhoneBookContact =
                    createPhoneBookContact(cursor, ignorePhoneNumbers ?: ArrayList())
                        ?: continue

                val phoneNumber = phoneBookContact.phoneNumber

                // A number seen before evicts the earlier contact, and the newer row takes its
                // place. For example, rows "Anna" and "Ben" that both hold +4930123 leave only
                // Ben.
                if (contactsMap.containsKey(phoneNumber)) {
                    val contact = contactsMap.get(phoneNumber)
                    Timber.tag(TAG).d("Find duplicate contact: %s with phone number: %s.", contact!!.name, phoneNumber)
                    phoneBookContacts.remove(contact)
                }

                // This check runs after the eviction, so when the newer duplicate is itself named
                // with a phone number, both rows for that number are dropped.
                if (isMobilePhoneNumber(phoneBookContact.name)) {
                    Timber.tag(TAG).d("Phone book contact name is a phone number: %s.", phoneBookContact.name)
                    continue
                }

                // contactsMap holds the most recently kept contact for each number, which is the
                // one a later duplicate removes.
                contactsMap[phoneNumber] = phoneBookContact
                phoneBookContacts.add(phoneBookContact)
            }
        } finally {
            if (cursor != null) {
                cursor.close()
            }
        }

        return ArrayList(phoneBookContacts)
    }

    /**
     * Returns the SIM's line number only when it parses. A null or unparseable value gives null.
     */
    fun getPhoneNumber(context: Context): String? {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        val phoneNumber = telephonyManager.line1Number
        if (phoneNumber != null && isMobilePhoneNumber(phoneNumber)) {
            return phoneNumber
        }
        return null
    }

    private fun createPhoneBookContact(
        cursor: Cursor,
        ignorePhoneNumbers: List<String?>
    ): PhoneBookContact? {
        // Column indexes follow the projection order in getMobileContacts: lookup key, number,
        // display name.
        val lookupKey = cursor.getString(0)
        val phoneNumber = cursor.getString(1)
        val name = cursor.getString(2)

        // The ignore check and the stored number both use the E.164 form, so under a DE locale
        // "030 123456" and "+4930123456" match the same entry.
        val internationalPhoneNumber: String? = createInternationalPhoneNumber(phoneNumber)

        if (internationalPhoneNumber != null) {
            if (ignorePhoneNumbers.contains(internationalPhoneNumber)) {
                return null
            }
        }

        if (internationalPhoneNumber != null && isMobilePhoneNumber(internationalPhoneNumber)) {
            return PhoneBookContact(lookupKey!!, internationalPhoneNumber, name!!)
        }

        return null
    }

    /**
     * Chooses the parse region from the number itself. getDialCode yields the calling code, which
     * maps back to a region, and the default locale's country is used when no code is found. Under
     * a DE locale, "+44 20 7946 0000" gives 44, region GB and "+442079460000", while "030 123456"
     * gives 49, region DE and "+4930123456".
     */
    private fun createInternationalPhoneNumber(phoneNumber: String?): String? {
        if (phoneNumber != null) {
            var region: String? = null
            try {
                val dialCode = getDialCode(phoneNumber)
                val phoneUtil = getInstance()
                if (dialCode != null) {
                    region = phoneUtil.getRegionCodeForCountryCode(dialCode)
                }
                if (region == null) {
                    region = Locale.getDefault().country
                }
                val phone = phoneUtil.parse(phoneNumber, region)
                return phoneUtil.format(phone, PhoneNumberFormat.E164)
            } catch (e: NumberParseException) {
                Timber.tag(TAG).d("Failed to parse phone number %s.", phoneNumber)
            }
        }
        return null
    }

    @JvmStatic
    fun getMobileContact(context: Context, phoneNumber: String?): PhoneBookContact? {
        val mobileContacts = getMobileContacts(context, null)
        if (mobileContacts.isEmpty()) {
            return null
        }
        return CollectionUtils.find(mobileContacts) { mobileContact: PhoneBookContact ->
            mobileContact.phoneNumber == phoneNumber
        }
    }

    fun deleteMobileContact(context: Context, lookupKey: String?){
        // Builds a content lookup URI from the lookup key. The delete removes the aggregated
        // contact that the URI resolves to.
        val uri = Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, lookupKey)
        context.contentResolver.delete(uri, null, null)
    }

    @JvmOverloads
    @Throws(RemoteException::class, OperationApplicationException::class)
    fun addMobileContact(
        context: Context,
        name: String?,
        phoneNumber: String?,
        organisation: String? = null,
        url: String? = null
    ): String? {
        // index is 0, the position of the raw-contact insert. Every later row takes that insert's
        // resulting ID through withValueBackReference.
        val operations = ArrayList<ContentProviderOperation>()
        val index = operations.size

        // A null account type and name create a raw contact that is not tied to any account.
        operations.add(
            newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.ACCOUNT_NAME, null).build()
        )

        operations.add(
            newInsert(Data.CONTENT_URI)
                .withValueBackReference(StructuredName.RAW_CONTACT_ID, index)
                .withValue(
                    Data.MIMETYPE,
                    StructuredName.CONTENT_ITEM_TYPE
                )
                .withValue(StructuredName.DISPLAY_NAME, name).build()
        )

        operations.add(
            newInsert(Data.CONTENT_URI)
                .withValueBackReference(StructuredName.RAW_CONTACT_ID, index)
                .withValue(
                    Data.MIMETYPE,
                    Phone.CONTENT_ITEM_TYPE
                )
                .withValue(Phone.NUMBER, phoneNumber)
                .withValue(Phone.TYPE, Phone.TYPE_MOBILE).build()
        )

        if(organisation != null) {
            operations.add(
                newInsert(Data.CONTENT_URI)
                    .withValueBackReference(Data.RAW_CONTACT_ID, index)
                    .withValue(
                        Data.MIMETYPE,
                        Organization.CONTENT_ITEM_TYPE
                    )
                    .withValue(Organization.COMPANY, organisation)
                    .build()
            )
        }

        if(url != null) {
            operations.add(
                newInsert(Data.CONTENT_URI)
                    .withValueBackReference(StructuredName.RAW_CONTACT_ID, index)
                    .withValue(
                        Data.MIMETYPE,
                        Website.CONTENT_ITEM_TYPE
                    )
                    .withValue(Website.URL, url)
                    .build()
            )
        }

        // All rows are applied as one batch. A failure surfaces as RemoteException or
        // OperationApplicationException.
        context.contentResolver.applyBatch(ContactsContract.AUTHORITY, operations)

        // The lookup key comes from reading the contact back by number. This gives null when
        // phoneNumber is not already in E.164 form, cannot be parsed, or the name itself parses as
        // a number and is filtered out. If another contact shares the number, whichever one
        // survives de-duplication supplies the key.
        val mobileContact = getMobileContact(context, phoneNumber)

        if (mobileContact != null) {
            return mobileContact.lookupKey
        }

        return null
    }

    @JvmStatic
    fun isMobilePhoneNumber(phoneNumber: String?): Boolean {
        return createInternationalPhoneNumber(phoneNumber) != null
    }

    /**
     * Only the normal ringer mode counts; vibrate and silent both give false.
     */
    @JvmStatic
    fun isRingToneOn(context: Context): Boolean {
        val audioManager = context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        return audioManager.ringerMode == AudioManager.RINGER_MODE_NORMAL
    }

    /**
     * The phoneNumber slot is filled with JidUtil.createName applied to the contact's jid.
     */
    fun convert(contact: Contact): PhoneBookContact {
        return PhoneBookContact(
            contact.lookupKey,
            JidUtil.createName(
                contact.jid
            ),
            contact.name
        )
    }

    /**
     * Equality, hash and ordering all use the same three fields, so a TreeSet treats two contacts
     * as one only when name, number and lookup key all match.
     */
    class PhoneBookContact(
        val lookupKey: String,
        val phoneNumber: String,
        val name: String
    ): Comparable<PhoneBookContact> {
        override fun equals(o: Any?): Boolean {
            if (this === o) return true
            if (o == null || javaClass != o.javaClass) return false

            val that = o as PhoneBookContact

            if (lookupKey != that.lookupKey) return false
            if (phoneNumber != that.phoneNumber) return false
            return name == that.name
        }

        override fun hashCode(): Int {
            var result = lookupKey.hashCode()
            result = 31 * result + phoneNumber.hashCode()
            result = 31 * result + name.hashCode()
            return result
        }

        /**
         * Orders by name, then phone number, then lookup key, which agrees with equals. For
         * example, two "Anna" entries holding +4930 and +4940 sort by their numbers.
         */
        override fun compareTo(other: PhoneBookContact): Int {
            if(other == null) return 0

            var compare = name.compareTo(other.name)
            if(compare != 0) return compare

            compare = phoneNumber.compareTo(other.phoneNumber)
            if(compare != 0) return compare

            compare = lookupKey.compareTo(other.lookupKey)
            if(compare != 0) return compare

            return 0
        }

        override fun toString(): String {
            return "PhoneBookContact{" +
                    "lookupKey='" + lookupKey + '\'' +
                    ", phoneNumber='" + phoneNumber + '\'' +
                    ", name='" + name + '\'' +
                    '}'
        }
    }
}
