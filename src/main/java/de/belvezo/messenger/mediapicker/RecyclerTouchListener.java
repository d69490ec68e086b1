package de.belvezo.messenger.mediapicker;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Turns a tap or a long press on a list item into a call with the item's adapter position. The
 * touch itself is not consumed, so the list still scrolls.
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

  public interface ClickListener {
    void onClick(View view, int position);

    void onLongClick(View view, int position);
  }

  private final GestureDetector gestureDetector;
  private final ClickListener clickListener;

  public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
    this.clickListener = clickListener;
    gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onSingleTapUp(@NonNull MotionEvent e) {
        return true;
      }

      @Override
      public void onLongPress(@NonNull MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        int position = child != null ? recyclerView.getChildAdapterPosition(child) : RecyclerView.NO_POSITION;
        if (position != RecyclerView.NO_POSITION) {
          clickListener.onLongClick(child, position);
        }
      }
    });
  }

  @Override
  public boolean onInterceptTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent e) {
    // Every event goes to the detector, so a long press is dropped when the finger moves or lifts.
    if (gestureDetector.onTouchEvent(e)) {
      View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
      // A child that is being laid out or removed has no position yet, and its tap is dropped.
      int position = child != null ? recyclerView.getChildAdapterPosition(child) : RecyclerView.NO_POSITION;
      if (position != RecyclerView.NO_POSITION) {
        clickListener.onClick(child, position);
      }
    }
    return false;
  }

  @Override
  public void onTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent e) {
  }

  @Override
  public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
  }
}
