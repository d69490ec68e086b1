/*
 * Shows a contact card for one vCard: the name, the phone number in international format, an
 * optional profile picture and a QR code generated from the vCard. newInstance packs the VCard and
 * picture URI into the Bundle arguments as Serializable values, and onCreate unpacks them into
 * fields. onCreateView then fills the inflated layout from those fields, so the widgets are left
 * unfilled when no vCard was passed. A QR encoding failure is only logged and leaves the QR image
 * blank rather than failing the view.
 */
package de.belvezo.messenger.qrvcard;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.google.zxing.WriterException;
import com.vanniktech.emoji.EmojiTextView;

import de.hdodenhof.circleimageview.CircleImageView;
import de.belvezo.messenger.qrvcard.util.QRCodeUtil;
import de.belvezo.messenger.qrvcard.vcard.VCard;

import java.net.URI;
import java.util.Locale;

public class QRCodeImageFragment extends Fragment {
    private static final String TAG = "QRCodeImageFragment";

    private VCard vCard;
    private URI profilePicture;

    public QRCodeImageFragment() {
    }

    /**
     * Both values go in as Serializable arguments, so the system can restore them when it
     * recreates the fragment through the empty constructor.
     */
    public static QRCodeImageFragment newInstance(VCard vCard, URI profilePicture) {
        QRCodeImageFragment fragment = new QRCodeImageFragment();
        Bundle args = new Bundle();
        args.putSerializable(ParamKey.VCARD, vCard);
        args.putSerializable(ParamKey.PROFILE_PICTURE, profilePicture);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null and onCreateView returns the bare layout.
        if (getArguments() != null) {
            vCard = (VCard) getArguments().getSerializable(ParamKey.VCARD);
            profilePicture = (URI) getArguments().getSerializable(ParamKey.PROFILE_PICTURE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qrcode_image, container, false);

        EmojiTextView nameTextView = view.findViewById(R.id.nameTextView);
        TextView phoneNumberTextView = view.findViewById(R.id.phoneNumberTextView);
        CircleImageView profileImageView = view.findViewById(R.id.profileImageView);
        ImageView qrImageView = view.findViewById(R.id.qrImageView);

        if (vCard != null) {
            nameTextView.setText(vCard.getName());
            phoneNumberTextView.setText(formatToInternational(vCard.getPhoneNumber()));
            // The java.net.URI is converted to an android.net.Uri through its string form because
            // ImageView takes the Android type; without a picture the image view is left
            // unchanged.
            if (profilePicture != null) {
                profileImageView.setImageURI(Uri.parse(profilePicture.toString()));
            }

            // Encoding the vCard can throw WriterException; it is logged so the name and number
            // are still shown.
            try {
                qrImageView.setImageBitmap(QRCodeUtil.createBitmap(vCard));
            } catch (WriterException e) {
                Log.e(TAG, "Failed to create qr code bitmap.", e);
            }
        }

        return view;
    }

    /**
     * Formats a phone number to the international standard.
     *
     * @param number the number to format
     * @return international formatted, if it fails returns the provided argument unformatted
     */
    public String formatToInternational(String number) {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        PhoneNumber phoneNumber;
        try {
            // The device locale's country is the default region, so a number without a country
            // code is read as a national number of that country; e.g. with a German locale a
            // number starting with 030 is returned with the +49 prefix.
            phoneNumber = phoneNumberUtil.parse(number, Locale.getDefault().getCountry());
            return phoneNumberUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        } catch (NumberParseException e) {
            // Only a warning is logged and the raw input is returned, so an unparseable number is
            // still displayed as given.
            Log.w(TAG, String.format("Failed to format phone number: %s.", number));
        }
        return number;
    }
}
