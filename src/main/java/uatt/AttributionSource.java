package uatt;

import attribution.AttributionHelper;

/**
 * The user's attribution properties (a JSON object) as the attribution provider keeps them.
 */
public class AttributionSource {

    public static String getSource() {
        return AttributionHelper.getLocalAttributionInfo();
    }
}
