package bidding;

/**
 * The bidder's answer to one bid request: the price, the creative (payload or markup) and the
 * win, loss and billing notice URLs.
 */
public class BidResult {
    private final double price;
    private final String payLoad;
    private final String adm;
    private final String nurl;
    private final String lurl;
    private final String burl;

    public BidResult(double price, String payLoad, String adm, String nurl, String lurl, String burl) {
        this.price = price;
        this.payLoad = payLoad;
        this.adm = adm;
        this.nurl = nurl;
        this.lurl = lurl;
        this.burl = burl;
    }

    public double getPrice() {
        return price;
    }

    public String getPayLoad() {
        return payLoad;
    }

    public String getAdm() {
        return adm;
    }

    public String getNurl() {
        return nurl;
    }

    public String getLurl() {
        return lurl;
    }

    public String getBurl() {
        return burl;
    }
}
