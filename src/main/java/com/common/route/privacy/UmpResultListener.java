/*
 * Hears that the UMP consent result is in; it carries no arguments.
 */
package com.common.route.privacy;

public interface UmpResultListener {
    void onResult();
}
