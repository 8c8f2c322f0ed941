package ru.meltario.viewutils;

/**
 * Абстрактный класс анимации основанный на потоке
 */
public abstract class Animation implements Runnable{

    // Анимация запущена
    private boolean started = false;
    // Поток анимации
    private Thread thread = null;


    /**
     * Запуск анимации, если не запущена
     */
    public synchronized void start(){
        // A second call while the thread is still running is ignored; start is possible again only
        // after run returns or stop is called.
        if(started) return;
        started = true;
        thread = new Thread() {
            public void run() {
                Animation.this.run();
                // Clearing the flag here lets the animation be started again once run has finished
                // on its own; a thread that a later start replaced leaves the new one's flag alone.
                synchronized (Animation.this) {
                    if (thread == this) started = false;
                }
            }
        };
        thread.start();
    }


    /**
     * Остановка анимации, если запущена
     */
    public synchronized void stop() {
        if(!started) return;
        started = false;
        // Interrupting only wakes a blocked sleep; run must check isStarted itself to end the
        // loop.
        thread.interrupt();
    }


    /**
     * @return Запущена ли анимация?
     */
    public boolean isStarted() {
        return started;
    }


    /**
     * Приостановка потока
     * @param milliseconds ожидание в мс
     */
    public static void sleep(long milliseconds) {
        try {
            // An interrupt just cuts the pause short and is swallowed here, so callers see no
            // exception.
            Thread.sleep(milliseconds);
        } catch (InterruptedException ignored) {
        }
    }

}
