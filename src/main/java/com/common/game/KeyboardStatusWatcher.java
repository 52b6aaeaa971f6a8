/*
 * Listens to layout passes on the decor view and turns them into keyboard show or hide events, but
 * only when the state flips. The decision uses the gap between the root view's height and the
 * bottom of the visible frame. start() registers the listener and release() unregisters it.
 */
package com.common.game;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches an activity's visible frame and tells when the soft keyboard comes up or goes down
 * (the frame's bottom rises or falls by more than a fifth of the screen).
 */
public class KeyboardStatusWatcher implements ViewTreeObserver.OnGlobalLayoutListener {
    public interface KeyboardStatusListener {
        void onKeyboardShow(int height);

        void onKeyboardHide(int height);
    }

    private final View decorView;
    private KeyboardStatusListener listener;
    /**
     * The height last reported as shown, or 0 when hidden; whether it is above zero is the
     * remembered state.
     */
    private int keyboardHeight;

    public KeyboardStatusWatcher(Activity activity) {
        decorView = activity.getWindow().getDecorView();
    }

    public void start() {
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void release() {
        decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        listener = null;
    }

    public void setOnKeyboardStatusChangeListener(KeyboardStatusListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        Rect frame = new Rect();
        decorView.getWindowVisibleDisplayFrame(frame);
        int screen = decorView.getRootView().getHeight();
        // Example: a 2000 px root with the frame bottom at 1200 gives 800, which is over 2000/5 =
        // 400, so the keyboard counts as shown.
        int height = screen - frame.bottom;
        boolean shown = height > screen / 5;
        // Reads as shown == (keyboardHeight > 0): an unchanged state returns early, so repeated
        // layouts don't repeat events. With no listener set, the state isn't updated either.
        if (listener == null || shown == keyboardHeight > 0) {
            return;
        }
        keyboardHeight = shown ? height : 0;
        if (shown) {
            listener.onKeyboardShow(height);
        } else {
            listener.onKeyboardHide(height);
        }
    }
}
