/*
 * A ViewBinding type with no views bound and no factory; getRoot returns null.
 */
package com.belneno.juyuange.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemDownloadNotification2Binding implements ViewBinding {
  @Override
  @NonNull
  public View getRoot() {
    return null;
  }
}
