/*
 * Mutable holder pairing a Path with the Paint used to draw it; both stay null until their setters
 * run.
 */
package com.raltevo.trungviet;

import android.graphics.Paint;
import android.graphics.Path;

public class PathHolder {
    private Path path;
    private Paint paint;

    public Path getPath() {
        return path;
    }

    public Paint getPaint() {
        return paint;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }
}
