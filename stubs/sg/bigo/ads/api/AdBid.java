package sg.bigo.ads.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for the Bigo Ads SDK's bid of a loaded ad: its price, and the notices it was sent. */
public class AdBid {
    /** The notices sent to any bid ("win SLOT", "loss SLOT PRICE CODE"). */
    public static final List<String> notices = new CopyOnWriteArrayList<>();
    private final String slotId;
    private final double price;

    AdBid(String slotId, double price) {
        this.slotId = slotId;
        this.price = price;
    }

    /** The price: a thousand times the eCPM the mediation counts in. */
    public double getPrice() {
        return price;
    }

    public void notifyWin(double secondPrice, String secondBidder) {
        notices.add("win " + slotId);
    }

    public void notifyLoss(double firstPrice, String firstBidder, int lossReason) {
        notices.add("loss " + slotId + " " + firstPrice + " " + lossReason);
    }
}
