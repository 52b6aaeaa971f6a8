package vast;

/** Told what happens while a VAST ad shows. */
public interface VastInteractionListener {
    void onDisplay();

    void onClick();

    void onComplete();

    void onReward();

    void onClose();

    void onShowError();
}
