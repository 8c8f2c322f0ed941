package ru.meltario.viewutils;

/**
 * Событие группы прикосновений
 */
public interface FingerListener {

    // Событие прикосновения
    boolean onPresent(Finger finger);

    // Событие движения
    boolean onMoved(Finger finger);

    // Событие не прикосновения
    boolean onRemoved(Finger finger);

    // Событие отмены
    boolean onCancel(Finger finger);

}
