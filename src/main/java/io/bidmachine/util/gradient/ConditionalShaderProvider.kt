package io.bidmachine.util.gradient

import android.graphics.Bitmap
import android.graphics.RectF
import android.graphics.Shader
import android.os.Build
import androidx.annotation.ColorInt
import androidx.annotation.Size

/**
 * ShaderProvider implementation that decides which shader to use based on the provided conditions.
 * It can use a RuntimeShader or Bitmap in fallback mode.
 */
internal class ConditionalShaderProvider(
    bounds: RectF,
    @ColorInt @Size(4) colors: IntArray,
    bitmapConfig: Bitmap.Config = Bitmap.Config.ARGB_8888,
    private val useRuntimeInitially: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
) : ShaderProvider {

    /**
     * The fallback shader to be used if the RuntimeShader cannot be used or isn't available.
     */
    private val fallbackShader: Shader = GradientBitmapShader(bounds, colors, bitmapConfig)

    /**
     * The RuntimeGradientShader that may be used based on the provided conditions.
     * It's only created if useRuntimeInitially is true and is being created on API 33 (Build.VERSION_CODES.TIRAMISU) or higher.
     */
    private val runtimeShader: Shader? = if (useRuntimeInitially && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        // SDK level is checked again here, so useRuntimeInitially alone never creates this shader
        // below API 33.
        RuntimeGradientShader(bounds, colors)
    } else {
        null
    }

    /**
     * Provides the Shader to be used based on the provided parameters and conditions.
     *
     * @param isHardwareAccelerated Denotes if the app uses hardware acceleration, which affects the choice between RuntimeShader and Bitmap.
     * @return The Shader to be used.
     */
    override fun provide(isHardwareAccelerated: Boolean): Shader {
        // The runtime shader is used only with hardware acceleration. Otherwise the bitmap shader
        // is returned, and that one is always built in the constructor.
        return if (useRuntimeInitially && runtimeShader != null && isHardwareAccelerated) {
            runtimeShader
        } else {
            fallbackShader
        }
    }
}
