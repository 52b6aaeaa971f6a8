/*
 * Returns the single shader given at construction and ignores the hardware acceleration flag.
 */
package io.bidmachine.util.gradient

import android.graphics.Shader

internal class StaticShaderProvider(private val shader: Shader) : ShaderProvider {

    override fun provide(isHardwareAccelerated: Boolean): Shader {
        return shader
    }
}
