/*
 * Static hooks that pass popup menu events to a DivAutoLogger; only item clicks reach the logger,
 * while shown and dismissed events are dropped.
 */
package com.yandex.div.core;

import android.net.Uri;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class DivLogHelper {
  public static void popupMenuItemClick(
      DivAutoLogger divAutoLogger, @NonNull View view, int index, @Nullable String payload, @Nullable Uri payloadUri) {
    // The payloadUri argument is not passed on; the logger receives only the view, index and
    // payload.
    divAutoLogger.logPopupMenuItemClick(view, index, payload);
  }

  // Does nothing by default.
  public static void popupMenuItemShown(
      DivAutoLogger divAutoLogger,
      @NonNull View view,
      int index,
      @Nullable String payload) {
  }

  // Does nothing by default.
  public static void popupMenuItemDismissed(
      DivAutoLogger divAutoLogger, @NonNull View view, @NonNull String payload) {
  }
}
