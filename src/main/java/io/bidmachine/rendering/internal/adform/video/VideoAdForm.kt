/*
 * Loads and plays a video ad element. load() picks urls from the element's resource or its adm,
 * builds a MediaSource, creates a PlayerHandle on the UI thread, and asks the repository to
 * resolve the media to a Uri, which is then set on the player and prepared. Lifecycle calls from
 * AbstractAdForm (show, pause, hide, release, seek, volume, destroy) are forwarded to the held
 * player on the UI thread and do nothing while it is null. Player callbacks come back through the
 * inner PlayerListener and are relayed to the optional VideoMeasurer, the PlaybackCallback and the
 * form listener.
 */
package io.bidmachine.rendering.internal.adform.video

import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import io.bidmachine.rendering.MediaSourceLoader
import io.bidmachine.rendering.internal.AdLogger
import io.bidmachine.rendering.internal.adform.AbstractAdForm
import io.bidmachine.rendering.internal.adform.AdFormListener
import io.bidmachine.rendering.internal.adform.video.player.PlayerFactory
import io.bidmachine.rendering.internal.adform.video.player.PlayerHandle
import io.bidmachine.rendering.internal.detector.brokencreative.BrokenCreativeDetector
import io.bidmachine.rendering.internal.event.PlaybackCallback
import io.bidmachine.rendering.measurer.VideoMeasurer
import io.bidmachine.rendering.model.AdElementParams
import io.bidmachine.rendering.model.AdError
import io.bidmachine.rendering.model.MediaSource
import io.bidmachine.rendering.model.UrlResourceSource
import io.bidmachine.rendering.utils.ThreadUtils
import io.bidmachine.util.SystemComponent

