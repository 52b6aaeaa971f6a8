package sg.bigo.ads.vpaid;

import android.net.Uri;
import android.webkit.URLUtil;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Locale;

import sg.bigo.ads.webview.BaseWebViewClient;

/**
 * Abstract, so only a subclass can be instantiated. The interception method below is final, so a
 * subclass cannot change which names are served or how they are answered.
 */
public abstract class VpaidAssetInterceptor extends BaseWebViewClient {

    /**
     * Path of the local file served for vpaid_creative.js. It is opened only when that request
     * arrives, not at construction, so the file may be written after this object is made. A null
     * path makes FileInputStream throw NullPointerException, which is not the exception caught
     * below.
     */
    public final String filePath;

    /**
     * Stores the path only and does not check that the file exists. A missing file shows up later
     * as a null response to the script request.
     */
    public VpaidAssetInterceptor(String file) {
        super();
        filePath = file;
    }

    /**
     * Matching uses the last path segment alone, so the host, the directories and the query string
     * play no part. Upper case is folded first, so a request ending in VPAID.JS with any query
     * still gets the built-in wrapper.
     */
    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Only http and https URLs are checked. Requests with file, data, about or other schemes
        // skip the switch and go straight to the superclass.
        if (URLUtil.isNetworkUrl(url)) {
            // A missing last segment becomes "null", which matches no case.
            final String lastSegment = "" + Uri.parse(url.toLowerCase(Locale.US)).getLastPathSegment();
            switch (lastSegment) {
                case "vpaid_iframe.html": {
                    // The page text is built fresh on each request. It is ASCII only, so the bytes
                    // from getBytes agree with the UTF-8 label on the response.
                    InputStream stream = new ByteArrayInputStream(vpaidIframe().getBytes());
                    return new WebResourceResponse("text/html", "UTF-8", stream);
                }

                // Each request opens a new stream on filePath, and ownership of that stream passes
                // to the returned response. Nothing here closes it.
                case "vpaid_creative.js": {
                    // Stays null if the file cannot be opened. For WebViewClient, a null result
                    // means the WebView loads the URL itself, so a missing creative file falls
                    // back to fetching the same network URL instead of failing here.
                    WebResourceResponse response = null;
                    try {
                        // FileInputStream throws FileNotFoundException when the path does not
                        // exist, names a directory, or cannot be opened for reading; all three
                        // leave the response null.
                        InputStream stream = new FileInputStream(filePath);
                        response = new WebResourceResponse("text/javascript", "UTF-8", stream);
                    } catch (FileNotFoundException ignore) {
                        // Do nothing.
                    }
                    return response;
                }

                // Serves the wrapper script. The script defines VPAIDWrapper and its prototype but
                // never constructs an instance, so the page that loads it has to call the
                // constructor with the creative, a container element, the slot and the video
                // element.
                case "vpaid.js": {
                    InputStream stream = new ByteArrayInputStream(vpaidWrapper().getBytes());
                    // Same ASCII-only handling as the HTML case, labelled as JavaScript so a
                    // script tag that loads it runs it.
                    return new WebResourceResponse("text/javascript", "UTF-8", stream);
                }

                // Any other name falls through to the superclass, and so does a URL with no path
                // segment, which was turned into the string null above.
                default:
                    break;
            }
        }
        // Reached for non-network URLs and for unmatched names; what comes back then is decided by
        // BaseWebViewClient.
        return super.shouldInterceptRequest(view, url);
    }

    /**
     * Host page for the creative. The relative script src resolves against this page's own URL, so
     * it is requested as a sibling named vpaid_creative.js and served from filePath. The script
     * tag comes before the slot div and runs during parsing, so the div with id slot does not yet
     * exist when that script first executes. Code that needs the slot element must look it up
     * after the page has parsed.
     */
    private static String vpaidIframe() {
        return "<!DOCTYPE html>\n"
                + "<html lang=\"en\">\n"
                + "<head>\n"
                + "    <meta charset=\"UTF-8\">\n"
                + "    <title></title>\n"
                + "</head>\n"
                + "<body style=\"width: 100%; height: 100%;\">\n"
                + "<script src=\"vpaid_creative.js\" type=\"text/javascript\"></script>\n"
                + "<div id=\"slot\"\n"
                + "     style=\"width: 100vw; height: 100vh; margin: 0px; padding: 0px; border: none;\"></div>\n"
                + "</body>\n"
                + "</html>";
    }

    /**
     * A wrapper from the javascript VPAID to native VPAID, lets native to forward events to creative.
     */
    private static String vpaidWrapper() {
        // The constructor checks the creative before storing anything. The creative needs all
        // eight listed VPAID 1.0 methods plus at least one subscribe-style and one
        // unsubscribe-style method. On failure the constructor only logs and returns, leaving
        // creative unset. checkVPAIDInterface and its helpers are function declarations, so they
        // are hoisted and usable on the constructor's first line. With creative unset, each
        // pass-through method rejects through isVPAIDCreativeReady, which reports a
        // VPAIDCreativeError call carrying the command name and message; handshakeVersion then
        // returns an empty string.
        return "javascript:'use strict';\n"
                + "var VPAIDWrapper = function(VPAIDCreative, VPAIDContainer, slot, videoSlot) {\n"
                + "    if (!checkVPAIDInterface(VPAIDCreative)) {\n"
                + "        console.log(\"invalid VPAIDCreative: \" + VPAIDCreative);\n"
                + "        return\n"
                + "    }\n"
                + "    this.creative = VPAIDCreative;\n"
                + "    this.VPAIDContainer = VPAIDContainer;\n"
                + "    this.slot = slot;\n"
                + "    this.videoSlot = videoSlot;\n"
                + "    this.nativeCallQueue = [];\n"
                + "    this.nativeCallInFlight = false;\n"
                + "    this.setCallbacksForCreative();\n"
                + "\n"
                + "    function isFunction(str) {\n"
                + "        return typeof str === 'function';\n"
                + "    }\n"
                + "\n"
                + "    function canSubscribeToEvents(adCreative) {\n"
                + "        return isFunction(adCreative.subscribe) || isFunction(adCreative.addEventListener) || isFunction(adCreative.on);\n"
                + "    }\n"
                + "\n"
                + "    function canUnsubscribeFromEvents(adCreative) {\n"
                + "        return isFunction(adCreative.unsubscribe) || isFunction(adCreative.removeEventListener) || isFunction(adCreative.off);\n"
                + "    }\n"
                + "\n"
                + "    function checkVPAIDInterface(VPAIDCreative) {\n"
                + "        //NOTE: skipAd is not part of the method list because it only appears in VPAID 2.0 and we support VPAID 1.0\n"
                + "        var VPAIDInterfaceMethods = [\n"
                + "            'handshakeVersion', 'initAd', 'startAd', 'stopAd', 'resizeAd', 'pauseAd', 'expandAd', 'collapseAd'\n"
                + "        ];\n"
                + "\n"
                + "        for (var i = 0, len = VPAIDInterfaceMethods.length; i < len; i++) {\n"
                + "            if (!VPAIDCreative || !isFunction(VPAIDCreative[VPAIDInterfaceMethods[i]])) {\n"
                + "                return false;\n"
                + "            }\n"
                + "        }\n"
                + "        return canSubscribeToEvents(VPAIDCreative) && canUnsubscribeFromEvents(VPAIDCreative);\n"
                + "    }\n"
                + "};\n"
                + "\n"
                + "VPAIDWrapper.prototype.nativeCallComplete = function(command) {\n"
                + "    if (this.nativeCallQueue.length === 0) {\n"
                + "        this.nativeCallInFlight = false;\n"
                + "        return;\n"
                + "    }\n"
                + "\n"
                + "    var nextCall = this.nativeCallQueue.shift();\n"
                + "    window.location = nextCall;\n"
                + "};\n"
                + "\n"
                + "VPAIDWrapper.prototype.isVPAIDCreativeReady = function(args) {\n"
                + "    if (this.creative) {\n"
                + "        return true;\n"
                + "    }\n"
                + "    if (args) {\n"
                + "        var command = args.shift();\n"
                + "        var msg = 'rejecting ' + command + ' because vpaid is not ready.'\n"
                + "        console.log(msg);\n"
                + "        this.executeNativeCall(['VPAIDCreativeError',\n"
                + "            'command', command,\n"
                + "            'message', msg]);\n"
                + "    }\n"
                + "    return false;\n"
                + "};\n"
                + "\n"
                + "VPAIDWrapper.prototype.executeNativeCall = function(args) {\n"
                + "    var command = args.shift();\n"
                + "    var call = 'vpaid://' + command;\n"
                + "\n"
                + "    var key, value;\n"
                + "    var isFirstArgument = true;\n"
                + "\n"
                + "    for (var i = 0; i < args.length; i += 2) {\n"
                + "        key = args[i];\n"
                + "        value = args[i + 1];\n"
                + "\n"
                + "        if (value === null) continue;\n"
                + "\n"
                + "        if (isFirstArgument) {\n"
                + "            call += '?';\n"
                + "            isFirstArgument = false;\n"
                + "        } else {\n"
                + "            call += '&';\n"
                + "        }\n"
                + "\n"
                + "        call += encodeURIComponent(key) + '=' + encodeURIComponent(value);\n"
                + "    }\n"
                + "\n"
                + "    if (this.nativeCallInFlight) {\n"
                + "        this.nativeCallQueue.push(call);\n"
                + "    } else {\n"
                + "        this.nativeCallInFlight = true;\n"
                + "        window.location = call;\n"
                + "    }\n"
                + "};\n"
                + "\n"
                + "VPAIDWrapper.prototype.callbackVPAIDEvent = function(args) {\n"
                + "    if (this.isVPAIDCreativeReady(args)) {\n"
                + "        this.executeNativeCall(args);\n"
                + "    }\n"
                + "};\n"
                + "\n"
                + "VPAIDWrapper.prototype.updateVPIADContainer = function(width, height) {\n"
                + "    this.VPAIDContainer.style.width = width;\n"
                + "    this.VPAIDContainer.style.height = height;\n"
                + "};\n"
                + "\n"
                + "VPAIDWrapper.prototype.setCallbacksForCreative = function() {\n"
                + "    var callbacks = {\n"
                + "        AdStarted: this.onStartAd,\n"
                + "        AdStopped: this.onStopAd,\n"
                + "        AdSkipped: this.onSkipAd,\n"
                + "        AdLoaded: this.onAdLoaded,\n"
                + "        AdLinearChange: this.onAdLinearChange,\n"
                + "        AdSizeChange: this.onAdSizeChange,\n"
                + "        AdExpandedChange: this.onAdExpandedChange,\n"
                + "        AdSkippableStateChange: this.onAdSkippableStateChange,\n"
                + "        AdDurationChange: this.onAdDurationChange,\n"
                + "        AdRemainingTimeChange: this.onAdRemainingTimeChange,\n"
                + "        AdVolumeChange: this.onAdVolumeChange,\n"
                + "        AdImpression: this.onAdImpression,\n"
                + "        AdClickThru: this.onAdClickThru,\n"
                + "        AdInteraction: this.onAdInteraction,\n"
                + "        AdVideoStart: this.onAdVideoStart,\n"
                + "        AdVideoFirstQuartile: this.onAdVideoFirstQuartile,\n"
                + "        AdVideoMidpoint: this.onAdVideoMidpoint,\n"
                + "        AdVideoThirdQuartile: this.onAdVideoThirdQuartile,\n"
                + "        AdVideoComplete: this.onAdVideoComplete,\n"
                + "        AdUserAcceptInvitation: this.onAdUserAcceptInvitation,\n"
                + "        AdUserMinimize: this.onAdUserMinimize,\n"
                + "        AdUserClose: this.onAdUserClose,\n"
                + "        AdPaused: this.onAdPaused,\n"
                + "        AdPlaying: this.onAdPlaying,\n"
                + "        AdError: this.onAdError,\n"
                + "        AdLog: this.onAdLog\n"
                + "    };\n"
                + "    for (var eventName in callbacks) {\n"
                + "        this.creative.subscribe(callbacks[eventName], eventName, this);\n"
                + "    }\n"
                + "};\n"
                + "\n"
                + "/////////////////////////// receive events //////////////////////////////\n"
                + "// Pass through for initAd - when the video player wants to call the ad\n"
                + "VPAIDWrapper.prototype.initAd = function(width, height, viewMode, desiredBitrate, creativeData) {\n"
                + "    if (this.isVPAIDCreativeReady(['initAd'])) {\n"
                + "        this.updateVPIADContainer(width, height);\n"
                + "        this.videoSlot.videoSlotCanAutoPlay = true;\n"
                + "        this.creative.initAd(width, height, viewMode, desiredBitrate, creativeData, {\n"
                + "            slot:this.slot,\n"
                + "            videoSlot:this.videoSlot\n"
                + "        });\n"
                + "    }\n"
                + "};\n"
                + "\n"
                + "VPAIDWrapper.prototype.handshakeVersion = function (version) {\n"
                + "    if (this.isVPAIDCreativeReady(['handshakeVersion'])) {\n"
                + "        return this.creative.handshakeVersion(version)\n"
                + "    } else {\n"
                + "        return \"\";\n"
                + "    }\n"
                + "};\n"
                + "\n"
                + "VPAIDWrapper.prototype.resizeAd = function(width, height, viewMode) {\n"
                + "    if (this.isVPAIDCreativeReady(['resizeAd'])) {\n"
                + "        this.updateVPIADContainer(width, height);\n"
                + "        this.creative.resizeAd(width, height, viewMode);\n"
                + "    }\n"
                + "};\n"
                + "\n"
                + "VPAIDWrapper.prototype.startAd = function() {\n"
                + "    if (this.isVPAIDCreativeReady(['startAd'])) {\n"
                + "        this.creative.startAd();\n"
                + "    }\n"
                + "};\n"
                + "\n"
                + "VPAIDWrapper.prototype.pauseAd = function() {\n"
                + "    if (this.isVPAIDCreativeReady(['pauseAd'])) {\n"
                + "        this.creative.pauseAd();\n"
                + "    }\n"
                + "};\n"
                + "\n"
                + "VPAIDWrapper.prototype.resumeAd = function() {\n"
                + "    if (this.isVPAIDCreativeReady(['resumeAd'])) {\n"
                + "        this.creative.resumeAd();\n"
                + "    }\n"
                + "};\n"
                + "\n"
                + "VPAIDWrapper.prototype.stopAd = function() {\n"
                + "    if (this.isVPAIDCreativeReady(['stopAd'])) {\n"
                + "        this.creative.stopAd();\n"
                + "    }\n"
                + "};\n"
                + "\n"
                + "VPAIDWrapper.prototype.expandAd = function() {\n"
                + "    if (this.isVPAIDCreativeReady(['expandAd'])) {\n"
                + "        this.creative.expandAd();\n"
                + "    }\n"
                + "};\n"
                + "\n"
                + "VPAIDWrapper.prototype.collapseAd = function() {\n"
                + "    if (this.isVPAIDCreativeReady(['collapseAd'])) {\n"
                + "        this.creative.collapseAd();\n"
                + "    }\n"
                + "};\n"
                + "\n"
                + "VPAIDWrapper.prototype.setAdVolume = function(val) {\n"
                + "    if (this.isVPAIDCreativeReady(['setAdVolume'])) {\n"
                + "        this.creative.setAdVolume(val);\n"
                + "    }\n"
                + "};\n"
                + "\n"
                + "/////////////////////////// callbck events //////////////////////////////\n"
                + "VPAIDWrapper.prototype.onAdError = function(message) {\n"
                + "    this.callbackVPAIDEvent(['onAdError',\n"
                + "        'message', message\n"
                + "    ]);\n"
                + "};\n"
                + "\n"
                + "VPAIDWrapper.prototype.onAdLog = function(message) {\n"
                + "    this.callbackVPAIDEvent(['onAdLog',\n"
                + "        'message', message\n"
                + "    ]);\n"
                + "};\n"
                + "\n"
                + "VPAIDWrapper.prototype.onAdSizeChange = function() {\n"
                + "    this.callbackVPAIDEvent(['onAdSizeChange',\n"
                + "        'w', this.creative.getAdWidth(),\n"
                + "        'h', this.creative.getAdHeight()\n"
                + "    ]);\n"
                + "};\n"
                + "\n"
                + "VPAIDWrapper.prototype.onAdImpression = function() {\n"
                + "    this.callbackVPAIDEvent(['onAdImpression']);\n"
                + "};\n"
                + "\n"
                + "VPAIDWrapper.prototype.onAdVideoStart = function() {\n"
                + "    this.callbackVPAIDEvent(['onAdVideoStart']);\n"
                + "};\n"
                + "\n"
                + "VPAIDWrapper.prototype.onAdVideoFirstQuartile = function() {\n"
                + "    this.callbackVPAIDEvent(['onAdVideoFirstQuartile']);\n"
                + "};\n"
                + "\n"
                + "VPAIDWrapper.prototype.onAdVideoMidpoint = function() {\n"
                + "    this.callbackVPAIDEvent(['onAdVideoMidpoint']);\n"
                + "};\n"
                + "\n"
                + "VPAIDWrapper.prototype.onAdVideoThirdQuartile = function() {\n"
                + "    this.callbackVPAIDEvent(['onAdVideoThirdQuartile']);\n"
                + "};\n"
                + "\n"
                + "VPAIDWrapper.prototype.onAdVideoComplete = function() {\n"
                + "    this.callbackVPAIDEvent(['onAdVideoComplete']);\n"
                + "};\n"
                + "\n"
                + "VPAIDWrapper.prototype.onAdSkippableStateChange = function() {\n"
                + "    this.callbackVPAIDEvent(['onAdSkippableStateChange',\n"
                + "        'state', this.creative.getAdSkippableState()\n"
                + "    ]);\n"
                + "};\n"
                + "\n"
                + "VPAIDWrapper.prototype.onAdLoaded = function() {\n"
                + "    this.callbackVPAIDEvent(['onAdLoaded']);\n"
                + "};\n"
                + "\n"
                + "VPAIDWrapper.prototype.onAdPlaying = function() {\n"
                + "    this.callbackVPAIDEvent(['onAdPlaying']);\n"
                + "};\n"
                + "\n"
                + "VPAIDWrapper.prototype.onStartAd = function() {\n"
                + "    this.callbackVPAIDEvent(['onStartAd']);\n"
                + "};\n"
                + "\n"
                + "VPAIDWrapper.prototype.onStopAd = function() {\n"
                + "    this.callbackVPAIDEvent(['onStopAd']);\n"
                + "};\n"
                + "\n"
                + "VPAIDWrapper.prototype.onSkipAd = function() {\n"
                + "    this.callbackVPAIDEvent(['onSkipAd']);\n"
                + "};\n"
                + "\n"
                + "VPAIDWrapper.prototype.onAdPaused = function() {\n"
                + "    this.callbackVPAIDEvent(['onAdPaused']);\n"
                + "};\n"
                + "\n"
                + "VPAIDWrapper.prototype.onAdDurationChange = function() {\n"
                + "    this.callbackVPAIDEvent(['onAdDurationChange',\n"
                + "        'duration', this.creative.getAdDuration()\n"
                + "    ]);\n"
                + "};\n"
                + "\n"
                + "VPAIDWrapper.prototype.onAdRemainingTimeChange = function() {\n"
                + "    this.callbackVPAIDEvent(['onAdRemainingTimeChange',\n"
                + "        'remaining', this.creative.getAdRemainingTime()\n"
                + "    ]);\n"
                + "}\n"
                + "\n"
                + "VPAIDWrapper.prototype.onAdUserAcceptInvitation = function() {\n"
                + "    this.callbackVPAIDEvent(['onAdUserAcceptInvitation']);\n"
                + "};\n"
                + "\n"
                + "VPAIDWrapper.prototype.onAdUserMinimize = function() {\n"
                + "    this.callbackVPAIDEvent(['onAdUserMinimize']);\n"
                + "};\n"
                + "\n"
                + "VPAIDWrapper.prototype.onAdUserClose = function() {\n"
                + "    this.callbackVPAIDEvent(['onAdUserClose']);\n"
                + "};\n"
                + "\n"
                + "VPAIDWrapper.prototype.onAdExpandedChange = function() {\n"
                + "    this.callbackVPAIDEvent(['onAdExpandedChange',\n"
                + "        'expanded', this.creative.getAdExpanded()\n"
                + "    ]);\n"
                + "};\n"
                + "\n"
                + "VPAIDWrapper.prototype.onAdClickThru = function(url, id, playerHandles) {\n"
                + "    this.callbackVPAIDEvent(['onAdClickThru',\n"
                + "        'url', url,\n"
                + "        'id', id,\n"
                + "        'playerHandles', playerHandles\n"
                + "    ]);\n"
                + "};\n"
                + "\n"
                + "VPAIDWrapper.prototype.onAdInteraction = function(id) {\n"
                + "    this.callbackVPAIDEvent(['onAdInteraction',\n"
                + "        'id', id\n"
                + "    ]);\n"
                + "};\n"
                + "\n"
                + "VPAIDWrapper.prototype.onAdLinearChange = function() {\n"
                + "    this.callbackVPAIDEvent(['onAdLinearChange',\n"
                + "        'adLinear', this.creative.getAdLinear()\n"
                + "    ]);\n"
                + "};\n"
                + "\n"
                + "VPAIDWrapper.prototype.onAdVolumeChange = function() {\n"
                + "    var volume = this.creative.getAdVolume();\n"
                + "    if (volume <= 0) {\n"
                + "        console.log(\"muted\");\n"
                + "        this.videoSlot.muted = true;\n"
                + "        this.videoSlot.volume = 0;\n"
                + "    } else {\n"
                + "        console.log(\"unmuted\");\n"
                + "        this.videoSlot.muted = false;\n"
                + "        this.videoSlot.volume = volume;\n"
                + "    }\n"
                + "    this.callbackVPAIDEvent(['onAdVolumeChange',\n"
                + "        'volume', volume\n"
                + "    ]);\n"
                + "};\n"
                + "\n"
                + "/////////////////////////// getter events //////////////////////////////\n"
                + "VPAIDWrapper.prototype.getAdVolume = function() {\n"
                + "    var volume = this.creative.getAdVolume();\n"
                + "    return volume;\n"
                + "};\n"
                + "\n"
                + "VPAIDWrapper.prototype.getAdLinear = function() {\n"
                + "    var adLinear = this.creative.getAdLinear();\n"
                + "    return adLinear;\n"
                + "};\n"
                + "\n"
                + "VPAIDWrapper.prototype.getAdExpanded = function() {\n"
                + "    var expanded = this.creative.getAdExpanded();\n"
                + "    return expanded;\n"
                + "};\n"
                + "\n"
                + "VPAIDWrapper.prototype.getAdSkippableState = function() {\n"
                + "    var state = this.creative.getAdSkippableState();\n"
                + "    return state;\n"
                + "};\n"
                + "\n"
                + "VPAIDWrapper.prototype.getAdRemainingTime = function() {\n"
                + "    var remaining = this.creative.getAdRemainingTime();\n"
                + "    return remaining;\n"
                + "};\n"
                + "\n"
                + "VPAIDWrapper.prototype.getAdWidth = function() {\n"
                + "    var adWidth = this.creative.getAdWidth();\n"
                + "    return adWidth;\n"
                + "};\n"
                + "\n"
                + "VPAIDWrapper.prototype.getAdHeight = function() {\n"
                + "    var adHeight = this.creative.getAdHeight();\n"
                + "    return adHeight;\n"
                + "};\n"
                + "\n"
                + "VPAIDWrapper.prototype.getAdDuration = function() {\n"
                + "    var duration = this.creative.getAdDuration();\n"
                + "    return duration;\n"
                + "};\n"
                + "\n"
                + "VPAIDWrapper.prototype.getAdCompanions = function() {\n"
                + "    return this.creative.getAdCompanions();\n"
                + "};\n"
                + "\n"
                + "VPAIDWrapper.prototype.getAdIcons = function() {\n"
                + "    return this.creative.getAdIcons();\n"
                + "};";
    }
}
