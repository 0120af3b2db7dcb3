/*
 * Holds shared ShaderProgram instances. Each is compiled from one common vertex shader plus a
 * fragment shader that starts with a common header. The static fields are built in declaration
 * order when the class initialises, so a compile failure thrown from build makes the class fail to
 * load. Worked examples: grayscale turns (1, 0, 0) into 0.299; highlightShader maps 0.5 to 0.8;
 * ADDITIVE maps 0.3 to 0.6 and caps 0.6 at 1.0; lightShader with radius 0.1 gives alpha 0.5 at
 * distance 0.15.
 */
package app.shader;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

/**
 * The sprite-batch shader programs of the game. Each is built the first time this class is used,
 * which must be on the render thread once the GL context exists.
 */
public class Shaders {

    /**
     * Standard sprite-batch vertex shader using libGDX's attribute names, with u_projTrans and
     * texture coordinate unit 0. The colour's alpha is multiplied by 255/254, so an alpha of
     * 254/255 comes out as exactly 1.0.
     */
    private static final String VERTEX = ""
            + "attribute vec4 " + ShaderProgram.POSITION_ATTRIBUTE + ";\n"
            + "attribute vec4 " + ShaderProgram.COLOR_ATTRIBUTE + ";\n"
            + "attribute vec2 " + ShaderProgram.TEXCOORD_ATTRIBUTE + "0;\n"
            + "uniform mat4 u_projTrans;\n"
            + "varying vec4 v_color;\n"
            + "varying vec2 v_texCoords;\n"
            + "void main() {\n"
            + "  v_color = " + ShaderProgram.COLOR_ATTRIBUTE + ";\n"
            + "  v_color.a = v_color.a * (255.0/254.0);\n"
            + "  v_texCoords = " + ShaderProgram.TEXCOORD_ATTRIBUTE + "0;\n"
            + "  gl_Position = u_projTrans * " + ShaderProgram.POSITION_ATTRIBUTE + ";\n"
            + "}\n";

    /**
     * Shared fragment prelude: mediump precision on GL ES only, the varyings from VERTEX, and the
     * u_texture sampler. Each fragment body is appended to it and must use these names.
     */
    private static final String HEADER = ""
            + "#ifdef GL_ES\n"
            + "precision mediump float;\n"
            + "#endif\n"
            + "varying vec4 v_color;\n"
            + "varying vec2 v_texCoords;\n"
            + "uniform sampler2D u_texture;\n";

    /** Draws in shades of grey (locked, unowned or disabled things). */
    public static final ShaderProgram grayscale = build(HEADER
            + "void main() {\n"
            + "  vec4 c = v_color * texture2D(u_texture, v_texCoords);\n"
            + "  float g = dot(c.rgb, vec3(0.299, 0.587, 0.114));\n"
            + "  gl_FragColor = vec4(g, g, g, c.a);\n"
            + "}\n");

    /** Draws brighter (a selected item). */
    public static final ShaderProgram highlightShader = build(HEADER
            + "void main() {\n"
            + "  vec4 c = v_color * texture2D(u_texture, v_texCoords);\n"
            + "  gl_FragColor = vec4(min(c.rgb * 1.4 + 0.1, 1.0), c.a);\n"
            + "}\n");

    /**
     * Draws the sprite with a soft round hole: u_light is (x, y, radius) in texture coordinates, y
     * from the top. Nothing is drawn inside the radius and the sprite shows fully from twice it.
     */
    public static final ShaderProgram lightShader = build(HEADER
            + "uniform vec3 u_light;\n"
            + "void main() {\n"
            + "  vec4 c = v_color * texture2D(u_texture, v_texCoords);\n"
            + "  float d = distance(v_texCoords, u_light.xy);\n"
            + "  gl_FragColor = vec4(c.rgb, c.a * smoothstep(u_light.z, u_light.z * 2.0, d));\n"
            + "}\n");

    /**
     * Blends the texture toward the vertex colour's rgb by the vertex colour's alpha, keeping the
     * texture's own alpha: a colour (1, 1, 1, 0) draws the texture as it is.
     */
    public static final ShaderProgram FLASH = build(HEADER
            + "void main() {\n"
            + "  vec4 t = texture2D(u_texture, v_texCoords);\n"
            + "  gl_FragColor = vec4(mix(t.rgb, v_color.rgb, v_color.a), t.a);\n"
            + "}\n");

    /** Adds the tinted texture colour onto itself, lighting it up like additive drawing. */
    public static final ShaderProgram ADDITIVE = build(HEADER
            + "void main() {\n"
            + "  vec4 c = v_color * texture2D(u_texture, v_texCoords);\n"
            + "  gl_FragColor = vec4(min(c.rgb * 2.0, 1.0), c.a);\n"
            + "}\n");

    /**
     * Compiles one program. isCompiled must be checked because the ShaderProgram constructor does
     * not throw on GLSL errors; the compile log is put into the exception.
     */
    private static ShaderProgram build(String fragment) {
        ShaderProgram program = new ShaderProgram(VERTEX, fragment);
        if (!program.isCompiled()) {
            throw new IllegalStateException("Shader did not compile: " + program.getLog());
        }
        return program;
    }
}
