// Stands in for Android's EGLContext: Robolectric never loads javax.*, so this one gives a plain EGL10
// whose display has one config and whose other calls answer true, 0 or null.
package javax.microedition.khronos.egl;

import com.google.android.gles_jni.EGLContextImpl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
    private static final EGLConfig CONFIG = new EGLConfig() {
    };
    private static final EGLContext CURRENT = new EGLContextImpl(1);
    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
            new Class<?>[]{EGL10.class}, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "eglChooseConfig":
                        if (args[2] != null && ((EGLConfig[]) args[2]).length > 0) ((EGLConfig[]) args[2])[0] = CONFIG;
                        ((int[]) args[4])[0] = 1;
                        return true;
                    case "eglGetCurrentContext":
                        return CURRENT;
                }
                Class<?> r = method.getReturnType();
                return r == boolean.class ? Boolean.TRUE : r == int.class ? 0 : null;
            });

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
