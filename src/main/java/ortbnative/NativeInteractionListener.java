package ortbnative;

/** Told when an ORTB native ad shows and is clicked. */
public interface NativeInteractionListener {
    void onClick();

    void onDisplay();
}
