/*
 * Connects the views of the fragment_discover_view layout to typed fields: three lists with their
 * see-all labels, two banners, a swipe-refresh container, an info icon and three hint sections.
 * inflate ends in bind, which looks up thirteen ids in order and stops at the first missing one
 * with a NullPointerException naming it. Each hint section is wrapped with
 * HintDiscoverBinding.bind around its own view, giving three independent objects of the same type.
 * Only a fully resolved set of views reaches the private constructor, and the fields never change
 * afterwards.
 */
package de.belvezo.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.belvezo.messenger.R;
import de.belvezo.messenger.discover.InfoBannerView;
import de.belvezo.messenger.discover.VerticalSwipeRefreshLayout;

public final class FragmentDiscoverViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView botsRecyclerView;

  /**
   * discoverBotHint, discoverGroupHint and discoverUserHint share the HintDiscoverBinding type but
   * are separate instances, each bound to the view found under its own id.
   */
  @NonNull
  public final HintDiscoverBinding discoverBotHint;

  @NonNull
  public final HintDiscoverBinding discoverGroupHint;

  @NonNull
  public final HintDiscoverBinding discoverUserHint;

  @NonNull
  public final RecyclerView groupsRecyclerView;

  @NonNull
  public final InfoBannerView infoBanner;

  @NonNull
  public final TextView seeAllBots;

  @NonNull
  public final TextView seeAllGroups;

  @NonNull
  public final TextView seeAllUsers;

  @NonNull
  public final InfoBannerView supportBanner;

  @NonNull
  public final VerticalSwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final ImageView usersInfoIcon;

  @NonNull
  public final RecyclerView usersRecyclerView;

  private FragmentDiscoverViewBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView botsRecyclerView, @NonNull HintDiscoverBinding discoverBotHint,
      @NonNull HintDiscoverBinding discoverGroupHint,
      @NonNull HintDiscoverBinding discoverUserHint, @NonNull RecyclerView groupsRecyclerView,
      @NonNull InfoBannerView infoBanner, @NonNull TextView seeAllBots,
      @NonNull TextView seeAllGroups, @NonNull TextView seeAllUsers,
      @NonNull InfoBannerView supportBanner, @NonNull VerticalSwipeRefreshLayout swipeRefreshLayout,
      @NonNull ImageView usersInfoIcon, @NonNull RecyclerView usersRecyclerView) {
    this.rootView = rootView;
    this.botsRecyclerView = botsRecyclerView;
    this.discoverBotHint = discoverBotHint;
    this.discoverGroupHint = discoverGroupHint;
    this.discoverUserHint = discoverUserHint;
    this.groupsRecyclerView = groupsRecyclerView;
    this.infoBanner = infoBanner;
    this.seeAllBots = seeAllBots;
    this.seeAllGroups = seeAllGroups;
    this.seeAllUsers = seeAllUsers;
    this.supportBanner = supportBanner;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.usersInfoIcon = usersInfoIcon;
    this.usersRecyclerView = usersRecyclerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDiscoverViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDiscoverViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the result is the layout root, never the parent. A non-null
    // parent only supplies layout params, and attachToParent with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.fragment_discover_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDiscoverViewBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing view is reported by its resource name.
    int id;
    missingId: {
      id = R.id.bots_recycler_view;
      RecyclerView botsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (botsRecyclerView == null) {
        break missingId;
      }

      id = R.id.discover_bot_hint;
      // Found as a plain View, then wrapped in a HintDiscoverBinding below. The null check comes
      // first, so the wrap only ever receives a view that was found.
      View discoverBotHint = ViewBindings.findChildViewById(rootView, id);
      if (discoverBotHint == null) {
        break missingId;
      }
      // The wrap is made before the next lookup, so any exception from HintDiscoverBinding.bind
      // stops bind before the remaining ids are checked.
      HintDiscoverBinding binding_discoverBotHint = HintDiscoverBinding.bind(discoverBotHint);

      id = R.id.discover_group_hint;
      View discoverGroupHint = ViewBindings.findChildViewById(rootView, id);
      if (discoverGroupHint == null) {
        break missingId;
      }
      HintDiscoverBinding binding_discoverGroupHint = HintDiscoverBinding.bind(discoverGroupHint);

      id = R.id.discover_user_hint;
      View discoverUserHint = ViewBindings.findChildViewById(rootView, id);
      if (discoverUserHint == null) {
        break missingId;
      }
      HintDiscoverBinding binding_discoverUserHint = HintDiscoverBinding.bind(discoverUserHint);

      id = R.id.groups_recycler_view;
      RecyclerView groupsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (groupsRecyclerView == null) {
        break missingId;
      }

      // infoBanner and supportBanner are two separate InfoBannerView lookups. Swapping their ids
      // in the layout would swap which field each view lands in, without any error.
      id = R.id.info_banner;
      InfoBannerView infoBanner = ViewBindings.findChildViewById(rootView, id);
      if (infoBanner == null) {
        break missingId;
      }

      id = R.id.see_all_bots;
      TextView seeAllBots = ViewBindings.findChildViewById(rootView, id);
      if (seeAllBots == null) {
        break missingId;
      }

      id = R.id.see_all_groups;
      TextView seeAllGroups = ViewBindings.findChildViewById(rootView, id);
      if (seeAllGroups == null) {
        break missingId;
      }

      id = R.id.see_all_users;
      TextView seeAllUsers = ViewBindings.findChildViewById(rootView, id);
      if (seeAllUsers == null) {
        break missingId;
      }

      id = R.id.support_banner;
      InfoBannerView supportBanner = ViewBindings.findChildViewById(rootView, id);
      if (supportBanner == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      // The found view is cast to VerticalSwipeRefreshLayout on assignment. A view of another
      // class under this id throws ClassCastException instead of reaching the missing-id path.
      VerticalSwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.users_info_icon;
      ImageView usersInfoIcon = ViewBindings.findChildViewById(rootView, id);
      if (usersInfoIcon == null) {
        break missingId;
      }

      id = R.id.users_recycler_view;
      RecyclerView usersRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (usersRecyclerView == null) {
        break missingId;
      }

      // Reached only after all thirteen lookups succeed. The root must be a FrameLayout or this
      // cast throws ClassCastException.
      return new FragmentDiscoverViewBinding((FrameLayout) rootView, botsRecyclerView,
          binding_discoverBotHint, binding_discoverGroupHint, binding_discoverUserHint,
          groupsRecyclerView, infoBanner, seeAllBots, seeAllGroups, seeAllUsers, supportBanner,
          swipeRefreshLayout, usersInfoIcon, usersRecyclerView);
    }
    // id still holds the failed lookup. If usersInfoIcon and usersRecyclerView were both absent,
    // the break happens at usersInfoIcon and only that name appears, in package:id/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
