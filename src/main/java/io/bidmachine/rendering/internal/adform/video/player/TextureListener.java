/*
 * Renames TextureView.SurfaceTextureListener as a local type without adding members.
 */
package io.bidmachine.rendering.internal.adform.video.player;

import android.view.TextureView;

public interface TextureListener extends TextureView.SurfaceTextureListener {}
