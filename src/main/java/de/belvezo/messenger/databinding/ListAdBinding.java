/*
 * Binds the list ad item: a FrameLayout root containing a native ad container, a media view,
 * headline and body emoji text views, and an ad badge. inflate builds the tree and gives its root
 * to bind. bind requires the five children in a fixed order and throws a NullPointerException
 * naming the first absent one.
 */
package de.belvezo.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.vanniktech.emoji.EmojiTextView;

import de.belvezo.messenger.R;

public final class ListAdBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView adBadge;

  @NonNull
  public final EmojiTextView bodyTextView;

  @NonNull
  public final EmojiTextView headLineTextView;

  @NonNull
  public final MediaView mediaView;

  /**
   * Found by id below the root rather than being the root, so it is a different object from
   * rootView.
   */
  @NonNull
  public final NativeAdView nativeAdView;

  private ListAdBinding(@NonNull FrameLayout rootView, @NonNull TextView adBadge,
      @NonNull EmojiTextView bodyTextView, @NonNull EmojiTextView headLineTextView,
      @NonNull MediaView mediaView, @NonNull NativeAdView nativeAdView) {
    this.rootView = rootView;
    this.adBadge = adBadge;
    this.bodyTextView = bodyTextView;
    this.headLineTextView = headLineTextView;
    this.mediaView = mediaView;
    this.nativeAdView = nativeAdView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListAdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListAdBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent is passed for layout params only. attachToRoot is false so that the FrameLayout
    // root, not the parent, is bound.
    View root = inflater.inflate(R.layout.list_ad, parent, false);
    // When attachToParent is true, parent must be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListAdBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    // The search runs ad_badge, body_text_view, head_line_text_view, media_view, native_ad_view.
    // Example: with both media_view and native_ad_view missing, the first three succeed and the
    // break reports media_view.
    missingId: {
      id = R.id.ad_badge;
      TextView adBadge = ViewBindings.findChildViewById(rootView, id);
      if (adBadge == null) {
        break missingId;
      }

      id = R.id.body_text_view;
      EmojiTextView bodyTextView = ViewBindings.findChildViewById(rootView, id);
      if (bodyTextView == null) {
        break missingId;
      }

      id = R.id.head_line_text_view;
      EmojiTextView headLineTextView = ViewBindings.findChildViewById(rootView, id);
      if (headLineTextView == null) {
        break missingId;
      }

      id = R.id.media_view;
      MediaView mediaView = ViewBindings.findChildViewById(rootView, id);
      if (mediaView == null) {
        break missingId;
      }

      // This lookup is by id from the root, like the others. bind does not check that the earlier
      // views sit inside the native ad view.
      id = R.id.native_ad_view;
      NativeAdView nativeAdView = ViewBindings.findChildViewById(rootView, id);
      if (nativeAdView == null) {
        break missingId;
      }

      // After all five lookups succeed, only the cast of a non-FrameLayout root can still fail.
      return new ListAdBinding((FrameLayout) rootView, adBadge, bodyTextView, headLineTextView,
          mediaView, nativeAdView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
