/*
 * Binds media items to rows built from a layout chosen by the caller, so one adapter serves both
 * grid and list screens. Each row loads a thumbnail, marks selected items with a dark overlay and
 * a check icon, and fills a title and metadata text where the layout has them. Items come from the
 * ListAdapter base.
 */
package de.belvezo.messenger.mediapicker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import de.belvezo.messenger.mediapicker.R;
import de.belvezo.messenger.mediapicker.model.Media;
import de.belvezo.messenger.mediapicker.util.GlideUtil;

public class MediaAdapter extends ListAdapter<Media, MediaAdapter.MediaViewHolder> {

  private final Context context;
  private final int gridSize;
  /**
   * The layout resource passed in; it must contain the image and check views and the metadata text
   * view.
   */
  private final int layout;

  public MediaAdapter(Context context, int layout, int gridSize) {
    super();

    this.context = context;
    this.layout = layout;
    this.gridSize = gridSize;
  }

  @NonNull
  @Override
  public MediaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext())
        .inflate(layout, parent, false);
    return new MediaViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(@NonNull MediaViewHolder holder, int position) {
    Media media = getItems().get(position);

    String externalUri = media.getExternalUri();
    // A null external URI passes null to the loader together with the item's default image.
    GlideUtil.load(context, holder.image, externalUri!=null?Uri.parse(externalUri):null, media.getDefaultImage(), gridSize, gridSize == -1);
    // Both branches set the overlay and check icon, because recycled holders may still show a
    // previous item's state.
    if (media.isSelected()) {
      holder.image.setColorFilter(Color.parseColor("#80000000"));
      holder.checkImage.setVisibility(View.VISIBLE);
    } else {
      holder.image.clearColorFilter();
      holder.checkImage.setVisibility(View.GONE);
    }

    // title
    if (holder.title != null) {
      holder.title.setText(media.getTitle());
    }

    // metadata
    String metadata = media.getMetadata();
    if (metadata != null) {
      if (holder.metadataFooter != null) {
        holder.metadataFooter.setVisibility(View.VISIBLE);
      }
      holder.metadataTextView.setVisibility(View.VISIBLE);
      holder.metadataTextView.setText(metadata);
    } else {
      if (holder.metadataFooter != null) {
        // INVISIBLE rather than GONE keeps the footer's space, so rows with and without metadata
        // stay the same size.
        holder.metadataFooter.setVisibility(View.INVISIBLE);
      }
      holder.metadataTextView.setVisibility(View.INVISIBLE);
    }
  }

  public static class MediaViewHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public TextView metadataTextView;
    public CardView metadataFooter;
    public ImageView image;
    public ImageView checkImage;

    /**
     * Looks up each view once, so binding does not search the view tree again for every row.
     */
    public MediaViewHolder(View view) {
      super(view);
      image = view.findViewById(R.id.image);
      checkImage = view.findViewById(R.id.checkImage);
      title = view.findViewById(R.id.title);
      metadataFooter = view.findViewById(R.id.metadata_footer);
      metadataTextView = view.findViewById(R.id.metadata_text_view);
    }

  }

}
