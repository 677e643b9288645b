/*
 * Holds the views of the main content layout: a RelativeLayout root with a fullscreen layout, a
 * non-video layout, a progress bar, a toolbar and a VideoEnabledWebView.
 * AppBarMainWithFullscreenWebVideoBinding.bind constructs it after finding every one of these
 * views by id.
 */
package com.belneno.juyuange.databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ContentMainWithFullscreenWebVideoBinding implements ViewBinding {
  @NonNull
  public final android.widget.RelativeLayout root;

  @NonNull
  public final android.widget.RelativeLayout fullscreenLayout;

  @NonNull
  public final androidx.appcompat.widget.LinearLayoutCompat nonVideoLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final androidx.appcompat.widget.Toolbar toolbar;

  @NonNull
  public final com.belneno.juyuange.util.VideoEnabledWebView webView;

  public ContentMainWithFullscreenWebVideoBinding(
      @NonNull
      android.widget.RelativeLayout root,
      @NonNull
      android.widget.RelativeLayout fullscreenLayout,
      @NonNull
      androidx.appcompat.widget.LinearLayoutCompat nonVideoLayout,
      @NonNull
      ProgressBar progressBar,
      @NonNull
      androidx.appcompat.widget.Toolbar toolbar,
      @NonNull
      com.belneno.juyuange.util.VideoEnabledWebView webView) {
    this.root = root;
    this.fullscreenLayout = fullscreenLayout;
    this.nonVideoLayout = nonVideoLayout;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
    this.webView = webView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return root;
  }
}
