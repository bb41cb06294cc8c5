/*
 * Builds a GL program that averages each pixel with its four direct neighbours one texel away and
 * mixes that average into the original by level / 5. onOutputSizeChanged turns the output size
 * into a texel step, and onDrawArraysPre loads the level and the step into the shader before each
 * draw; until a size is set the step is 0, every neighbour is the centre itself, and nothing
 * blurs.
 */
package unnamed;

import android.content.Context;
import android.opengl.GLES20;

import com.module.filter.base.BaseFilter;

/**
 * Smooths the skin: each pixel is blended with the average of its neighbours, more for a higher
 * level (1 to 5; 0 leaves the picture as it is).
 */
public class BeautyFilter extends BaseFilter {

    public static final int MAX_LEVEL = 5;

    private static final String VERTEX = "attribute vec4 aPosition;\n"
            + "attribute vec4 aTextureCoord;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = aPosition;\n"
            + "    textureCoordinate = aTextureCoord.xy;\n"
            + "}";
    /**
     * Worked: level 3 gives a mix factor of 0.6, so the output is 40% original and 60% the
     * five-sample average; alpha is kept from the centre pixel.
     */
    private static final String FRAGMENT = "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputTexture;\n"
            + "uniform vec2 singleStepOffset;\n"
            + "uniform float level;\n"
            + "void main() {\n"
            + "    vec4 centre = texture2D(inputTexture, textureCoordinate);\n"
            + "    vec3 sum = centre.rgb;\n"
            + "    sum += texture2D(inputTexture, textureCoordinate + vec2(singleStepOffset.x, 0.0)).rgb;\n"
            + "    sum += texture2D(inputTexture, textureCoordinate - vec2(singleStepOffset.x, 0.0)).rgb;\n"
            + "    sum += texture2D(inputTexture, textureCoordinate + vec2(0.0, singleStepOffset.y)).rgb;\n"
            + "    sum += texture2D(inputTexture, textureCoordinate - vec2(0.0, singleStepOffset.y)).rgb;\n"
            + "    gl_FragColor = vec4(mix(centre.rgb, sum / 5.0, level / 5.0), centre.a);\n"
            + "}";

    private final int level;

    public BeautyFilter(Context context, int level) {
        super(context, VERTEX, FRAGMENT);
        // Clamped to 0 through 5: -2 becomes 0 and 8 becomes 5.
        this.level = Math.max(0, Math.min(level, MAX_LEVEL));
    }

    private float texelWidth;
    private float texelHeight;

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // One texel as a fraction of the texture, e.g. 1/720 for a 720 wide output; a zero size
        // gives 0 instead of dividing by zero.
        texelWidth = width == 0 ? 0 : 1f / width;
        texelHeight = height == 0 ? 0 : 1f / height;
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        // The int level goes to the shader as a float uniform; both uniforms are looked up by name
        // on every draw.
        GLES20.glUniform1f(GLES20.glGetUniformLocation(programHandle, "level"), level);
        GLES20.glUniform2f(GLES20.glGetUniformLocation(programHandle, "singleStepOffset"), texelWidth, texelHeight);
    }
}
