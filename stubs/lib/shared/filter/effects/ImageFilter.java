// Stand-in written for this project: the outside filter library is served by no registry.
package lib.shared.filter.effects;

import android.opengl.GLES20;

import com.telvivo.filter.libs.GPUImageFilter;

/**
 * One parameterised colour shader. The parameters, in order (identity values in brackets):
 * saturation [1], contrast [1], brightness [0], tint r, g, b [1, 1, 1], sepia [0], invert [0],
 * fade [0], vignette [0]. The shader applies them in that order of effect: invert, saturation,
 * sepia, contrast and brightness, tint, fade (lifts the blacks), vignette. new ImageFilter()
 * is the plain pass-through program.
 */
public class ImageFilter extends GPUImageFilter {
    public static final int PARAM_COUNT = 10;

    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform float saturation;\n"
            + "uniform float contrast;\n"
            + "uniform float brightness;\n"
            + "uniform vec3 tint;\n"
            + "uniform float sepia;\n"
            + "uniform float invert;\n"
            + "uniform float fade;\n"
            + "uniform float vignette;\n"
            + "const vec3 LUMA = vec3(0.2125, 0.7154, 0.0721);\n"
            + "void main() {\n"
            + "    vec4 src = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec3 c = mix(src.rgb, 1.0 - src.rgb, invert);\n"
            + "    c = mix(vec3(dot(c, LUMA)), c, saturation);\n"
            + "    vec3 sep = vec3(dot(c, vec3(0.393, 0.769, 0.189)),\n"
            + "                    dot(c, vec3(0.349, 0.686, 0.168)),\n"
            + "                    dot(c, vec3(0.272, 0.534, 0.131)));\n"
            + "    c = mix(c, sep, sepia);\n"
            + "    c = (c - 0.5) * contrast + 0.5 + brightness;\n"
            + "    c *= tint;\n"
            + "    c = fade + c * (1.0 - fade);\n"
            + "    c *= 1.0 - vignette * smoothstep(0.25, 0.75, distance(textureCoordinate, vec2(0.5)));\n"
            + "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), src.a);\n"
            + "}";

    private final float[] params;

    /** The pass-through program: the image as it is. */
    public ImageFilter() {
        params = null;
    }

    public ImageFilter(float[] params) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        if (params.length != PARAM_COUNT) {
            throw new IllegalArgumentException("expected " + PARAM_COUNT + " parameters");
        }
        this.params = params.clone();
    }

    @Override
    protected void onInitialized() {
        if (params == null) {
            return;
        }
        setFloat(uniform("saturation"), params[0]);
        setFloat(uniform("contrast"), params[1]);
        setFloat(uniform("brightness"), params[2]);
        setFloatVec3(uniform("tint"), new float[]{params[3], params[4], params[5]});
        setFloat(uniform("sepia"), params[6]);
        setFloat(uniform("invert"), params[7]);
        setFloat(uniform("fade"), params[8]);
        setFloat(uniform("vignette"), params[9]);
    }

    private int uniform(String name) {
        return GLES20.glGetUniformLocation(getProgram(), name);
    }
}
