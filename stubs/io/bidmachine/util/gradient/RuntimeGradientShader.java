package io.bidmachine.util.gradient;

import android.graphics.RectF;
import android.graphics.RuntimeShader;

/**
 * Stand-in for the BidMachine SDK's runtime gradient shader (API 33+) that ConditionalShaderProvider
 * creates: the same four-corner gradient as GradientBitmapShader, drawn by an AGSL shader.
 */
public class RuntimeGradientShader extends RuntimeShader {

    private static final String SHADER = "uniform float2 size;"
            + "layout(color) uniform half4 c0; layout(color) uniform half4 c1;"
            + "layout(color) uniform half4 c2; layout(color) uniform half4 c3;"
            + "half4 main(float2 p) { float2 f = clamp(p / size, 0.0, 1.0);"
            + " return mix(mix(c0, c1, f.x), mix(c2, c3, f.x), f.y); }";

    public RuntimeGradientShader(RectF bounds, int[] colors) {
        super(SHADER);
        setFloatUniform("size", Math.max(1f, bounds.width()), Math.max(1f, bounds.height()));
        for (int i = 0; i < 4; i++) {
            setColorUniform("c" + i, colors[i]);
        }
    }
}
