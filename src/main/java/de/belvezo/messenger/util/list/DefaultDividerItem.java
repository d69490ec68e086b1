/*
 * Draws the theme's list divider drawable below every visible child except the last. It is inset
 * 16dp from the left, and 16dp plus the parent's right padding from the right.
 */
package de.belvezo.messenger.util.list;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import de.belvezo.messenger.media.util.Environment;

public class DefaultDividerItem extends RecyclerView.ItemDecoration {

    private final Context context;

    private final Drawable divider;

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    public DefaultDividerItem(final Context context) {
        this.context = context;

        // The theme attribute is read once, and recycle() returns the TypedArray after the
        // drawable is taken.
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        divider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
    }

    @Override
    public void onDraw(final Canvas c, final RecyclerView parent, final RecyclerView.State state) {
        int dpPaddingLeft = Environment.calculateDpToPixel(context, 16);
        int dpPaddingRight = Environment.calculateDpToPixel(context, 16);

        final int left = dpPaddingLeft;
        // E.g. width 1080px, right padding 0, and 16dp at 3x density (48px): left 48, right 1032.
        final int right = parent.getWidth() - parent.getPaddingRight() - dpPaddingRight;

        final int childCount = parent.getChildCount();
        for (int i = 0; i < (childCount - 1); i++) {
            final View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            final int top = child.getBottom() + params.bottomMargin;
            // The divider sits just under the child's bottom margin and uses the drawable's own
            // height.
            final int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

}