internal class VideoAdForm(
    context: Context,
    assetsHolder: Any,
    repository: MediaSourceLoader,
    adElementParams: AdElementParams,
    adFormListener: AdFormListener,
    eventCallback: PlaybackCallback,
    brokenCreativeDetector: BrokenCreativeDetector?,
    private val videoMeasurer: VideoMeasurer?,
) : AbstractAdForm(
    context,
    assetsHolder,
    repository,
    adElementParams,
    adFormListener,
    eventCallback,
    brokenCreativeDetector,
) {

    /**
     * Written and cleared only inside UI-thread blocks. It is null before creation runs, after
     * creation throws and after destroyPlayer, and every forwarding call uses a safe call, so
     * those calls become no-ops in that state.
     */
    private var player: PlayerHandle? = null

    override fun load() {
        val resourceSource = adElementParams.resource?.source
        // A resource source of the wrong type yields no urls; adm is used only when there is no source
        val urls = if (resourceSource != null) {
            if (resourceSource is UrlResourceSource) {
                resourceSource.urls
            } else {
                logMessage("Invalid resource type (" + resourceSource.javaClass.simpleName + "), it should be UrlResourceSource")
                null
            }
        } else {
            adElementParams.adm?.let { listOf(it) }
        }
        // Missing urls are passed on as an empty list rather than null. When fromUrls returns
        // null, the error message still shows the raw urls value, so a source of the wrong type
        // reports "Invalid adm url (null)".
        val mediaSource = MediaSource.fromUrls(urls ?: emptyList())
        if (mediaSource == null) {
            // If media source is invalid there is no sense to do something
            onPlayerError(AdError("Invalid adm url ($urls)"))
            return
        }
        // Stream delivery forces the exo value regardless of the element's player param; other
        // delivery types take whatever that param holds.
        val playerMode = if (mediaSource.deliveryType == MediaSource.DeliveryType.STREAM) {
            // For streaming we use only ExoPlayer
            Params.PLAYER_EXO
        } else {
            // For other scenarios we use from adParams
            adElementParams.getParam(Params.PLAYER)
        }

        // Player creation and Uri loading start independently: the repository call below is made
        // without waiting for this block to run.
        ThreadUtils.runOnUiThread {
            try {
                // Create player strategy
                val player = PlayerFactory.create(appContext, playerMode)
                player.setPlayerListener(PlayerListener())
                videoMeasurer?.onViewCreated(player.view)
                this.player = player
            } catch (t: Throwable) {
                AdLogger.logError(t)
                onPlayerError(AdError.fromThrowable(t))
            }
        }

        // Resolve the media URI; the player is prepared once it is loaded
        repository.loadUri(mediaSource, assetsHolder, UriLoadCallback())
    }

    /**
     * Clearing the reference after destroy makes every later forwarding call a no-op instead of
     * reaching a destroyed player.
     */
    fun destroyPlayer() {
        ThreadUtils.runOnUiThread {
            player?.destroy()
            player = null
        }
    }

    override fun onShow() = ThreadUtils.runOnUiThread { player?.play() }

    override fun onPause() = ThreadUtils.runOnUiThread { player?.onPause() }

    /**
     * Stop uses the same path as onPause, which calls the player's onPause rather than pause.
     */
    override fun onStop() = onPause()

    /**
     * Hiding calls pause(), a different player method from the onPause used by onPause and onStop.
     */
    override fun onHide() {
        super.onHide()
        ThreadUtils.runOnUiThread { player?.pause() }
    }

    override fun onRelease() = ThreadUtils.runOnUiThread { player?.onRelease() }

    override fun seekTo(value: Int?) = ThreadUtils.runOnUiThread { player?.seekTo(value) }

    override fun onDestroyInternal() {
        // With a measurer present, the player is destroyed only through the callback passed to the
        // measurer's destroy; without one, it is destroyed directly.
        videoMeasurer?.destroy { destroyPlayer() } ?: destroyPlayer()
    }

    /**
     * Returns null until the UI-thread block in load has assigned the player, and again after
     * destroyPlayer.
     */
    override fun createView(): View? = player?.view

    override fun setVolume(value: Int?) = ThreadUtils.runOnUiThread { player?.setVolume(value) }

    override fun markShown() {
        super.markShown()
        videoMeasurer?.onShown()
    }

    override fun handleClickThrough(component: SystemComponent) {
        videoMeasurer?.onClicked()
        super.handleClickThrough(component)
    }

    /**
     * Only informs the measurer that the view was placed in the container; nothing is added to the
     * container here, and nothing happens unless both the measurer and the player exist.
     */
    override fun attachToGroup(container: ViewGroup) {
        ThreadUtils.runOnUiThread {
            val player = player
            if (videoMeasurer != null && player != null) {
                videoMeasurer.onViewAddedToContainer(player.view, container)
            }
        }
    }

    /**
     * Bridges the repository's asynchronous result back to the player or to the error path.
     */
    internal inner class UriLoadCallback : MediaSourceLoader.LoadCallback {
        override fun onSuccess(data: Any) {
            // Assumes the loader hands back a Uri; any other type fails this cast, which sits
            // outside the try in loadUri.
            loadUri(data as Uri)
        }

        override fun onError(error: AdError) {
            this@VideoAdForm.onPlayerError(error)
        }

        fun loadUri(uri: Uri) {
            ThreadUtils.runOnUiThread {
                try {
                    // If the player is null at this point (creation failed, has not run yet, or
                    // was destroyed), the uri is dropped and no error is reported.
                    player?.let {
                        it.setUri(uri)
                        it.prepare()
                    }
                } catch (t: Throwable) {
                    AdLogger.logError(t)
                    onPlayerError(AdError.fromThrowable(t))
                }
            }
        }

    }

    /**
     * Receives playback events from the player and relays each one to the measurer, the playback
     * callback or the form listener.
     */
    internal inner class PlayerListener : io.bidmachine.rendering.internal.adform.video.player.PlayerListener {

        override fun onReady(player: PlayerHandle) {
            videoMeasurer?.onMediaPaused()
            eventCallback.onFirstQuartile()
        }

        override fun onBufferStart(player: PlayerHandle) {
            videoMeasurer?.onViewReady(player.view)
            adListener.onReady(this@VideoAdForm)
        }

        override fun onBufferEnd(player: PlayerHandle) {
            // Goes through this form's markShown override, so the measurer's onShown also fires
            // whenever buffering ends.
            markShown()
            videoMeasurer?.onMediaResumed()
            eventCallback.onBuffering()
        }

        override fun onPositionChange(
            player: PlayerHandle,
            position: Long,
        ) {
            eventCallback.onTimeUpdated(
                player.duration,
                position,
            )
        }

        override fun onError(
            player: PlayerHandle,
            error: AdError,
        ) {
            this@VideoAdForm.onPlayerError(error)
        }

        override fun onPause(player: PlayerHandle) {
            videoMeasurer?.onMediaSkipped()
            eventCallback.onPlay()
        }

        override fun onStart(player: PlayerHandle) {
            videoMeasurer?.onMediaStarted(
                player.duration,
                player.volume,
            )
            eventCallback.onExitFullscreen()
        }

        override fun onFirstQuartile(player: PlayerHandle) {
            videoMeasurer?.onMediaFirstQuartile()
            eventCallback.onFullscreen()
        }

        override fun onMidpoint(player: PlayerHandle) {
            videoMeasurer?.onMediaMidpoint()
            eventCallback.onThirdQuartile()
        }

        override fun onThirdQuartile(player: PlayerHandle) {
            videoMeasurer?.onMediaThirdQuartile()
            eventCallback.onComplete()
        }

        override fun onComplete(player: PlayerHandle) {
            videoMeasurer?.onMediaCompleted()
            eventCallback.onReady()
        }

        override fun onEvent(
            player: PlayerHandle,
            error: AdError,
        ) {
            this@VideoAdForm.onFormError(error)
        }

        override fun onMuteChange(
            player: PlayerHandle,
            isMuted: Boolean,
        ) {
            contentView?.id.apply {
                if (isMuted) {
                    eventCallback.onDurationChanged(this)
                } else {
                    eventCallback.onVolumeChanged(this)
                }
            }
        }

        override fun onVolumeChange(
            player: PlayerHandle,
            volume: Float,
        ) {
            videoMeasurer?.onMediaVolumeChanged(volume)
        }
    }

    /**
     * Reports to the measurer the same way as onPlayerError but calls the listener's onFormError;
     * the player's onEvent routes here, while playback errors go to onPlayerError.
     */
    private fun onFormError(error: AdError) {
        videoMeasurer?.onError(error)
        adListener.onFormError(this@VideoAdForm, error)
    }

    private fun onPlayerError(error: AdError) {
        videoMeasurer?.onError(error)
        adListener.onPlayerError(this@VideoAdForm, error)
    }

    /**
     * Keys and values read from the element's params to choose the player implementation.
     */
    private object Params {
        const val PLAYER = "player"
        const val PLAYER_EXO = "exo"
    }

}
