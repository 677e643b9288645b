package com.belneno.juyuange.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binding for the drawer activity layout. Root and drawerLayout are typed alike, and getRoot
 * returns root.
 */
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
}
