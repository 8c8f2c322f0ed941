package ru.meltario.viewutils;

import android.util.DisplayMetrics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.meltario.Utils;

/**
 * Прикосновение пальца
 */
public class Finger implements Serializable, Comparable<Finger> {

    public int id; // Идентификатор прикосновения
    public List<FingerPoint> path = new ArrayList<>(); // Траектория движения
    public FingerPoint point; // Точка прикосновения


    public Finger() {
    }


    public Finger(int id) {
        this.id = id;
    }


    public int getId() {
        return id;
    }


    // Истина если траектория имеет больше 2 точек
    public boolean hasPath() {
        // The path gets one point per moveTo, so this is true only after at least three moves.
        return getPath().size() > 2;
    }


    // Истина если перемещение вверх
    public boolean isGoingUp() {
        // step is null while the path is empty, so this and the other direction checks throw
        // before the first move.
        return step().y < 0;
    }


    // Истина если перемещение вниз
    public boolean isGoingDown() {
        return step().y > 0;
    }


    // Истина если перемещение влево
    public boolean isGoingLeft() {
        return step().x < 0;
    }


    // Истина если перемещение вправо
    public boolean isGoingRight() {
        return step().x > 0;
    }


    // Возвращает траекторию перемещения пальца
    public List<FingerPoint> getPath() {
        return path;
    }


    public FingerPoint getPoint() {
        return point;
    }


    // Возвращает шаг
    public FingerPoint fullStep() {
        if(path.size() == 0) return null;
        // Offset from the first recorded point to the current one; for example, start (10, 50) and
        // now (40, 20) gives (30, -30).
        return point.sub(path.get(0));
    }


    // Возвращает шаг
    public FingerPoint step() {
        if(path.size() == 0) return null;
        // Only the last movement: current point minus the previous one.
        return point.sub(path.get(path.size() - 1));
    }


    // Возвращает итоговую длину пути
    public FingerPoint pathLength() {
        if(path.size() == 0) return null;
        // This sums signed offsets, so moving back and forth cancels out and the result equals
        // fullStep, not the distance travelled.
        FingerPoint length = new FingerPoint();

        List<FingerPoint> fingerPoints = new ArrayList<>();
        fingerPoints.addAll(path);
        fingerPoints.add(point);

        for (int i = 1; i < fingerPoints.size(); i++)
            length = length.add( fingerPoints.get(i).sub(fingerPoints.get(i-1)) );

        return length;
    }


    // Возвращает истину, если движение было достаточно
    // быстрым (как мах) в экранных дптях в мс
    public boolean isSwipe(DisplayMetrics displayMetrics) {
        // Speed is taken from the last two path points only; the current point is not used.
        if(path.size() < 2) return false;
        FingerPoint a = path.get(path.size() - 1),
                    b = path.get(path.size() - 2);
        double dp = Math.abs(Utils.convertPX2DP(displayMetrics, (int) a.x) -
                             Utils.convertPX2DP(displayMetrics, (int) b.x));
        // Two points with the same time give a zero divisor; the double division then yields
        // infinity or NaN instead of throwing.
        double timeDiff = a.time - b.time;
        // Threshold is 0.2 dp per millisecond along X only; for example, 50 dp in 100 ms gives 0.5
        // and counts as a swipe.
        return dp / timeDiff > .2d;
    }


    // Возвращает истину, если был махом вправо
    public boolean isSwipeRight() {
        if(path.size() < 2) return false;
        FingerPoint a = path.get(path.size() - 1),
                b = path.get(path.size() - 2);
        return a.x > b.x;

    }


    // Возвращает истину, если был махом влево
    public boolean isSwipeLeft() {
        if(path.size() < 2) return false;
        FingerPoint a = path.get(path.size() - 1),
                    b = path.get(path.size() - 2);
        return a.x < b.x;
    }


    // Возвращает вектор перемещения пальца,
    // в каждом из направлений если 1 - то движение в
    // одном направлении, если 0 - то движение в
    // разных направлениях
    public FingerPoint isSingleDirection() {
        FingerPoint d = new FingerPoint(1,1);
        List<FingerPoint> fingerPoints = new ArrayList<>();
        fingerPoints.addAll(path);
        fingerPoints.add(point);
        // With two points or fewer, no turn can be seen, so both axes report one direction.
        if(fingerPoints.size() <= 2) return d;
        for (int i = 2; i < fingerPoints.size(); i++) {
            if(d.x == 1) {
                // The sign of the first segment sets the expected direction; equal values fall
                // into the else branch and expect non-increasing values.
                if (fingerPoints.get(0).x < fingerPoints.get(1).x) {
                    if (fingerPoints.get(i - 1).x > fingerPoints.get(i).x)
                        d.x = 0; // Если предыдущая больше текущей
                } else {
                    if (fingerPoints.get(i - 1).x < fingerPoints.get(i).x)
                        d.x = 0; // Если предыдущая меньше текущей
                }
            }
            // Once an axis drops to 0 it stays 0; later points are not checked for that axis.
            if(d.y == 1) {
                if (fingerPoints.get(0).y < fingerPoints.get(1).y) {
                    if (fingerPoints.get(i - 1).y > fingerPoints.get(i).y)
                        d.y = 0; // Если предыдущая больше текущей
                } else {
                    if (fingerPoints.get(i - 1).y < fingerPoints.get(i).y)
                        d.y = 0; // Если предыдущая меньше текущей
                }
            }
        }
        return d;
    }


    // Добавляет траекторию пальца и обновляет точку
    public void moveTo(FingerPoint point) {
        // The old point goes into the path before it is replaced, so on the first move after a
        // down event the path gets the down point.
        path.add(this.point); // Добавил траекторию
        this.point = point; // обновилась точка
    }


    @Override
    public int compareTo(Finger another) {
        return new Integer(id).compareTo(another.id);
    }


    @Override
    public String toString() {
        return "Finger id: " + id +
                " point: " + point +
                " path " + path;
    }

}
