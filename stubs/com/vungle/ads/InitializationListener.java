package com.vungle.ads;

/** Stand-in for the Vungle SDK's init listener. */
public interface InitializationListener {
    void onSuccess();

    void onError(VungleError error);
}
