/*
 * Models one motion arrow with start and end coordinates, a selection flag and a tempo, and draws
 * it on a Canvas as a line or as two end circles. Distance checks use only the start point, and
 * both drawings take their colour from the selection flag.
 */
package com.alvivel.livemotion.myPonto;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * A motion point: an arrow from (x, y) to (x2, y2).
 */
public class Ponto {

    private float x, y, x2, y2;
    private boolean selected = false;

    /// tempo dado pela barra de tempo, em milissegundos
    public int tempo = 10000;

    public Ponto(float x, float y, float x2, float y2) {
        this.x = x;
        this.y = y;
        this.x2 = x2;
        this.y2 = y2;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    // distancia entre os inicios
    public double distanceTo(Ponto other) {
        // Only start points count: starts at (0, 0) and (3, 4) are 5 apart, whatever their ends.
        return Math.hypot(other.x - x, other.y - y);
    }

    public boolean isNear(Ponto other, double radius) {
        // Inclusive, so a point exactly radius away is near.
        return distanceTo(other) <= radius;
    }

    private Paint createPaint(int alpha) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // A selected point is yellow, any other white.
        paint.setColor(selected ? Color.YELLOW : Color.WHITE);
        paint.setAlpha(alpha);
        return paint;
    }

    public void drawLine(Canvas canvas, int alpha, int scale) {
        Paint paint = createPaint(alpha);
        // Widths and radii are divided by scale; scale 2 gives a 2-unit stroke here and 2.5-unit
        // circles below.
        paint.setStrokeWidth(4f / scale);
        canvas.drawLine(x, y, x2, y2, paint);
    }

    public void drawPoints(Canvas canvas, int alpha, int scale) {
        Paint paint = createPaint(alpha);
        canvas.drawCircle(x, y, 5f / scale, paint);
        canvas.drawCircle(x2, y2, 5f / scale, paint);
    }
}
