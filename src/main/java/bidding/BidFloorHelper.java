package bidding;

import java.util.Map;

/**
 * The floor of a server-side bid request: the zone's custom "bidfloor" when it sets one, else the
 * platform's configured price; a floor is in USD.
 */
public final class BidFloorHelper {
    private BidFloorHelper() {
    }

    public static void setBidFloor(Map<String, String> customParams, BidRequest request, double configPrice) {
        double floor = configPrice;
        String custom = customParams == null ? null : customParams.get("bidfloor");
        if (custom != null) {
            try {
                floor = Double.parseDouble(custom);
            } catch (NumberFormatException ignored) {
                // the configured price stays the floor
            }
        }
        if (floor > 0) {
            request.setBidFloor(floor).setBidFloorCur("USD");
        }
    }
}
