package vast;

/** Told whether a VAST ad loaded (parsed and its video fetched). */
public interface VastLoadListener {
    void onAdLoad();

    void onAdFail();
}
