package ru.meltario.viewutils;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Класс, описывающий группу прикосновений
 * на странице в зависимости от изменений
 */
public class FingerManager {

    static String T = FingerManager.class.getSimpleName();

    // Массив прикосновений пальцев
    private List<Finger> fingers = new ArrayList<>();


    /**
     * Декодирует и обрабатывает событие
     * @param event      входящий из ВИД событие
     * @param onFinger    функция события, отработанная
     * @return результат обработки в обработчик событий
     */
    public boolean decodeEvent(MotionEvent event,
                               FingerListener onFinger) {

        // The pointer index bits are masked off so that pointer-down and pointer-up of any finger
        // match the plain action codes.
        int maskedAction = event.getAction() & MotionEvent.ACTION_MASK;
        int action;
        int pointer;
        int id;
        Finger finger;

        switch (maskedAction) {

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:

                // Определяем указатель прикосновения
                action = event.getAction();
                // The pointer index that caused the event is kept in the action bits, not in the
                // pointer ID, and is used for getX and getY.
                pointer = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                id = event.getPointerId(pointer);

                // Ищем в массиве по идентификатору
                int index = getFingerPosition(id);
                // A repeated down event for a known ID reuses the Finger and only resets its
                // point; the old path is kept.
                if(index == -1) { // Создаем, если ничего толкового
                    finger = new Finger();
                    finger.id = id;
                    fingers.add(finger);
                } else // Или находим
                    finger = fingers.get(index);

                // Создаем точку
                finger.point = new FingerPoint( event.getX( pointer ),
                                                event.getY( pointer ),
                                                System.currentTimeMillis());

                // Вызываем событие
                return onFinger.onPresent(finger);


            // MOVE carries all active pointers, but only index 0 is tracked, so other fingers
            // never get moveTo.
            case MotionEvent.ACTION_MOVE:

                // Обрабатываем только первый указатель
                if(event.getPointerCount() > 0) {

                    // Получаем указатель
                    id = event.getPointerId(0);
                    // Поиск в массиве по идентификатору
                    index = getFingerPosition(id);
                    // A move with no prior down event creates the finger at the current position,
                    // so its first path entry equals the new point.
                    if (index == -1) {
                        finger = new Finger();
                        finger.id = id;
                        finger.point = new FingerPoint(event.getX(0),
                                event.getY(0),
                                System.currentTimeMillis());
                        // Добавляем касание
                        fingers.add(finger);
                    } else
                        // Или находим
                        finger = fingers.get(index);

                    // Перемещение пальцев
                    finger.moveTo(new FingerPoint(event.getX(0),
                                                   event.getY(0),
                                                   System.currentTimeMillis()));
                    return onFinger.onMoved(finger);
                }

                return false;


            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:

                // Определяем указатель прикосновения
                action = event.getAction();
                // For ACTION_UP the index bits are zero, so this gives pointer 0.
                pointer = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                id = event.getPointerId(pointer);
                // Ищем в массиве по идентификатору
                index = getFingerPosition(id);
                if(index != -1) {
                    // The finger is removed before the listener is called, so getFingers no longer
                    // contains it during the callback.
                    finger = fingers.remove(index);
                    // Вызываем событие
                    if(action == MotionEvent.ACTION_CANCEL) {
                        // A cancel ends the whole gesture, so the other fingers go too.
                        fingers.clear();
                        return onFinger.onCancel(finger);
                    } else
                        return onFinger.onRemoved(finger);
                } else
                    return false;
        }
        return false;
    }


    /**
     * Возвращает позицию touchIndex в массиве
     * @param id идентификатор события
     * @return позицию touchIndex в массиве
     */
    private int getFingerPosition(int id) {
        for(int i = 0; i < fingers.size(); i++)
            if(fingers.get(i).id == id) return i;
        return -1;
    }


    /**
     * @return список всех прикосновений
     */
    public List<Finger> getFingers() {
        // The live internal list is returned, so changes by the caller affect tracking.
        return fingers;
    }

}
