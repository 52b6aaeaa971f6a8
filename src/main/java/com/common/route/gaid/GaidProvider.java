/*
 * Declares initialising the advertising id and reading it back as a string.
 */
package com.common.route.gaid;

public interface GaidProvider {
    void initGaid();
    String getGAID();
}
