// Stands in for the GL device behind android.opengl.GLES20: adds to Robolectric's shadow the answers
// libGDX asks for (status through IntBuffers, the GL strings); every other call stays a no-op.
package de.belrivex.run;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.IntBuffer;

@Implements(GLES20.class)
public class ShadowGLES20 extends org.robolectric.shadows.ShadowGLES20 {
    @Implementation
    protected static void glGetShaderiv(int shader, int pname, IntBuffer params) {
        int[] v = new int[1];
        glGetShaderiv(shader, pname, v, 0);
        params.put(params.position(), v[0]);
    }

    @Implementation
    protected static void glGetProgramiv(int program, int pname, IntBuffer params) {
        int[] v = new int[1];
        glGetProgramiv(program, pname, v, 0);
        params.put(params.position(), v[0]);
    }

    @Implementation
    protected static String glGetString(int name) {
        switch (name) {
            case GLES20.GL_VERSION:
                return "OpenGL ES 2.0";
            case GLES20.GL_EXTENSIONS:
                return "";
        }
        return "Robolectric";
    }
}
