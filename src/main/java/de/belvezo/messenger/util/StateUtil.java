/*
 * Shows a tinted status icon for a StateMode on an ImageView, switching an optional hint view
 * visible or invisible in step with it.
 */
package de.belvezo.messenger.util;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;

import de.belvezo.messenger.R;
import de.belvezo.messenger.service.domain.StateMode;

public class StateUtil {

    public static void setImage(Context context, ImageView iconView, StateMode stateMode) {
        setImage(context, iconView, null, stateMode);
    }

    public static void setImage(Context context, ImageView iconView, ImageView hintView, StateMode stateMode) {
        int drawableRes;
        int tintRes;

        // OWNER, ONLINE and NO_FRIENDS get a drawable and a tint. INEXISTENT, OFFLINE and
        // DISCONNECT set both to -1 as a "no icon" marker, and any other value throws
        // IllegalArgumentException.
        switch (stateMode) {
            case OWNER:
                drawableRes = R.drawable.ic_star_white_18dp;
                tintRes = R.color.yellow;
                break;
            case ONLINE:
                drawableRes = R.drawable.ic_checkbox_blank_circle_white_18dp;
                tintRes = R.color.green_light;
                break;
            case NO_FRIENDS:
                drawableRes = R.drawable.ic_circle_off_outline_white_18dp;
                tintRes = R.color.red_light;
                break;
            case INEXISTENT:
            case OFFLINE:
            case DISCONNECT:
                drawableRes = -1;
                tintRes = -1;
                break;
            default:
                throw new IllegalArgumentException("unknown state mode " + stateMode);
        }

        // Both resources must be set for the icon to show. For example, ONLINE tints the filled
        // circle green_light and makes the icon and hint VISIBLE.
        if (drawableRes > -1 && tintRes > -1) {
            Resources resources = context.getResources();
            iconView.setColorFilter(resources.getColor(tintRes, null));
            iconView.setImageDrawable(ResourcesCompat.getDrawable(resources, drawableRes, null));
            iconView.setVisibility(View.VISIBLE);
            if (hintView != null) {
                hintView.setVisibility(View.VISIBLE);
            }
        } else {
            iconView.setColorFilter(android.R.color.transparent);
            iconView.setImageDrawable(null);
            // INVISIBLE rather than GONE keeps the views' layout space, so neighbours do not shift
            // when the state changes. The drawable is cleared so no stale icon remains.
            iconView.setVisibility(View.INVISIBLE);
            if (hintView != null) {
                hintView.setVisibility(View.INVISIBLE);
            }
        }
    }

}
