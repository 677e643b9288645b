/*
 * Binds the activity layout whose root DrawerLayout holds an app bar include and a navigation
 * view. inflate creates the view tree and hands it to bind, which finds each required child by id,
 * binds the app bar include through its own binding, and throws if a child is missing.
 */
package com.belneno.juyuange.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.belneno.juyuange.R;

public final class ActivityMainWithFullscreenWebVideoBinding implements ViewBinding {
  @NonNull
  public final androidx.drawerlayout.widget.DrawerLayout root;

  @NonNull
  public final androidx.drawerlayout.widget.DrawerLayout drawerLayout;

  @NonNull
  public final com.belneno.juyuange.databinding.AppBarMainWithFullscreenWebVideoBinding appBar;

  @NonNull
  public final com.google.android.material.navigation.NavigationView navigationView;

  public ActivityMainWithFullscreenWebVideoBinding(
      @NonNull
      androidx.drawerlayout.widget.DrawerLayout root,
      @NonNull
      androidx.drawerlayout.widget.DrawerLayout drawerLayout,
      @NonNull
      com.belneno.juyuange.databinding.AppBarMainWithFullscreenWebVideoBinding appBar,
      @NonNull
      com.google.android.material.navigation.NavigationView navigationView) {
    this.root = root;
    this.drawerLayout = drawerLayout;
    this.appBar = appBar;
    this.navigationView = navigationView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return root;
  }

  @NonNull
  public static ActivityMainWithFullscreenWebVideoBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the caller decides where getRoot() is
    // placed.
    return bind(inflater.inflate(R.layout.activity_main_with_fullscreen_web_video, null, false));
  }

  /**
   * The root must be a DrawerLayout. It is passed as both root and drawerLayout.
   */
  @NonNull
  public static ActivityMainWithFullscreenWebVideoBinding bind(@NonNull View rootView) {
    // Holds the id being looked up; when a lookup fails, the break leaves it naming that view for
    // the error message.
    int id;
    missingId: {
      // Throws ClassCastException if rootView is not a DrawerLayout.
      androidx.drawerlayout.widget.DrawerLayout drawerLayout = (androidx.drawerlayout.widget.DrawerLayout) rootView;
      id = R.id.appBar;
      View appBar = rootView.findViewById(id);
      if (appBar == null) {
        break missingId;
      }
      // May itself throw if a view inside the app bar layout is missing.
      com.belneno.juyuange.databinding.AppBarMainWithFullscreenWebVideoBinding binding_appBar = AppBarMainWithFullscreenWebVideoBinding.bind(appBar);

      id = R.id.navigationView;
      com.google.android.material.navigation.NavigationView navigationView = rootView.findViewById(id);
      if (navigationView == null) {
        break missingId;
      }

      return new ActivityMainWithFullscreenWebVideoBinding(drawerLayout, drawerLayout, binding_appBar, navigationView);
    }
    // Example: if navigationView is absent, id is R.id.navigationView here and the message carries
    // its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
