package model;

/** An ad's impression tracker, fired when the ad starts showing. */
public class Impression extends Link {
    public Impression(String url) {
        super(url);
    }
}
