package de.belvezo.messenger.qrvcard.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import de.belvezo.messenger.qrvcard.vcard.VCard;
import de.belvezo.messenger.qrvcard.vcard.VCardWriter;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Encodes vCards into QR bitmaps and reads QR text back from images.
 */
public class QRCodeUtil {
    /**
     * Width and height in pixels of the generated QR bitmap, so the code is always square.
     */
    private static final int BARCODE_SIZE = 1200;

    /**
     * Creates qr bitmap from a vCard string representation {@link VCard}.
     *
     * @param vCard which should contain needed user data
     * @return created bitmap
     * @throws WriterException if qr bitmap could not generated correctly
     */
    public static Bitmap createBitmap(VCard vCard) throws WriterException {
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        // The QR payload is the text produced by VCardWriter, not the VCard object itself.
        BitMatrix bitMatrix = multiFormatWriter.encode(
                new VCardWriter().write(vCard),
                BarcodeFormat.QR_CODE,
                BARCODE_SIZE,
                BARCODE_SIZE);

        BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
        return barcodeEncoder.createBitmap(bitMatrix);
    }

    /**
     * Loads image from uri and tries to detect a qr code
     *
     * @param context needed to access uri
     * @param uri     the uri to load the content from
     * @return the data found in the qr code
     * @throws FileNotFoundException if the uri was incorrect
     * @throws FormatException files has not correct format
     * @throws ChecksumException checksum error in file
     * @throws NotFoundException no qr code was found in the image
     */
    public static String scanFromFile(Context context, Uri uri) throws FileNotFoundException, FormatException, ChecksumException, NotFoundException {
        // FileNotFoundException comes from opening the content uri through the resolver.
        InputStream inputStream = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(inputStream);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        return scanImage(bitmap);
    }

    /**
     * Scans image for qr code, if no qr code was found {@link NotFoundException} will be thrown.
     *
     * @param bMap bitmap to search for qr code
     * @return the text encoded in the qr code
     * @throws FormatException files has not correct format
     * @throws ChecksumException checksum error in file
     * @throws NotFoundException no qr code was found in the image
     */
    private static String scanImage(Bitmap bMap) throws FormatException, ChecksumException, NotFoundException {
        // One ARGB int per pixel, so a 1200x1200 bitmap needs 1,440,000 ints, about 5.5 MB.
        int[] intArray = new int[bMap.getWidth() * bMap.getHeight()];

        // The stride equals the width, so the rows are packed without padding.
        bMap.getPixels(intArray, 0, bMap.getWidth(), 0, 0, bMap.getWidth(), bMap.getHeight());
        LuminanceSource source = new RGBLuminanceSource(bMap.getWidth(), bMap.getHeight(), intArray);
        // HybridBinarizer picks black and white thresholds locally, which suits photos with uneven
        // lighting.
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        // MultiFormatReader tries every supported format, so a non-QR barcode in the image can
        // also decode.
        Reader reader = new MultiFormatReader();

        //if qr code was not found, NotFoundException will be thrown here.
        Result result = reader.decode(binaryBitmap);
        return result.getText();
    }
}
