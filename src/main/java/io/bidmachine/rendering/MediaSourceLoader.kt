package io.bidmachine.rendering

import android.graphics.Bitmap
import android.net.Uri

import androidx.annotation.MainThread

import io.bidmachine.rendering.model.AdError
import io.bidmachine.rendering.model.MediaSource
import io.bidmachine.rendering.model.MediaSourceData

/**
 * Loads media sources and releases resources associated with them.
 */
internal interface MediaSourceLoader {

    /**
     * Takes media source data stored in [MediaSource] and returns a [Bitmap].
     *
     * @param mediaSource Instance of type [MediaSource] which holds data for media source to load.
     * @param mediaSourceHolder A holder object that acts as a key for the loaded resources.
     * @param resultCallback Callback which returns results asynchronously.
     *
     * @see loadUri
     * @see loadText
     * @see release
     */
    fun loadBitmap(
        mediaSource: MediaSource,
        mediaSourceHolder: Any,
        resultCallback: LoadCallback<Bitmap>
    )

    /**
     * Takes media source data stored in [MediaSource] and returns a [Uri].
     *
     * @param mediaSource Instance of type [MediaSource] which holds data for media source to load.
     * @param mediaSourceHolder A holder object that acts as a key for the loaded resources.
     * @param resultCallback Callback which returns results asynchronously.
     *
     * @see loadBitmap
     * @see loadText
     * @see release
     */
    fun loadUri(
        mediaSource: MediaSource,
        mediaSourceHolder: Any,
        resultCallback: LoadCallback<Uri>
    )

    /**
     * Takes media source data stored in [MediaSource] and returns a [String].
     *
     * @param mediaSource Instance of type [MediaSource] which holds data for media source to load.
     * @param mediaSourceHolder A holder object that acts as a key for the loaded resources.
     * @param resultCallback Callback which returns results asynchronously.
     *
     * @see loadBitmap
     * @see loadUri
     * @see release
     */
    fun loadText(
        mediaSource: MediaSource,
        mediaSourceHolder: Any,
        resultCallback: LoadCallback<String>
    )

    /**
     * Releases any resources associated with specific holder object.
     *
     * @param mediaSourceHolder A holder object that acts as a key for the loaded resources.
     *
     * @see loadBitmap
     * @see loadUri
     * @see loadText
     */
    fun release(
        mediaSourceHolder: Any
    )

    interface LoadCallback<SuccessType> {
        /**
         * Handles successful load of content.
         *
         * @param result Content loaded from [MediaSource]
         */
        @MainThread
        fun onSuccess(result: SuccessType)

        /**
         * Handles cases when an error occurs during loading.
         */
        @MainThread
        fun onError(error: AdError)
    }

    /**
     * Takes a [MediaSourceData] instance as a parameter and asynchronously returns a [Uri].
     */
    suspend fun fetchUri(
        mediaSource: MediaSourceData,
        mediaSourceHolder: Any
    ): Result<Uri>

    /**
     * Resolves the media source to a Uri.
     */
    suspend fun resolveUri(mediaSource: MediaSource, mediaSourceHolder: Any): Result<Uri>
}
