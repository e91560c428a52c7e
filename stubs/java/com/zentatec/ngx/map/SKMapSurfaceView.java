// Stand-in for the map SDK com.zentatec.ngx (not served by any registry): only the members the app calls.
package com.zentatec.ngx.map;

/**
 * The map view; the app only sets whether its GL context survives a pause.
 */
public class SKMapSurfaceView {

    private static boolean preserveGLContext = true;

    public static void setPreserveGLContext(boolean preserveGLContext) {
        SKMapSurfaceView.preserveGLContext = preserveGLContext;
    }
}
