/*
 * Binds the app bar layout, a CoordinatorLayout containing two includes: a loading view and the
 * main content with toolbar and web view. bind walks nested labeled blocks, one per layout,
 * checking views in a fixed order and building each child binding before moving on. The first
 * missing view stops the walk and is reported by name.
 */
package com.belneno.juyuange.databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.belneno.juyuange.R;
import com.belneno.juyuange.util.VideoEnabledWebView;

public final class AppBarMainWithFullscreenWebVideoBinding implements ViewBinding {
  /**
   * Same object as coordinatorLayout when built by bind.
   */
  @NonNull
  public final androidx.coordinatorlayout.widget.CoordinatorLayout root;

  @NonNull
  public final androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorLayout;

  @NonNull
  public final com.belneno.juyuange.databinding.LoadingDataBinding incLoadingData;

  @NonNull
  public final com.belneno.juyuange.databinding.ContentMainWithFullscreenWebVideoBinding content;

  public AppBarMainWithFullscreenWebVideoBinding(
      @NonNull
      androidx.coordinatorlayout.widget.CoordinatorLayout root,
      @NonNull
      androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorLayout,
      @NonNull
      com.belneno.juyuange.databinding.LoadingDataBinding incLoadingData,
      @NonNull
      com.belneno.juyuange.databinding.ContentMainWithFullscreenWebVideoBinding content) {
    this.root = root;
    this.coordinatorLayout = coordinatorLayout;
    this.incLoadingData = incLoadingData;
    this.content = content;
  }

  @Override
  @NonNull
  public View getRoot() {
    return root;
  }

  @NonNull
  public static AppBarMainWithFullscreenWebVideoBinding bind(@NonNull View rootView) {
    // Both included layouts are bound in place; a missing view is reported through the
    // resources of the layout it was looked up in.
    int id;
    // The outer block covers views found directly in rootView; breaking out of it skips the inner
    // error paths and reports id.
    missingId: {
      // Throws ClassCastException if the root is not a CoordinatorLayout.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;
      id = R.id.incLoadingData;
      View incLoadingData = rootView.findViewById(id);
      if (incLoadingData == null) {
        break missingId;
      }

      int loadingId;
      // Separate variables keep id unchanged while the included views are checked, so each failure
      // reports the id that was actually missing.
      missingLoadingId: {
        loadingId = R.id.barrier;
        Barrier barrier = incLoadingData.findViewById(loadingId);
        if (barrier == null) {
          break missingLoadingId;
        }

        // The included root must be a ConstraintLayout or this cast throws; it is cast only after
        // the barrier lookup succeeds.
        ConstraintLayout container = (ConstraintLayout) incLoadingData;

        loadingId = R.id.progressBar2;
        ProgressBar progressBar2 = incLoadingData.findViewById(loadingId);
        if (progressBar2 == null) {
          break missingLoadingId;
        }

        loadingId = R.id.textView;
        TextView textView = incLoadingData.findViewById(loadingId);
        if (textView == null) {
          break missingLoadingId;
        }

        // The included ConstraintLayout is passed as both root and container.
        com.belneno.juyuange.databinding.LoadingDataBinding binding_incLoadingData = new LoadingDataBinding(container, barrier,
            container, progressBar2, textView);

        // The content include is looked up only after the loading binding is complete; if it is
        // missing, break missingId jumps past the loading error path.
        id = R.id.include;
        View include = rootView.findViewById(id);
        if (include == null) {
          break missingId;
        }

        int contentId;
        missingContentId: {
          // Content views are checked in the order fullscreenLayout, nonVideoLayout,
          // pbWebviewLoadingProgress, toolbar, webView; with toolbar absent, for example,
          // contentId is R.id.toolbar and the message names it.
          contentId = R.id.fullscreenLayout;
          RelativeLayout fullscreenLayout = include.findViewById(contentId);
          if (fullscreenLayout == null) {
            break missingContentId;
          }

          contentId = R.id.nonVideoLayout;
          LinearLayoutCompat nonVideoLayout = include.findViewById(contentId);
          if (nonVideoLayout == null) {
            break missingContentId;
          }

          contentId = R.id.pbWebviewLoadingProgress;
          ProgressBar progressBar = include.findViewById(contentId);
          if (progressBar == null) {
            break missingContentId;
          }

          contentId = R.id.toolbar;
          Toolbar toolbar = include.findViewById(contentId);
          if (toolbar == null) {
            break missingContentId;
          }

          contentId = R.id.webView;
          VideoEnabledWebView webView = include.findViewById(contentId);
          if (webView == null) {
            break missingContentId;
          }

          // The include's root view becomes the content binding's root and must be a
          // RelativeLayout.
          com.belneno.juyuange.databinding.ContentMainWithFullscreenWebVideoBinding binding_include = new ContentMainWithFullscreenWebVideoBinding(
              (RelativeLayout) include, fullscreenLayout, nonVideoLayout, progressBar, toolbar, webView);

          // rootView is cast a second time here, so root and coordinatorLayout refer to the same
          // view.
          return new AppBarMainWithFullscreenWebVideoBinding((androidx.coordinatorlayout.widget.CoordinatorLayout) rootView, coordinatorLayout,
              binding_incLoadingData, binding_include);
        }
        String missingContentName = include.getResources().getResourceName(contentId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingContentName));
      }
      String missingLoadingName = incLoadingData.getResources().getResourceName(loadingId);
      throw new NullPointerException("Missing required view with ID: ".concat(missingLoadingName));
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
