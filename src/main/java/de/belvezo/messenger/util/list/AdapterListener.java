/*
 * Callbacks for a click or long click on a view at an index.
 */
package de.belvezo.messenger.util.list;

import android.view.View;

public interface AdapterListener {

    void onClick(View view, int index);

    void onLongClick(View view, int index);

}
