/*
 * Turns taps in a media grid or list into selection toggles. A tap on an unselected item adds it
 * to the shared selection store unless the limit is reached, in which case a toast names the
 * limit. A tap on a selected item removes it. After each tap the row is redrawn and the toolbar
 * subtitle refreshed.
 */
package de.belvezo.messenger.mediapicker;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import de.belvezo.messenger.mediapicker.adapter.MediaAdapter;
import de.belvezo.messenger.mediapicker.model.Media;
import de.belvezo.messenger.mediapicker.model.MediaType;
import de.belvezo.messenger.mediapicker.toolbar.ToolbarTitleUpdater;

public class MediaTouchListener extends RecyclerTouchListener {

  public MediaTouchListener(Context context,
                            final RecyclerView recyclerView,
                            final ToolbarTitleUpdater toolbarTitleUpdater,
                            final MediaType type,
                            final int maximumSelectionSize) {

    super(context, recyclerView, new MediaClickListener(recyclerView, toolbarTitleUpdater, type, maximumSelectionSize));
  }


  /**
   * Holds the view, title updater, media type and limit that each tap needs.
   */
  private record MediaClickListener(RecyclerView recyclerView,
                                    ToolbarTitleUpdater toolbarTitleUpdater,
                                    MediaType type,
                                    int maxSelection) implements RecyclerTouchListener.ClickListener {
    @Override
    public void onClick(View view, int position) {
      RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
      // Taps are ignored unless the list is backed by a MediaAdapter, since the item is read from
      // its list.
      if (adapter instanceof MediaAdapter) {
        MediaAdapter mediaAdapter = (MediaAdapter) adapter;
        Media media = mediaAdapter.getItems().get(position);
        // The item's own flag decides the direction, so it must stay in step with the store.
        if (!media.isSelected()) {
          // The limit is checked only when adding, so deselecting is always allowed.
          if (!MediaSelectionStore.getInstance().hasMaxSelectionReached(maxSelection)) {
            media.setSelected(true);
            MediaSelectionStore.getInstance().putSelectedMedia(type, media);
          } else {
            Context context = recyclerView.getContext();
            // The limit is formatted into the message string, so that string must hold one
            // placeholder for it.
            Toast.makeText(context, String.format(context.getString(R.string.max_selection_reached), maxSelection), Toast.LENGTH_LONG).show();
          }
        } else {
          media.setSelected(false);
          MediaSelectionStore.getInstance().removeSelectedMedia(type, media);
        }
        // Redraws the row even when the limit blocked the change, leaving the item in its old
        // state.
        mediaAdapter.notifyItemChanged(position);

        toolbarTitleUpdater.updateSubtitle();
      }

    }

    @Override
    public void onLongClick(View view, int position) {
    }
  }
}
