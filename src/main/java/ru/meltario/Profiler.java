/*
 * Records timestamps, starting with one taken in the constructor, and logs the gap between each
 * pair of neighbours plus the total span.
 */
package ru.meltario;

import java.util.ArrayList;
import java.util.List;

/**
 * Measures the time between points; print logs each interval.
 */
public class Profiler {
    private final List<Long> points = new ArrayList<Long>();

    public Profiler() {
        point();
    }

    public void point() {
        points.add(System.currentTimeMillis());
    }

    public void print() {
        for (int i = 1; i < points.size(); i++) {
            // Points at 100, 250 and 400 ms log "point 1: 150 ms" and "point 2: 150 ms".
            Log.d("Profiler point " + i + ": " + (points.get(i) - points.get(i - 1)) + " ms");
        }
        // With only the constructor's point the loop logs nothing and the total is 0 ms.
        Log.d("Profiler total: " + (points.get(points.size() - 1) - points.get(0)) + " ms");
    }
}
