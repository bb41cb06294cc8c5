/*
 * A two-pass-free box blur filter for the GPU image pipeline. The vertex shader builds four
 * neighbour coordinates, one and two steps before and after each texel along a single offset
 * vector. The fragment shader averages those four samples with the centre sample and keeps the
 * centre alpha. onInit looks up the two offset uniforms, and setTexelSize then turns a size into
 * the per-step offset sent to them.
 */
package unnamed;

import android.content.Context;
import android.opengl.GLES20;

import com.module.filter.base.BaseFilter;

class BlurFilter extends BaseFilter {
    /**
     * Multiplier on the step length: 2.0 doubles the distance between samples and widens the blur.
     */
    protected float intensity = 1.0f;
    private float texelWidth;
    private float texelHeight;
    private int texelWidthLocation;
    private int texelHeightLocation;

    public BlurFilter(Context context) {
        // The step is vec2(width offset, height offset), so both axes move together. Samples are
        // taken at ±1 and ±2 steps, giving a divisor of 2*2+1 = 5.
        this(context, "attribute vec4 aPosition;\n" +
                "attribute vec4 aTextureCoord;\n" +
                "\n" +
                "const int SHIFT_SIZE = 2;\n" +
                "\n" +
                "uniform highp float texelWidthOffset;\n" +
                "uniform highp float texelHeightOffset;\n" +
                "\n" +
                "varying vec2 textureCoordinate;\n" +
                "varying vec4 blurShiftCoordinates[SHIFT_SIZE];\n" +
                "\n" +
                "void main() {\n" +
                "    gl_Position = aPosition;\n" +
                "    textureCoordinate = aTextureCoord.xy;\n" +
                "    vec2 singleStepOffset = vec2(texelWidthOffset, texelHeightOffset);\n" +
                "    for (int i = 0; i < SHIFT_SIZE; i++) {\n" +
                "        blurShiftCoordinates[i] = vec4(textureCoordinate.xy - float(i + 1) * singleStepOffset,\n" +
                "                                       textureCoordinate.xy + float(i + 1) * singleStepOffset);\n" +
                "    }\n" +
                "}", "precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputTexture;\n" +
                "const int SHIFT_SIZE = 2;\n" +
                "varying vec4 blurShiftCoordinates[SHIFT_SIZE];\n" +
                "void main() {\n" +
                "    vec4 currentColor = texture2D(inputTexture, textureCoordinate);\n" +
                "    mediump vec3 sum = currentColor.rgb;\n" +
                "    for (int i = 0; i < SHIFT_SIZE; i++) {\n" +
                "        sum += texture2D(inputTexture, blurShiftCoordinates[i].xy).rgb;\n" +
                "        sum += texture2D(inputTexture, blurShiftCoordinates[i].zw).rgb;\n" +
                "    }\n" +
                "    gl_FragColor = vec4(sum * 1.0 / float(2 * SHIFT_SIZE + 1), currentColor.a);\n" +
                "}");
    }

    public BlurFilter(Context context, String vertexShader, String fragmentShader) {
        super(context, vertexShader, fragmentShader);
    }

    @Override
    public void onInit() {
        super.onInit();
        // The uniform locations exist only once the program from super.onInit() is linked, so
        // setTexelSize must not be called before onInit.
        texelWidthLocation = GLES20.glGetUniformLocation(programHandle, "texelWidthOffset");
        texelHeightLocation = GLES20.glGetUniformLocation(programHandle, "texelHeightOffset");
    }

    public void setTexelSize(final float w, final float h) {
        texelWidth = w;
        texelHeight = h;

        // Example: w = 720 and intensity 1.0 give an offset of 1/720 ≈ 0.00139, which is one pixel
        // in texture coordinates. A size of zero sends 0 so there is no division by zero, and that
        // axis is not blurred.
        if (texelWidth != 0) {
            setFloat(texelWidthLocation, intensity / texelWidth);
        } else {
            setFloat(texelWidthLocation, 0.0f);
        }

        if (texelHeight != 0) {
            setFloat(texelHeightLocation, intensity / texelHeight);
        } else {
            setFloat(texelHeightLocation, 0.0f);
        }
    }

}
