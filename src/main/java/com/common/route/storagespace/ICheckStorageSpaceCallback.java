/*
 * Hears that the storage space window has closed; it carries no result.
 */
package com.common.route.storagespace;

public interface ICheckStorageSpaceCallback {
    void onWindowClosed();
}
