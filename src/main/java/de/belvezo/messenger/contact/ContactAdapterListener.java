/*
 * Row callback that also reports taps on a contact's profile image.
 */
package de.belvezo.messenger.contact;

import android.view.View;

import de.belvezo.messenger.util.list.AdapterListener;

public interface ContactAdapterListener extends AdapterListener {
    void onClickProfileImage(View v, int pos);
}
