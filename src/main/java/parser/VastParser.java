/*
 * Parses a VAST XML answer into a VastAd and hands the outcome to a listener. parse() starts a new
 * "vast-parser" thread that runs read(). The result, or the AdException read() throws, is posted
 * to the main looper's handler. release() clears the volatile listener, so a result posted
 * afterwards is dropped. read() builds a DOM with external entities and DTD loading turned off. It
 * walks each Ad element and turns its InLine or Wrapper body into impressions and linear
 * creatives, using small helpers that look at direct children (children, first) or at the whole
 * subtree (descendants).
 */
package parser;

import android.os.Handler;
import android.os.Looper;

import com.adv.ortb.video.parser.exception.AdException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import app.ad.parse.ParseResult;
import model.Companion;
import model.Creative;
import model.CreativeElement;
import model.Impression;
import model.Link;
import model.MediaFile;
import model.TrackingEvent;

/**
 * Parses a VAST answer off the main thread and tells the listener on the main thread: the
 * document (items [root, parsed]; the same document, since wrappers are not followed) or the
 * error (XML_PARSE_ERROR for XML that does not read, NO_AD for a document without an ad). A
 * linear creative's ClickTracking URLs are kept as its "click" trackers.
 */
public class VastParser {
    /** Told the result of a parse. */
    public interface ParseListener {
        void onResult(ParseResult result);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Written by release() on any thread and read in the runnable on the main thread; volatile
     * lets the main thread see the null.
     */
    private volatile ParseListener listener;

    public VastParser(ParseListener listener) {
        this.listener = listener;
    }

    public void parse(final String xml) {
        new Thread(() -> {
            ParseResult result;
            try {
                VastAd document = read(xml);
                // Both items are the same object, because read() never follows a wrapper's tag
                // URI.
                result = new ParseResult(new VastAd[]{document, document});
            } catch (AdException e) {
                result = new ParseResult(e);
            }
            // An effectively final copy, so the posted lambda can capture the value that one of
            // the two branches assigned.
            final ParseResult told = result;
            main.post(() -> {
                // The field is read once, so a release() that lands between the null check and the
                // call cannot cause a null dereference.
                ParseListener current = listener;
                if (current != null) {
                    current.onResult(told);
                }
            });
        }, "vast-parser").start();
    }

    /** No result is told after this. */
    public void release() {
        listener = null;
    }

    static VastAd read(String xml) throws AdException {
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // These three settings stop the parser from resolving entities or fetching a DTD named
            // in the answer, so only the given text is read.
            factory.setExpandEntityReferences(false);
            feature(factory, "http://xml.org/sax/features/external-general-entities", false);
            feature(factory, "http://xml.org/sax/features/external-parameter-entities", false);
            feature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            // Every failure ends here, including a null xml, whose getBytes throws inside the try;
            // String.valueOf turns a null message into "null".
            throw new AdException("XML_PARSE_ERROR", String.valueOf(e.getMessage()));
        }
        List<VastAd.InLine> ads = new ArrayList<>();
        // Only direct Ad children of the root count; an Ad nested deeper is not seen.
        for (Element ad : children(document.getDocumentElement(), "Ad")) {
            // InLine wins when an ad has both bodies; a Wrapper is read with the same steps, plus
            // its tag link, and an ad with neither is skipped.
            Element body = first(ad, "InLine");
            Link adTag = null;
            if (body == null) {
                body = first(ad, "Wrapper");
                if (body == null) {
                    continue;
                }
                // A Wrapper without VASTAdTagURI still gets a Link, holding "" because text(null)
                // is "".
                adTag = new Link(text(first(body, "VASTAdTagURI")));
            }
            ArrayList<Impression> impressions = new ArrayList<>();
            for (Element impression : children(body, "Impression")) {
                impressions.add(new Impression(text(impression)));
            }
            List<CreativeElement> creatives = new ArrayList<>();
            // Creative is looked up anywhere below the body, so it is found under a Creatives
            // element; creatives with no direct Linear child are left out.
            for (Element creative : descendants(body, "Creative")) {
                Element linear = first(creative, "Linear");
                if (linear != null) {
                    creatives.add(new CreativeElement(linear(linear, adTag)));
                }
            }
            ads.add(new VastAd.InLine(text(first(body, "AdSystem")), impressions, creatives));
        }
        // Also reached when every Ad was skipped for having neither body.
        if (ads.isEmpty()) {
            throw new AdException("NO_AD", "no ad in the VAST answer");
        }
        return new VastAd(xml, ads);
    }

    private static Creative linear(Element linear, Link adTag) {
        ArrayList<MediaFile> mediaFiles = new ArrayList<>();
        for (Element media : descendants(linear, "MediaFile")) {
            // A missing width or height attribute reads as "", which number() turns into 0.
            mediaFiles.add(new MediaFile(text(media), media.getAttribute("type"),
                    number(media.getAttribute("width")), number(media.getAttribute("height"))));
        }
        ArrayList<TrackingEvent> events = new ArrayList<>();
        // Every Tracking element in the linear subtree counts, wherever it sits, in document
        // order; click trackers are appended after them.
        for (Element tracking : descendants(linear, "Tracking")) {
            events.add(new TrackingEvent(tracking.getAttribute("event"), text(tracking)));
        }
        Element clicks = first(linear, "VideoClicks");
        Link clickThrough = null;
        if (clicks != null) {
            Element through = first(clicks, "ClickThrough");
            clickThrough = through == null ? null : new Link(text(through));
            for (Element click : children(clicks, "ClickTracking")) {
                // ClickTracking must be a direct child of VideoClicks; each becomes a tracker with
                // the event name "click".
                events.add(new TrackingEvent("click", text(click)));
            }
        }
        return new Creative(mediaFiles, text(first(linear, "Duration")), new Companion(clickThrough, events), adTag);
    }

    private static void feature(DocumentBuilderFactory factory, String name, boolean value) {
        try {
            // setFeature throws ParserConfigurationException for a name this parser does not
            // support; swallowing it lets the parse go on without that setting.
            factory.setFeature(name, value);
        } catch (ParserConfigurationException e) {
            // this parser does not know the feature
        }
    }

    private static int number(String value) {
        try {
            // Surrounding spaces are trimmed first: " 640 " gives 640, while "" or "640px" gives
            // 0.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String text(Element element) {
        // A missing element reads as "", so callers never receive null text.
        return element == null ? "" : element.getTextContent().trim();
    }

    private static Element first(Element parent, String name) {
        List<Element> found = children(parent, name);
        return found.isEmpty() ? null : found.get(0);
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> found = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            // Matched by exact node name, so a namespace-prefixed element such as "v:Ad" does not
            // match "Ad".
            if (node instanceof Element && name.equals(node.getNodeName())) {
                found.add((Element) node);
            }
        }
        return found;
    }

    private static List<Element> descendants(Element parent, String name) {
        List<Element> found = new ArrayList<>();
        // getElementsByTagName searches the whole subtree in document order and does not include
        // parent itself.
        NodeList nodes = parent.getElementsByTagName(name);
        for (int i = 0; i < nodes.getLength(); i++) {
            found.add((Element) nodes.item(i));
        }
        return found;
    }
}
