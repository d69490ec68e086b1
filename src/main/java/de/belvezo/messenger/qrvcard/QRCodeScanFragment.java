/*
 * Runs a continuous camera barcode scan and accepts only vCards whose organisation and URL match
 * the values given to newInstance. Each decoded code is parsed with VCardReader, and a code that
 * does not parse or does not match shows a wrong-code toast. A match is passed to the hosting
 * Context, which must implement ScanListener or onAttach throws. While a toast from an earlier
 * result is still visible, new results are ignored. The camera preview is resumed and paused both
 * by the fragment lifecycle and by the user-visible hint.
 */
package de.belvezo.messenger.qrvcard;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import de.belvezo.messenger.qrvcard.vcard.VCard;
import de.belvezo.messenger.qrvcard.vcard.VCardReader;

import java.util.List;

public class QRCodeScanFragment extends Fragment {
    /**
     * Bundle keys under which newInstance stores the expected organisation and URL for onCreate to
     * read back.
     */
    public static final String ORGANISATION = "organisation";
    public static final String URL = "url";

    /**
     * Expected values compared against each scanned vCard; if no arguments were set they stay null
     * and isCorrectQRCode never matches.
     */
    private String organisation;
    private String url;
    private DecoratedBarcodeView decoratedBarcodeView;
    private QRCodeScanFragment.ScanListener scanListener;
    /**
     * Last toast shown; while it is on screen, further scan results are dropped.
     */
    @Nullable
    private Toast toast;

    public QRCodeScanFragment() {
    }

    /**
     * @param organisation needed, to check if the scanned qr code is from the same organisation
     * @param url needed, to check if the scanned qr code is from the same server
     * @return A new instance of fragment QRCodeScan.
     */
    public static QRCodeScanFragment newInstance(String organisation, String url) {
        QRCodeScanFragment fragment = new QRCodeScanFragment();
        Bundle args = new Bundle();
        args.putString(ORGANISATION, organisation);
        args.putString(URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            organisation = getArguments().getString(ORGANISATION);
            url = getArguments().getString(URL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qrcode_scan, container, false);

        decoratedBarcodeView = view.findViewById(R.id.cameraPreview);
        // decodeContinuous keeps calling back for every decoded frame, so the same code can arrive
        // many times in a row.
        decoratedBarcodeView.decodeContinuous(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult barcodeResult) {
                // Results are ignored while the previous toast is showing; e.g. a wrong code held
                // in front of the camera produces one toast, not one per frame. A match sets no
                // toast, so repeated matches each reach the listener.
                if (toast == null || !toast.getView().isShown()) {
                    // The decoded text is parsed as a vCard; a null result is treated the same as
                    // a code from the wrong organisation or server.
                    VCard vCard = new VCardReader().read(barcodeResult.toString());
                    if (vCard == null || !isCorrectQRCode(vCard)) {
                        toast = Toast.makeText(getContext(), R.string.wrong_qr_code, Toast.LENGTH_SHORT);
                        toast.show();
                        return;
                    }
                    // A matching vCard goes to the host; if no listener is set, a scan-error toast
                    // is shown instead, which also holds back further results while visible.
                    if (scanListener != null) {
                        scanListener.onResult(vCard);
                    } else {
                        toast = Toast.makeText(getContext(), R.string.scan_error, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The preview is resumed here and in setUserVisibleHint, the two paths by which the camera
        // is brought back.
        if (!decoratedBarcodeView.isActivated()) {
            decoratedBarcodeView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The preview is paused whenever the fragment leaves the foreground.
        decoratedBarcodeView.pause();
    }

    /**
     * Both values must be non-null and equal by case-sensitive String.equals; e.g. organisation
     * "Acme" against the expected "acme" is rejected.
     */
    private boolean isCorrectQRCode(VCard vCard) {
        String organisation = vCard.getOrganisation();
        String url = vCard.getUrl();
        return organisation != null && organisation.equals(this.organisation) &&
                url != null && url.equals(this.url);
    }

    /**
     * Pages of a pager can stay resumed while off-screen, so visibility also starts and stops the
     * preview; before onCreateView the field is null and only the lifecycle methods act.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (decoratedBarcodeView != null) {
            if (isVisibleToUser) {
                decoratedBarcodeView.resume();
            } else {
                decoratedBarcodeView.pause();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        decoratedBarcodeView.pause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host Context is cast to ScanListener; a host that does not implement it fails
        // immediately with a message naming the required interface.
        try {
            scanListener = (QRCodeScanFragment.ScanListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement " + QRCodeScanFragment.ScanListener.class.getName());
        }
    }

    /**
     * Implemented by the host passed to onAttach; it receives only vCards that passed
     * isCorrectQRCode.
     */
    public interface ScanListener {
        /**
         * Called when a qr code from the expected organisation and url was scanned.
         *
         * @param result the scanned qr code
         */
        void onResult(VCard result);
    }
}
