/*
 * Loads BKS key stores from raw Android resources and caches each one by resource id, so repeated
 * calls share one loaded instance.
 */
package de.belvezo.messenger.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;

public class KeyStoreMap {
    /**
     * Keyed by resource id only, so a later call with a different password gets the store loaded
     * first.
     */
    private static Map<Integer, KeyStore> keyStores = new HashMap<Integer, KeyStore>();

    private KeyStoreMap() {
    }

    public static KeyStore getKeyStore(final Context context, int resourceId, String password) throws
            KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
        if (!keyStores.containsKey(resourceId)) {
            KeyStore localTrustStore = KeyStore
                    .getInstance("BKS");
            InputStream in = context.getResources().openRawResource(
                    resourceId);
            try {
                localTrustStore.load(in, password.toCharArray());
            } finally {
                // Closing in finally releases the resource even when load throws; the put below is
                // then skipped, so a failed load is not cached and will be retried.
                in.close();
            }

            keyStores.put(resourceId, localTrustStore);
        }

        return keyStores.get(resourceId);
    }
}
