package com.google.android.gles_jni;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the device's GL context and driver (android-all's class of this name makes a
 * native GL). On the test class path it comes before android-all. getGL() gives a GL10 that draws
 * nothing: glGenTextures hands out increasing texture names, glReadPixels leaves the buffer as is,
 * and every other call returns 0, false or null.
 */
public class EGLContextImpl extends EGLContext {

    private final GL gl;
    private int lastTexture;

    public EGLContextImpl(long handle) {
        gl = (GL) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getDeclaringClass() == Object.class)
                            return method.getName().equals("equals") ? proxy == args[0]
                                    : method.getName().equals("hashCode") ? System.identityHashCode(proxy)
                                    : "GL10 stand-in";
                        if (method.getName().equals("glGenTextures"))
                            genTextures(args);
                        Class<?> type = method.getReturnType();
                        return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
                    }
                });
    }

    private synchronized void genTextures(Object[] args) {
        int n = (Integer) args[0];
        for (int i = 0; i < n; i++) {
            if (args[1] instanceof int[])
                ((int[]) args[1])[(Integer) args[2] + i] = ++lastTexture;
            else
                ((IntBuffer) args[1]).put(++lastTexture);
        }
    }

    public GL getGL() {
        return gl;
    }
}
