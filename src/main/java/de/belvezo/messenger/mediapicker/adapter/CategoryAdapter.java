/*
 * Shows album categories in a list. Each row gets the category name, a thumbnail loaded at the
 * configured grid size and, when items in it are selected, a count badge with a darkened
 * thumbnail. Items come from the ListAdapter base, and the count is read from each category when
 * the row is bound.
 */
package de.belvezo.messenger.mediapicker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.belvezo.messenger.mediapicker.R;
import de.belvezo.messenger.mediapicker.model.Category;
import de.belvezo.messenger.mediapicker.util.GlideUtil;

public class CategoryAdapter extends ListAdapter<Category, CategoryAdapter.CategoryViewHolder> {
  private final Context context;
  /**
   * A value of -1 sets the last flag passed to the image loader.
   */
  private final int gridSize;


  public CategoryAdapter(Context context, int gridSize) {
    super();
    this.context = context;
    this.gridSize = gridSize;
  }

  @NonNull
  @Override
  public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.category_item, parent, false);
    return new CategoryViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
    Category category = getItems().get(position);
    holder.title.setText(category.getName());
    // Passes gridSize == -1 as the last argument, so a grid size of -1 turns that flag on.
    GlideUtil.load(context, holder.image, category.getImage(), category.getDefaultImage(), gridSize, gridSize == -1);

    int numberOfSelectedItems = category.getNumberOfSelectedItems();
    // A count of zero hides the badge and clears the tint, so a recycled row keeps no badge from
    // an earlier category.
    if (numberOfSelectedItems > 0) {
      holder.numberOfSelectedItems.setText(String.valueOf(numberOfSelectedItems));
      holder.numberOfSelectedItems.setVisibility(View.VISIBLE);
      // An ARGB colour with alpha 0x80 lays about half-opacity black over the image.
      holder.image.setColorFilter(Color.parseColor("#80000000"));
    } else {
      holder.numberOfSelectedItems.setVisibility(View.GONE);
      holder.image.clearColorFilter();
    }
  }

  public class CategoryViewHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public TextView numberOfSelectedItems;
    public ImageView image;

    public CategoryViewHolder(View view) {
      super(view);
      title = view.findViewById(R.id.title);
      numberOfSelectedItems = view.findViewById(R.id.numberOfSelectedItems);
      image = view.findViewById(R.id.image);
    }

  }
}
