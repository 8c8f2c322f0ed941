/*
 * Implements every FingerListener callback as a no-op returning false, so subclasses override only
 * the events they need.
 */
package ru.meltario.viewutils;

/**
 * Пустое событие группы прикосновений
 */
public class FingerAdapter implements FingerListener {

    public boolean onPresent(Finger finger) { return false; }
    public boolean onMoved(Finger finger)   { return false; }
    public boolean onRemoved(Finger finger) { return false; }
    public boolean onCancel(Finger finger)  { return false; }

}
