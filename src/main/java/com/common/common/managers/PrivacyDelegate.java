package com.common.common.managers;

/**
 * What the privacy helper is handed at init; no member is called yet.
 */
public interface PrivacyDelegate {
}
