/*
 * Stand-in (renderer) for Android's javax.microedition.khronos.egl.EGLContext. The platform's
 * class reaches the native EGL library through JNI, which does not exist on this machine; this
 * one hands out the do-nothing EGL of standin.GlStandIn so that libGDX can initialise here.
 */
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
    private static final EGL EGL_INSTANCE = standin.GlStandIn.egl();

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
