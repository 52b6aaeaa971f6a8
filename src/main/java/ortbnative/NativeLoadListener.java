package ortbnative;

/** Told whether an ORTB native ad loaded. */
public interface NativeLoadListener {
    void onAdFail();

    void onAdLoad();
}
