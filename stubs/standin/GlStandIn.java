/*
 * Stand-in (renderer): the OpenGL ES 2.0 and EGL that a device would give. Nothing is drawn.
 * It answers what libGDX asks of a driver (version strings, object names, compile and link
 * status, sizes) so that the game's own drawing code runs; every other call does nothing.
 */
package standin;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;
import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.opengles.GL10;

public final class GlStandIn {
    private static final AtomicInteger NAMES = new AtomicInteger(1);

    private GlStandIn() {
    }

    /** EGL whose eglChooseConfig reports one config. */
    public static EGL10 egl() {
        return (EGL10) Proxy.newProxyInstance(GlStandIn.class.getClassLoader(), new Class<?>[] {EGL10.class},
            (proxy, method, args) -> {
                // Only the config count is written: the configs array stays untouched and the call
                // returns false, whereas real EGL fills in the configs and returns true on
                // success.
                if (method.getName().equals("eglChooseConfig") && args[4] instanceof int[]) {
                    ((int[]) args[4])[0] = 1;
                }
                return plain(method.getReturnType());
            });
    }

    public static GL10 gl10() {
        return (GL10) Proxy.newProxyInstance(GlStandIn.class.getClassLoader(), new Class<?>[] {GL10.class},
            (proxy, method, args) -> method.getName().equals("glGetString") ? string((Integer) args[0])
                : plain(method.getReturnType()));
    }

    public static GL20 gl20() {
        return (GL20) Proxy.newProxyInstance(GlStandIn.class.getClassLoader(), new Class<?>[] {GL20.class},
            (proxy, method, args) -> {
                switch (method.getName()) {
                case "glGetString":
                    return string((Integer) args[0]);
                case "glGenTexture": case "glGenBuffer": case "glGenFramebuffer": case "glGenRenderbuffer":
                case "glCreateShader": case "glCreateProgram":
                    return NAMES.getAndIncrement();
                case "glGenTextures": case "glGenBuffers": case "glGenFramebuffers": case "glGenRenderbuffers":
                    fill((IntBuffer) args[1], (Integer) args[0]);
                    return null;
                // Compile and link status always read as 1 whatever the source, and active counts
                // and log length read as 0, whereas a real driver compiles the shader and reports
                // its actual state.
                case "glGetShaderiv": case "glGetProgramiv": {
                    int pname = (Integer) args[1];
                    boolean counts = pname == GL20.GL_ACTIVE_ATTRIBUTES || pname == GL20.GL_ACTIVE_UNIFORMS
                        || pname == GL20.GL_INFO_LOG_LENGTH;
                    put((IntBuffer) args[2], counts ? 0 : 1);
                    return null;
                }
                case "glGetIntegerv": {
                    int pname = (Integer) args[0];
                    put((IntBuffer) args[1], pname == GL20.GL_MAX_TEXTURE_SIZE ? 4096
                        : pname == GL20.GL_MAX_TEXTURE_IMAGE_UNITS || pname == GL20.GL_MAX_VERTEX_ATTRIBS ? 16 : 0);
                    return null;
                }
                // This is always complete, whereas a real driver checks the attachments.
                case "glCheckFramebufferStatus":
                    return GL20.GL_FRAMEBUFFER_COMPLETE;
                case "glGetShaderInfoLog": case "glGetProgramInfoLog":
                    return "";
                default:
                    return plain(method.getReturnType());
                }
            });
    }

    private static String string(int name) {
        switch (name) {
        case GL20.GL_VERSION: return "OpenGL ES 2.0";
        case GL20.GL_VENDOR: return "stand-in";
        case GL20.GL_RENDERER: return "stand-in";
        default: return "";
        }
    }

    private static void fill(IntBuffer buffer, int n) {
        for (int i = 0; i < n; i++) buffer.put(buffer.position() + i, NAMES.getAndIncrement());
    }

    private static void put(IntBuffer buffer, int value) {
        ((Buffer) buffer).limit(Math.max(buffer.limit(), buffer.position() + 1));
        buffer.put(buffer.position(), value);
    }

    private static Object plain(Class<?> type) {
        if (type == String.class) return "stand-in";
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        if (type == float.class) return 0f;
        if (type == double.class) return 0d;
        if (type == short.class) return (short) 0;
        if (type == byte.class) return (byte) 0;
        if (type == char.class) return (char) 0;
        return null;
    }
}
