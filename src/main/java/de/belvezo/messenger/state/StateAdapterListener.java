/*
 * Adds an edit callback to the AdapterListener row events.
 */
package de.belvezo.messenger.state;

import android.view.View;

import de.belvezo.messenger.util.list.AdapterListener;

public interface StateAdapterListener extends AdapterListener {

    void onEditState(View view, int pos);
}
