/*
 * A fluent wrapper around a Material Snackbar that tints the background by SnackType, shows the
 * message in white and colours an optional action. The setters return this so they can be chained
 * before show.
 */
package de.belvezo.messenger.component;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.R;
import com.google.android.material.snackbar.Snackbar;

public final class SnackbarView {

    private final Snackbar snackbar;
    private final Context context;

    public SnackbarView(View target, int duration) {
        // Starts with empty text, which is set later through setText.
        this.snackbar = Snackbar.make(target, "", duration);
        this.context = target.getContext();
        setDefaultTextColor();
    }

    public SnackbarView(View target, int duration, String text, SnackType type, String action, View.OnClickListener actionListener) {
        this.snackbar = Snackbar.make(target, "", duration);
        this.snackbar.setAction(action, actionListener);
        this.context = target.getContext();
        setText(text);
        setType(type);
        setDefaultTextColor();
        setActionTextColor();
    }

    public SnackbarView setText(String text) {
        snackbar.setText(text);
        return this;
    }

    public SnackbarView setText(int textResId) {
        snackbar.setText(context.getResources().getString(textResId));
        return this;
    }

    public SnackbarView setType(SnackType type) {
        snackbar.setBackgroundTint(context.getResources().getColor(type.colorRes));
        return this;
    }

    public SnackbarView setDuration(int duration) {
        snackbar.setDuration(duration);
        return this;
    }

    private void setDefaultTextColor() {
        // The message TextView belongs to the Material library's layout, so its id comes from that
        // library's R, which this file imports.
        TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
    }

    private void setActionTextColor() {
        // The app's own R is written out in full because the imported R is the Material one.
        snackbar.setActionTextColor(context.getResources().getColor(de.belvezo.messenger.R.color.turquoise_dark));
    }

    public void show() {
        snackbar.show();
    }

    public void hide() {
        snackbar.dismiss();
    }

    /**
     * Each type maps to the colour resource that setType uses as the background tint.
     */
    public enum SnackType {
        INFO(de.belvezo.messenger.R.color.blue_light),
        SUCCESS(de.belvezo.messenger.R.color.green_light),
        WARN(de.belvezo.messenger.R.color.yellow),
        ERROR(de.belvezo.messenger.R.color.red_light);

        private final int colorRes;

        SnackType(int colorRes) {
            this.colorRes = colorRes;
        }
    }
}
