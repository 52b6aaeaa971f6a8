/*
 * Wraps a VastParser whose result callback fills the fields that every getter reads. Item 0 of a
 * result is kept as the root document and serves media files, ad system, impressions, tracking
 * events and raw XML; item 1 serves the duration and its first creative. The click-through and
 * creativeView URLs come from that creative's companion. Callers construct it with a callback,
 * call parseVast, and query the getters once the callback has run; before that each getter returns
 * an empty list, an empty string or -1.
 */
package ads.webview;

import model.Companion;
import model.Creative;
import model.Impression;
import model.MediaFile;
import model.TrackingEvent;

import java.util.ArrayList;

import parser.VastAd;
import parser.VastParser;
import app.ad.parse.ParseResult;
import tools.DurationParser;

public class VastAdParser {


    /**
     * Companion of the first creative in item 1; source of the click-through and creativeView
     * URLs, null until extraction succeeds.
     */
    private Companion linearAd;
    private VastAd parsedDocument;//解析出的document文件

    /**
     * Item 0 of the parse result; every list getter and getVastXml read from it.
     */
    private VastAd rootDocument;

    private Creative creative;

    private VastParser parser;

    public VastAdParser(final VastParserCallback callback) {
        parser = new VastParser(new VastParser.ParseListener() {
            @Override
            public void onResult(ParseResult result) {

                if (result.hasError()) {
                    callback.onParseError(result.getError().getType(), result.getError().getMessage());
                } else {
                    // Both fields are assigned before the null check, so a later parse with a null
                    // item 1 clears parsedDocument.
                    VastAd document = result.getItems()[1];
                    parsedDocument = document;
                    rootDocument = result.getItems()[0];
                    if (document != null) {
                        try {
                            // Any exception here is swallowed, leaving creative and linearAd at
                            // their previous values, and the parse can still be reported as
                            // successful below.
                            creative = document.getInLine().getCreatives().get(0).getCreative();
                            linearAd = VastAd.getCompanion(creative);
                        } catch (Exception e) {
                        }
                        String xml = "";
                        try {
                            // onParsed runs inside this try, so an exception thrown by the
                            // caller's own onParsed is also reported through onParseError as
                            // VAST_PARSER_ERROR.
                            xml = document.getXmlData(document, 0);
                            callback.onParsed(xml);
                        } catch (Exception e) {
                            callback.onParseError("VAST_PARSER_ERROR", e.getMessage());
                        }
                    } else {
                        // rootDocument has already been assigned at this point, so root-based
                        // getters may still return data after this error.
                        callback.onParseError("VAST_PARSER_ERROR", "parser error");
                    }

                }

            }
        });
    }

    public ArrayList<MediaFile> getMediaFiles() {
        if (rootDocument != null) {
            return rootDocument.getMediaFiles(rootDocument, 0);
        }
        return new ArrayList<MediaFile>();
    }

    public String getAdSystem() {
        if (rootDocument != null) {
            return rootDocument.getAdSystem(rootDocument, 0);
        }
        return "";
    }

    public void release() {
        if (parser != null) {
            parser.release();
        }

    }

    public String getMediaUrl() {
        if (creative != null && creative.getMedia() != null) {
            return creative.getMedia().getUrl();
        }
        return "";
    }

    public String getAdTagUrl() {
        if (creative != null && creative.getAdTag() != null) {
            return creative.getAdTag().getUrl();
        }
        return "";
    }


    public String getCreativeViewUrl() {
        if (linearAd != null && linearAd.getTrackingEvents() != null) {
            for (TrackingEvent trackingEvent : linearAd.getTrackingEvents()) {
                if (trackingEvent.getEvent().equals("creativeView")) {
                    return trackingEvent.getUrl();
                }
            }
        }
        return "";
    }


    public ArrayList<Impression> getImpressions() {
        if (rootDocument != null) {
            return rootDocument.getImpressions(rootDocument, 0);
        }
        return new ArrayList<Impression>();
    }

    public String getClickThroughUrl() {
        if (linearAd != null && linearAd.getClickThrough() != null) {
            return linearAd.getClickThrough().getUrl();
        }
        return "";
    }

    /**
     * Nothing is returned here; results arrive only through the callback, which sets the fields
     * the getters read.
     */
    public void parseVast(String xml) {
        if (parser != null) {
            parser.parse(xml);
        }
    }

    public ArrayList<TrackingEvent> getTrackingEvents() {
        if (rootDocument != null) {
            return rootDocument.getTrackingEvents(rootDocument, 0);
        }
        return new ArrayList<TrackingEvent>();
    }

    public int getDurationSeconds() {
        if (parsedDocument != null) {
            // The duration is converted to milliseconds and then divided by integer division, so
            // 15500 ms becomes 15 seconds.
            return (int) (DurationParser.toMillis(parsedDocument.getDuration(parsedDocument, 0)) / 1000L);
        }
        return -1;
    }

    public String getVastXml() {

        if (rootDocument != null) {
            return rootDocument.getVastXml(rootDocument, 0);
        }
        return "";
    }

    /**
     * onParsed receives the XML taken from item 1; onParseError receives either the parser's error
     * type or VAST_PARSER_ERROR.
     */
    public interface VastParserCallback {
        void onParsed(String xmldata);

        void onParseError(String errorType, String errorMsg);
    }

}
