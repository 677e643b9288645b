/*
 * Holds the root and container of the loading layout, a ConstraintLayout with a barrier, a
 * progress bar and a text view.
 */
package com.belneno.juyuange.databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class LoadingDataBinding implements ViewBinding {
  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout root;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout container;

  /**
   * AppBarMainWithFullscreenWebVideoBinding.bind passes the same ConstraintLayout as root and
   * container, after finding the other three views by id.
   */
  public LoadingDataBinding(
      @NonNull
      androidx.constraintlayout.widget.ConstraintLayout root,
      @NonNull
      androidx.constraintlayout.widget.Barrier barrier,
      @NonNull
      androidx.constraintlayout.widget.ConstraintLayout container,
      @NonNull
      ProgressBar progressBar2,
      @NonNull
      TextView textView) {
    this.root = root;
    this.container = container;
  }

  @Override
  @NonNull
  public View getRoot() {
    return root;
  }
}
