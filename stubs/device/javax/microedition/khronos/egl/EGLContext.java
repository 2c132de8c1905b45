// Device stand-in: Android's EGLContext hands out a native EGL. This one hands out an EGL10 that
// reports one RGBA8888 config with a 16-bit depth buffer, which is all libGDX asks of it.
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
    private static final EGL10 EGL_INSTANCE = new DeviceEgl();

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();

    private static final class DeviceEgl implements EGL10 {
        private static final int EGL_ALPHA_SIZE = 0x3021, EGL_RED_SIZE = 0x3024, EGL_DEPTH_SIZE = 0x3025, EGL_SUCCESS = 0x3000;

        private final EGLDisplay display = new EGLDisplay() {};
        private final EGLContext context = new EGLContext() {
            @Override
            public GL getGL() { return null; }
        };

        public boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs, int configSize, int[] numConfig) {
            numConfig[0] = 1;
            if (configs != null && configs.length > 0) configs[0] = new EGLConfig() {};
            return true;
        }

        public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shareContext, int[] attribList) { return context; }
        public boolean eglDestroyContext(EGLDisplay display, EGLContext context) { return true; }

        /**
         * Alpha through red size answer 8, depth 16 and any other attribute 0, for whatever config
         * is named; a real EGL answers for each config, and eglChooseConfig above ignores the
         * requested attributes.
         */
        public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
            value[0] = attribute >= EGL_ALPHA_SIZE && attribute <= EGL_RED_SIZE ? 8 : attribute == EGL_DEPTH_SIZE ? 16 : 0;
            return true;
        }

        public EGLContext eglGetCurrentContext() { return context; }
        public EGLDisplay eglGetDisplay(Object nativeDisplay) { return display; }
        public int eglGetError() { return EGL_SUCCESS; }
        public boolean eglInitialize(EGLDisplay display, int[] majorMinor) { return true; }
        public boolean eglTerminate(EGLDisplay display) { return true; }
    }
}
