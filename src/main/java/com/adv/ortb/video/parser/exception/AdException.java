package com.adv.ortb.video.parser.exception;

/** Why a VAST answer could not be used: a type (XML_PARSE_ERROR, NO_AD, ...) and a message. */
public class AdException extends Exception {
    private final String type;

    public AdException(String type, String message) {
        super(message);
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
