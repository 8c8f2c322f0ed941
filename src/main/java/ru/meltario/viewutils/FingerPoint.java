/*
 * Holds a 2D point with an optional timestamp; sub and add build new points from coordinates only,
 * so their results carry no time.
 */
package ru.meltario.viewutils;

/**
 * Точка, описывающая координаты
 * точки нажатия
 */
public class FingerPoint {

    // Координаты и время
    public float x, y;
    /**
     * Boxed, so it stays null unless the three-argument constructor sets it; the copy constructor
     * drops it too.
     */
    public Long time;


    public FingerPoint(){}


    public FingerPoint(float x, float y){
        this.x = x;
        this.y = y;
    }

    public FingerPoint(float x, float y, Long time){
        this.x = x;
        this.y = y;
        this.time = time;
    }


    public FingerPoint(FingerPoint p){
        this(p.x, p.y);
    }


    public FingerPoint sub(FingerPoint p) {
        return new FingerPoint(x - p.x, y - p.y);
    }


    public FingerPoint add(FingerPoint p) {
        return new FingerPoint(x + p.x, y + p.y);
    }


    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + time + ")";
    }
}
