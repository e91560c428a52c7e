// Stand-in for the map SDK com.zentatec.ngx (not served by any registry): only the members the app calls.
package com.zentatec.ngx.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The map view. The stand-in draws no map: a plain surface with the current position (blue dot)
 * and, while navigating, the destination (red dot) joined by a straight line.
 */
public class SKMapSurfaceView extends View {

    private static boolean preserveGLContext = true;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double[] position;
    private double[] destination;

    public SKMapSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(6);
    }

    public static void setPreserveGLContext(boolean preserveGLContext) {
        SKMapSurfaceView.preserveGLContext = preserveGLContext;
    }

    public void setPositionAsCurrent(double latitude, double longitude) {
        position = new double[]{latitude, longitude};
        invalidate();
    }

    public void startNavigation(double latitude, double longitude) {
        destination = new double[]{latitude, longitude};
        invalidate();
    }

    public void stopNavigation() {
        destination = null;
        invalidate();
    }

    /**
     * Fits the known points into the view with a margin; a single point sits in the middle.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(232, 234, 237));
        double minLat = Double.MAX_VALUE, maxLat = -Double.MAX_VALUE, minLng = Double.MAX_VALUE, maxLng = -Double.MAX_VALUE;
        for (double[] p : new double[][]{position, destination}) {
            if (p != null) {
                minLat = Math.min(minLat, p[0]);
                maxLat = Math.max(maxLat, p[0]);
                minLng = Math.min(minLng, p[1]);
                maxLng = Math.max(maxLng, p[1]);
            }
        }
        float[] a = project(position, minLat, maxLat, minLng, maxLng);
        float[] b = project(destination, minLat, maxLat, minLng, maxLng);
        if (a != null && b != null) {
            paint.setColor(Color.rgb(0, 153, 204));
            canvas.drawLine(a[0], a[1], b[0], b[1], paint);
        }
        if (b != null) {
            paint.setColor(Color.rgb(211, 47, 47));
            canvas.drawCircle(b[0], b[1], 16, paint);
        }
        if (a != null) {
            paint.setColor(Color.rgb(25, 118, 210));
            canvas.drawCircle(a[0], a[1], 16, paint);
        }
    }

    private float[] project(double[] p, double minLat, double maxLat, double minLng, double maxLng) {
        if (p == null) return null;
        float margin = 48;
        float w = getWidth() - 2 * margin, h = getHeight() - 2 * margin;
        float x = maxLng > minLng ? (float) ((p[1] - minLng) / (maxLng - minLng)) : 0.5f;
        float y = maxLat > minLat ? (float) ((maxLat - p[0]) / (maxLat - minLat)) : 0.5f;
        return new float[]{margin + x * w, margin + y * h};
    }
}
