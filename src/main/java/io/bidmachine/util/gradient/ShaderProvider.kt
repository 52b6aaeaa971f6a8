/*
 * Supplies the shader to draw with and lets implementations choose based on whether hardware
 * acceleration is on.
 */
package io.bidmachine.util.gradient

import android.graphics.Shader

internal interface ShaderProvider {

    fun provide(isHardwareAccelerated: Boolean): Shader
}
