package com.facebook;

/**
 * Stand-in for the Facebook SDK's Graph API response; the code reads nothing of it.
 */
public class GraphResponse {
    GraphResponse() {
    }
}
