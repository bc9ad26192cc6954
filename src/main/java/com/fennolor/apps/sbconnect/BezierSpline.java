package com.fennolor.apps.sbconnect;

import android.graphics.PointF;

// n = (knots.Length - 1)
public class BezierSpline {
    /// <summary>
    /// Get open-ended Bezier Spline Control Points.
    /// </summary>
    /// <param name="knots">Input Knot Bezier spline points.</param>
    /// <param name="firstControlPoints">Output First Control points
    /// array of knots.Length - 1 length.</param>
    /// <param name="secondControlPoints">Output Second Control points
    /// array of knots.Length - 1 length.</param>
    /// <exception cref="RuntimeException"><paramref name="knots"/>
    /// parameter must be not null.</exception>
    /// <exception cref="RuntimeException"><paramref name="knots"/>
    /// array must contain at least two points.</exception>
    public static void computeControlPoints(PointF[] knots,
                                            PointF[] firstControlPoints, PointF[] secondControlPoints) {
        // Assumes the output arrays are at least n long and already filled with PointF objects.
        if (knots == null) {
            throw new RuntimeException("knots");
        }

        int n = knots.length - 1;

        if (n < 1) {
            throw new RuntimeException("At least two knot points required for knots");
        }

        if (n == 1) {
            // Special case: Bezier curve should be a straight line.
            // 3P1 = 2P0 + P3
            firstControlPoints[0].x = (2 * knots[0].x + knots[1].x) / 3;
            firstControlPoints[0].y = (2 * knots[0].y + knots[1].y) / 3;
            // P2 = 2P1 - P0
            secondControlPoints[0].x = 2 * firstControlPoints[0].x - knots[0].x;
            secondControlPoints[0].y = 2 * firstControlPoints[0].y - knots[0].y;
            return;
        }

        // Calculate first Bezier control points
        // Right hand side vector
        float[] rhs = new float[n];

        // Set right hand side X values
        for (int i = 1; i < n - 1; ++i) {
            rhs[i] = knots[i].x * 4 + knots[i + 1].x * 2;
        }

        // The first row is the natural boundary condition, where the second derivative is zero at
        // the start.
        rhs[0] = knots[0].x + 2 * knots[1].x;
        // The last row is the end boundary. It matches the 3.5 diagonal used in solveCurve.
        rhs[n - 1] = (8 * knots[n - 1].x + knots[n].x) / 2f;

        // Get first control points X-values.
        float[] x = solveCurve(rhs);

        // Set right hand side Y values
        for (int i = 1; i < n - 1; ++i) {
            rhs[i] = knots[i].y * 4 + knots[i + 1].y * 2;
        }

        rhs[0] = knots[0].y + 2 * knots[1].y;
        rhs[n - 1] = (8 * knots[n - 1].y + knots[n].y) / 2f;

        // Get first control points Y-values.
        float[] y = solveCurve(rhs);

        // Fill output arrays.
        for (int i = 0; i < n; ++i) {
            // First control point.
            firstControlPoints[i].x = x[i];
            firstControlPoints[i].y = y[i];
            // Second control point.
            if (i < n - 1) {
                secondControlPoints[i].x = 2 * knots[i + 1].x - x[i + 1];
                secondControlPoints[i].y = 2 * knots[i + 1].y - y[i + 1];
            } else {
                // The last second control point sits halfway between the final knot and its first
                // control point.
                secondControlPoints[i].x = (knots[n].x + x[n - 1]) / 2;
                secondControlPoints[i].y = (knots[n].y + y[n - 1]) / 2;
            }
        }
    }

    /// <summary>
    /// Solves a tridiagonal system for one of coordinates (x or y)
    /// of first Bezier control points.
    /// </summary>
    /// <param name="rhs">Right hand side vector.</param>
    /// <returns>Solution vector.</returns>
    private static float[] solveCurve(float[] rhs) {
        // Thomas algorithm with diagonal 2, then 4 for each inner row and 3.5 for the last, and 1
        // off the diagonal. It runs in O(n) and rhs must have at least one entry.
        int n = rhs.length;
        float[] x = new float[n]; // Solution vector.
        float[] tmp = new float[n]; // Temp workspace.
        float b = 2f;
        x[0] = rhs[0] / b;

        for (int i = 1; i < n; i++) { // Decomposition
            // and forward
            // substitution.
            tmp[i] = 1 / b;
            b = (i < n - 1 ? 4.0f : 3.5f) - tmp[i];
            x[i] = (rhs[i] - x[i - 1]) / b;
        }

        for (int i = 1; i < n; i++) {
            x[n - i - 1] -= tmp[n - i] * x[n - i]; // Backsubstitution.
        }

        return x;
    }
}
