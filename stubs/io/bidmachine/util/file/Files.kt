package io.bidmachine.util.file

import java.io.File

/**
 * Stand-in for the BidMachine SDK's file check that BitmapUtils calls: an existing, readable,
 * non-empty file.
 */
val File.isValidFile: Boolean
    get() = isFile && canRead() && length() > 0
