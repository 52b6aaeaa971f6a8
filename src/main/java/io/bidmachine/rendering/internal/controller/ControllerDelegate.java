/*
 * Callbacks a controller uses to report view binding and attachment, to attach, detach and bind
 * players, to show, hide or remove element views, to open the privacy sheet, and to run creative
 * report tasks.
 */
package io.bidmachine.rendering.internal.controller;

import io.bidmachine.rendering.internal.view.ElementView;
import io.bidmachine.rendering.model.BindingParams;
import io.bidmachine.rendering.model.CreativeReport;
import io.bidmachine.rendering.model.PrivacySheetParams;
import io.bidmachine.util.SystemComponent;

public interface ControllerDelegate {

    void setPlayerListener(PlayerControl player);

    /**
     * Same signature as ControllerListener.onViewBound, so an implementation can pass the
     * controller and binding params straight through.
     */
    void onViewBound(ViewController controller, BindingParams model);

    void onViewAttached(ViewController controller);

    void attachPlayer(PlayerControl player);

    void detachPlayer(PlayerControl player);

    void bindPlayer(PlayerControl player, BindingParams model);

    void showView(ElementView view);

    void hideView(ElementView view);

    void removeView(ElementView view);

    void showPrivacySheet(PrivacySheetParams params);

    void runTask(CreativeReport creativeReport);

    /**
     * Lifecycle notifications (ready, start, resume, pause, stop, finish, error) plus system
     * component events follow.
     */
    void onReady();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onFinish();

    void onError();

    void onSystemEvent(SystemComponent component);
}
