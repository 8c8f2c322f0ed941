/*
 * Axis-aligned rectangle given by two corner points, built from coordinates or a View's edges,
 * with a strict test for whether a point lies inside.
 */
package ru.meltario.viewutils;

import android.view.View;

/**
 * Прямоугольник
 */
public class FingerRect {

    // Координаты левой верхней и правой нижней точки
    private FingerPoint leftTop, rightBottom;

    public FingerRect() {}

    public FingerRect(FingerPoint leftTop, FingerPoint rightBottom) {
        this.leftTop = leftTop;
        this.rightBottom = rightBottom;
    }

    public FingerRect(float l, float t, float r, float b) {
        this(new FingerPoint(l, t), new FingerPoint(r, b));
    }

    /**
     * Uses the view's bounds in its parent's coordinates, so points passed to contains must be in
     * that same space.
     */
    public FingerRect(View view) {
        this(new FingerPoint(view.getLeft(),  view.getTop()),
             new FingerPoint(view.getRight(), view.getBottom()));
    }

    /**
     * @param p позиция точки
     * @return находится ли точка внутри прямоугольника
     */
    public boolean contains(FingerPoint p) {
        // Edges count as outside: for (0,0)-(10,10), (0,5) is outside and (1,5) inside; both
        // corners must be set and leftTop must be the smaller one.
        return leftTop.x  < p.x && rightBottom.x > p.x &&
               leftTop.y  < p.y && rightBottom.y > p.y;
    }


    @Override
    public String toString() {
        return "[(" + leftTop + ", " + rightBottom + ")]";
    }

    public FingerPoint getLeftTop() {
        return leftTop;
    }

    public void setLeftTop(FingerPoint leftTop) {
        this.leftTop = leftTop;
    }

    public FingerPoint getRightBottom() {
        return rightBottom;
    }

    public void setRightBottom(FingerPoint rightBottom) {
        this.rightBottom = rightBottom;
    }

}
