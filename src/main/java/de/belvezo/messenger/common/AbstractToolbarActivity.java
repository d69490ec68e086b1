package de.belvezo.messenger.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.vanniktech.emoji.EmojiTextView;

import de.belvezo.messenger.R;
import de.belvezo.messenger.media.util.BitmapUtil;
import de.belvezo.messenger.media.util.InsetsUtil;
import de.belvezo.messenger.util.ActivityManager;
import de.belvezo.messenger.util.BroadcastManager;
import de.belvezo.messenger.util.DialogUtil;

import java.util.Objects;

/**
 * Base for screens with the shared toolbar. Subclasses supply the layout through getLayout().
 * Every instance listens for the unregister broadcast from onCreate until onDestroy, not only
 * while visible.
 */
public abstract class AbstractToolbarActivity extends AppCompatActivity {

    private RelativeLayout toolbarIconLayout;
    private ImageView toolbarIcon;
    private FrameLayout toolbarSubIconLayout;
    private ImageView toolbarSubIcon;
    private ImageView toolbarSupportIconLayout;
    private LinearLayout toolbarTitleLayout;
    private EmojiTextView toolbarTitle;
    private TextView toolbarSubTitle;

    private UnregisterReceiver unregisterReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(getLayout());
        // LAYOUT_STABLE keeps the layout from shifting when system bars show or hide. The toolbar
        // insets are applied right after.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        Toolbar toolbar = super.findViewById(R.id.toolbar);
        initToolbar(toolbar);
        applyToolbarInsets(super.findViewById(R.id.toolbar));
        this.unregisterReceiver = new UnregisterReceiver();
        BroadcastManager.registerReceiver(this, this.unregisterReceiver, new IntentFilter("de.belvezo.messenger.unregister"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastManager.unregisterReceiver(this, this.unregisterReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * On the unregister broadcast, shows a dialog whose confirm button opens the welcome screen
     * and finishes this activity.
     */
    private class UnregisterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            DialogUtil.openOkDialog(
                    context,
                    R.string.unregister_title,
                    R.string.unregister_body,
                    R.string.verify,
                    (dialog, which) -> {
                        ActivityManager.openWelcomeActivity(context);
                        dialog.dismiss();
                        finish();
                    }
            );
        }

    }

    public abstract int getLayout();

    /**
     * Every icon part starts hidden until setToolbarIcon shows it. Title, subtitle and support
     * icon views may be missing. Inside the icon layout, subImageLayout and state_image_view are
     * dereferenced unchecked. Selecting the text views lets marquee ellipsizing scroll.
     */
    public void initToolbar(Toolbar toolbar) {
        if (toolbar == null) {
            return;
        }

        this.toolbarIconLayout = toolbar.findViewById(R.id.toolbar_icon_layout);
        if (this.toolbarIconLayout != null) {
            this.toolbarIconLayout.setVisibility(View.GONE);
            this.toolbarIcon = this.toolbarIconLayout.findViewById(R.id.profileImage);

            this.toolbarSubIconLayout = this.toolbarIconLayout.findViewById(R.id.subImageLayout);
            this.toolbarSubIconLayout.setVisibility(View.GONE);
            this.toolbarSubIcon = this.toolbarIconLayout.findViewById(R.id.state_image_view);
            this.toolbarSubIcon.setVisibility(View.GONE);

            this.toolbarSupportIconLayout = this.toolbarIconLayout.findViewById(R.id.supportImageLayout);
            if (this.toolbarSupportIconLayout != null) {
                this.toolbarSupportIconLayout.setVisibility(View.GONE);
            }
        }

        this.toolbarTitleLayout = toolbar.findViewById(R.id.toolbar_title_layout);
        this.toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        this.toolbarSubTitle = toolbar.findViewById(R.id.toolbar_subtitle);
        if (this.toolbarTitle != null) {
            this.toolbarTitle.setSelected(true);
        }

        if (this.toolbarSubTitle != null) {
            this.toolbarSubTitle.setSelected(true);
        }

        super.setSupportActionBar(toolbar);
        // Clears the action bar's own title so that only the custom title views show text.
        Objects.requireNonNull(super.getSupportActionBar())
                .setTitle(null);
    }

    protected void applyToolbarInsets(Toolbar toolbar) {
        InsetsUtil.INSTANCE.applyToolbarInsets(toolbar);
    }

    public void setToolbarIcon(Bitmap bitmap, int drawableResource) {
        setToolbarIcon(BitmapUtil.createDrawable(this, bitmap), drawableResource);
    }

    public ImageView getToolbarIcon() {
        return this.toolbarIcon;
    }

    /**
     * A drawableResource of -1 hides the state sub icon; any other value is shown as a resource.
     */
    public void setToolbarIcon(Drawable image, int drawableResource) {
        if (this.toolbarIcon != null) {
            this.toolbarIcon.setImageDrawable(image);

            this.toolbarIconLayout.setVisibility(View.VISIBLE);
            this.toolbarIcon.setVisibility(View.VISIBLE);
        } else {
            this.toolbarIconLayout.setVisibility(View.GONE);
            this.toolbarIcon.setVisibility(View.GONE);
        }

        if (drawableResource != -1) {
            this.toolbarSubIcon.setImageResource(drawableResource);

            this.toolbarSubIconLayout.setVisibility(View.VISIBLE);
            this.toolbarSubIcon.setVisibility(View.VISIBLE);
        } else {
            this.toolbarSubIconLayout.setVisibility(View.GONE);
            this.toolbarSubIcon.setVisibility(View.GONE);
        }
    }

    public void setToolbarTitle(String title) {
        if (this.toolbarTitle != null) {
            this.toolbarTitle.setText(title);
        }
    }

    /**
     * -1 means no resource and leaves the current title unchanged.
     */
    public void setToolbarTitle(int resId) {
        if (this.toolbarTitle != null && resId != -1) {
            this.toolbarTitle.setText(getResources().getText(resId));
        }
    }

    public void setToolbarSubtitle(CharSequence text) {
        if (this.toolbarSubTitle != null) {
            this.toolbarSubTitle.setText(text);
            // A null text hides the subtitle. Empty text keeps it visible.
            this.toolbarSubTitle.setVisibility(text != null ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Blocks the calling thread for animateMs after the text is set.
     */
    public void setToolbarSubtitle(CharSequence text, int animateMs) throws InterruptedException {
        setToolbarSubtitle(text);
        Thread.sleep(animateMs);
    }

    public void setToolbarTitleClickListener(View.OnClickListener onClickListener) {
        if (this.toolbarTitleLayout != null) {
            this.toolbarTitleLayout.setOnClickListener(onClickListener);
        }
    }

    public void setToolbarIconClickListener(View.OnClickListener onClickListener) {
        if (this.toolbarIcon != null) {
            this.toolbarIcon.setOnClickListener(onClickListener);
        }
    }

    public void setToolbarSupportIconVisibility(boolean visibility) {
        if (this.toolbarSupportIconLayout != null) {
            this.toolbarSupportIconLayout.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Update the back button with a badge showing unread message count.
     * If no back button exists, create one.
     *
     * @param unreadCount Number of unread messages (0 = no badge)
     * @param backClickListener Click listener for back button
     */
    public void updateBackButtonBadge(int unreadCount, View.OnClickListener backClickListener) {
        Toolbar toolbarFound = findViewById(R.id.toolbar);
        if (toolbarFound == null) {
            return;
        }

        String countText = formatBadgeCount(unreadCount);

        View existingBackButton = null;
        TextView existingBadge = null;

        // Find existing back button in toolbar
        if (toolbarFound.getChildCount() > 0) {
            View firstChild = toolbarFound.getChildAt(0);
            if (firstChild != null && firstChild.findViewById(R.id.back_icon) != null) {
                existingBackButton = firstChild;
                existingBadge = existingBackButton.findViewById(R.id.unread_count);
            }
        }

        if (existingBackButton != null && existingBadge != null) {
            // Update existing badge
            existingBadge.setText(countText);
            existingBadge.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
        } else {
            // Create new back button with badge
            View backButtonLayout = LayoutInflater.from(this)
                    .inflate(R.layout.toolbar_back_with_badge, toolbarFound, false);
            TextView badge = backButtonLayout.findViewById(R.id.unread_count);
            badge.setText(countText);
            badge.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);

            // Hide the default back arrow
            Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(false);

            // Set click listener
            if (backClickListener != null) {
                backButtonLayout.setOnClickListener(backClickListener);
            }

            // Add to beginning of toolbar
            toolbarFound.addView(backButtonLayout, 0);
        }
    }

    /**
     * For example, 0 or -3 gives "0", 42 gives "42", and 150 gives "99+".
     */
    private String formatBadgeCount(int count) {
        if (count <= 0) {
            return "0";
        }
        if (count > 99) {
            return "99+";
        }
        return String.valueOf(count);
    }

}
