package io.fensarel.chess.view;

import android.graphics.Matrix;

/**
 * Computes a perspective transformation matrix for rendering
 * a chess board in 3D with adjustable tilt angle.
 * <p>
 * The perspective is achieved by mapping the board's 4 corners
 * to trapezoid corners on the screen, creating a 3D effect.
 * The tilt angle controls how much the top appears to recede.
 */
public class PerspectiveTransform {

    private float tiltAngle = 0f;        // degrees (0 = flat, 30 = max)
    private Matrix perspectiveMatrix;
    private Matrix inverseMatrix;
    private float lastBoardWidth;
    private float lastTiltAngle;

    public PerspectiveTransform() {
        perspectiveMatrix = new Matrix();
        inverseMatrix = new Matrix();
    }

    /**
     * Set the tilt angle from 0 (flat, 2D) to 30 (steep perspective).
     * @param degrees angle in degrees
     */
    public void setTiltAngle(float degrees) {
        // Tilt is clamped to 0–30, so 45 becomes 30 and -5 becomes 0.
        this.tiltAngle = Math.max(0f, Math.min(30f, degrees));
    }

    public float getTiltAngle() {
        return tiltAngle;
    }

    /**
     * Compute the perspective matrix for the given board size.
     * The matrix maps the flat square board into a trapezoid shape
     * to create a 3D perspective effect.
     *
     * @param boardWidth width of the board in pixels
     * @return the perspective transformation Matrix
     */
    public Matrix getPerspectiveMatrix(float boardWidth) {
        // Reuses the matrix while width and tilt are unchanged; invalidate() sets both keys to -1
        // so the next call rebuilds.
        if (perspectiveMatrix != null && boardWidth == lastBoardWidth
                && tiltAngle == lastTiltAngle) {
            return perspectiveMatrix;
        }

        perspectiveMatrix = new Matrix();
        float w = boardWidth;

        // Source: flat square
        float[] src = {
            0, 0,    // top-left
            w, 0,    // top-right
            w, w,    // bottom-right
            0, w     // bottom-left
        };

        // Destination: trapezoid based on tilt angle
        // At 0 degrees: same as source (flat)
        // As angle increases: top edge narrows and moves down
        float topInset = w * (float) Math.tan(Math.toRadians(tiltAngle)) * 0.12f;
        // Same example: 800 * 30 * 0.003 moves the top edge down 72px.
        float topShift = w * tiltAngle * 0.003f;  // move top edge down as we tilt

        float[] dst = {
            topInset, topShift,                        // top-left  (moved in and down)
            w - topInset, topShift,                    // top-right (moved in and down)
            w, w,                                      // bottom-right  (unchanged)
            0, w                                       // bottom-left   (unchanged)
        };

        // Four corner pairs define a full projective mapping; the bottom corners stay put so the
        // near edge keeps its size.
        perspectiveMatrix.setPolyToPoly(src, 0, dst, 0, 4);

        // Compute inverse for touch mapping
        inverseMatrix = new Matrix();
        // The inverse is rebuilt together with the forward matrix so touch mapping always matches
        // what was last drawn.
        perspectiveMatrix.invert(inverseMatrix);

        lastBoardWidth = boardWidth;
        lastTiltAngle = tiltAngle;

        return perspectiveMatrix;
    }

    /**
     * Given a screen touch point, return the corresponding board coordinate.
     *
     * @param screenX touch x
     * @param screenY touch y
     * @return float[]{boardX, boardY} in board pixel space
     */
    public float[] screenToBoard(float screenX, float screenY) {
        float[] pts = new float[]{screenX, screenY};
        // Uses the inverse from the last getPerspectiveMatrix call; before any draw it is the
        // identity from the constructor.
        inverseMatrix.mapPoints(pts);
        return pts;
    }

    /**
     * Map a board coordinate to the screen.
     */
    public float[] boardToScreen(float boardX, float boardY) {
        float[] pts = new float[]{boardX, boardY};
        perspectiveMatrix.mapPoints(pts);
        return pts;
    }

    /**
     * Invalidate the cached matrix so it is recomputed on next use.
     */
    public void invalidate() {
        lastBoardWidth = -1;
        lastTiltAngle = -1;
    }
}
