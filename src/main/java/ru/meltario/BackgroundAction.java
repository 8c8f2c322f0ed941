/*
 * Runs a subclass's doAction on a new thread, retries it up to a set count, and delivers the
 * outcome through a Handler to onResult, onCancel or onError. executeWithParams stores the
 * arguments, calls prepare and turns progress on, then starts the thread. Each outcome path turns
 * progress off again before it calls the subclass hook. Progress is shown either on the fragment
 * or on the host activity, depending on ProgressType. Hooks run only while isAlive holds, so a
 * removed fragment or a destroyed activity gets no callback. Subclasses read their arguments in
 * order with getNextParam from inside doAction.
 */
package ru.meltario;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import java.util.Arrays;
import java.util.List;

import ru.meltario.baseapp.R;

/**
 * This is the class to simplify complicated asynchronous operations
 * It's run logic in separate thread, handle logic related to current activity life cycle (onResult, onError, onCancel)
 * Automatically call work with progress
 */
public abstract class BackgroundAction<Result> {
    static String T = "NetworkAction";
    private Context context;
    private BaseFragment fragment;
    /**
     * The handler is created when the action is constructed, so the no-argument Handler
     * constructor binds it to the Looper of the constructing thread. Every result, cancel and
     * error callback runs on that Looper unless setHandler replaces it.
     */
    private Handler handler = new Handler();
    /**
     * The default of 1 means a single attempt with no retry.
     */
    private int retryCount = 1;
    private long retryWaitTime = 0;
    /**
     * This flag is read only after doAction returns successfully. So cancel does not stop a
     * running doAction and has no effect on the error path.
     */
    private boolean canceled = false;
    private ProgressType progressType = ProgressType.Internal;
    private List<Object> params;
    private int paramIndex = 0;
    private boolean processLoadingOnError = true;
    private Thread thread = null;

    //==============================================================================================
    public BackgroundAction(Context context) {
        this.context = context;
    }

    //==============================================================================================
    public BackgroundAction(Activity context) {
        this((Context)context);
    }

    /**
     * The context becomes the fragment's host activity. Keeping the fragment lets Internal
     * progress and the removal check in isAlive use it.
     */
    public BackgroundAction(BaseFragment fragment) {
        this(fragment.getHostActivity());
        this.fragment = fragment;
    }

    //==============================================================================================
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    //==============================================================================================
    public void setRetryWaitTime(long retryWaitTime) {
        this.retryWaitTime = retryWaitTime;
    }

    //==============================================================================================
    /**
     * Return list of params passed to execute method
     */
    public List<Object> getParams() {
        return params;
    }


    //==============================================================================================
    /**
     * Start background action
     */
    public void execute() {
        executeWithParams();
    }

    //==============================================================================================
    /**
     * Start background action with params
     */
    public void executeWithParams(Object... objects) {
        // Arrays.asList gives a fixed-size list backed by the varargs array. execute passes no
        // arguments, so params is then an empty list and getNextParam returns null at once.
        params = Arrays.asList(objects);

        // If prepare returns false, no thread starts and progress is never shown.
        if (!prepareInternal()) {
            return;
        }
        thread = new Thread() {
            @Override
            public void run() {
                // Counts down from retryCount, so doAction runs at most retryCount times. A value
                // of 0 or less still gives one attempt, and its failure goes to onError.
                int counter = retryCount;
                // With retryCount 3, a failing doAction drops counter to 2 and then 1, printing
                // each stack trace and sleeping between tries. The third failure drops it to 0,
                // posts onErrorInternal and ends the loop.
                while (true) {
                    counter--;
                    try {
                        // This is reset before each attempt so that a retry reads params from the
                        // first one again.
                        paramIndex = 0;
                        final Result result = doAction();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A RuntimeException thrown by onResult or onCancel on the
                                // handler's thread is routed into the error path as well.
                                try {
                                    if (canceled) {
                                        onCancelInternal();
                                    } else {
                                        onResultInternal(result);
                                    }
                                } catch (RuntimeException e) {
                                    onErrorInternal(e);
                                }
                            }
                        });
                        // success: no more retries
                        counter = 0;
                    } catch (final RuntimeException ex) {
                        if (counter <= 0) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    onErrorInternal(ex);
                                }
                            });
                        } else {
                            ex.printStackTrace();
                        }
                    } catch (final Exception ex) {
                        if (counter <= 0) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    onErrorInternal(ex);
                                }
                            });
                        } else {
                            ex.printStackTrace();
                        }
                    }  finally {
                        // The thread reference is cleared once no further attempt will run,
                        // whether after success or after the final failure.
                        if (counter <= 0) thread = null;
                    }

                    // The wait also happens after the last attempt. It delays only the thread's
                    // exit, not the callback that was already posted.
                    if (retryWaitTime != 0) {
                        try {
                            Thread.sleep(retryWaitTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (counter <= 0) {
                        break;
                    } else {
                        continue;
                    }
                }
            }
        };
        thread.start();
    }

    //==============================================================================================
    protected <T> T getNextParam() {
        // Once every param has been read, including when the list is empty, this returns null
        // instead of throwing.
        if (paramIndex > params.size() - 1) {
            return null;
        }
        // The cast is unchecked, so a wrong type shows up as a ClassCastException where the caller
        // assigns the result.
        T result = (T)params.get(paramIndex);
        paramIndex++;
        return result;
    }

    //==============================================================================================
    public enum ProgressType {
        None,               // do not do anything
        Internal,           // call setLoading method of BaseFragment (only if passed to BackgroundAction constructor)
        /**
         * Toggles the progress view of the host BaseActivity instead of a fragment's loading
         * state.
         */
        External
    }

    //==============================================================================================
    public void setProgress(boolean value) {
        // With None, or with Internal when no fragment was given, nothing changes.
        if (progressType == ProgressType.External) {
            BaseActivity activity = getActivity();
            if (activity != null && activity.getProgress() != null) {
                activity.getProgress().setVisibility(value);
            }
        } else if (progressType == ProgressType.Internal) {
            if (fragment != null) {
                fragment.setLoading(value);
            }
        }
    }

    //==============================================================================================
    private boolean prepareInternal() {
        if (!prepare()) {
            return false;
        }

        setProgress(true);
        return true;
    }

    //==============================================================================================
    private void onCancelInternal() {
        // Progress is turned off even when the screen is gone, but onCancel is called only while
        // isAlive holds.
        setProgress(false);
        if (isAlive()) {
            onCancel();
        }
    }

    //==============================================================================================
    private void onResultInternal(Result result) {
        // This follows the same order as cancel: progress is cleared first, then the result is
        // dropped if isAlive fails.
        setProgress(false);
        if (!isAlive()) {
            return;
        }

        onResult(result);
    }

    //==============================================================================================
    public boolean prepare() {
        return true;
    }

    //==============================================================================================
    public Result doAction() throws Exception {
        return null;
    }

    //==============================================================================================
    /**
     * Called in case of cancel after doAction ended
     */
    public void onCancel() {
    }

    //==============================================================================================
    public void onResult(Result result){
        // Delegates to the no-argument form, so a subclass may override whichever of the two it
        // needs.
        onResult();
    }

    //==============================================================================================
    public void onResult() {
    }

    //==============================================================================================
    private void onErrorInternal(Throwable ex) {
        ex.printStackTrace();
        // After setProcessLoadingOnError(false), the progress indicator stays on after a failure.
        if (processLoadingOnError) {
            setProgress(false);
        }
        if (isAlive()) {
            // Every caller passes either a RuntimeException or another Exception caught in the
            // worker, so the cast in the else branch holds.
            if (ex instanceof RuntimeException) {
                onError((RuntimeException) ex);
            } else {
                onError((Exception) ex);
            }
        }
    }

    //==============================================================================================
    public boolean isAlive() {
        // A fragment that is being removed vetoes every callback, even when the activity is still
        // alive.
        if (fragment != null && fragment.isRemoving()) {
            return false;
        }
        // getActivity is non-null only for a BaseActivity. So an action built from a plain
        // Context, or from an activity that is not a BaseActivity, is never alive and its hooks
        // never run.
        return context instanceof Activity && getActivity() != null && !getActivity().isActivityDestroyed();
    }

    //==============================================================================================
    /**
     * Runtime exception processing. By default show toast error.
     * Notice, the process of exception can continue on onAnyError
     */
    public void onError(RuntimeException e) {
        onAnyError(e);
    }

    //==============================================================================================
    public void setProcessLoadingOnError(boolean processLoadingOnError) {
        this.processLoadingOnError = processLoadingOnError;
    }

    //==============================================================================================
    public void onError(Exception e) {
        onAnyError(e);
    }

    //==============================================================================================
    public void onAnyError(Throwable e) {
        // The toast is skipped when progressType is None, but the exception is still logged or
        // reported.
        showToast(R.string.error);
        if (getContext() instanceof BaseActivity) {
            ((BaseActivity)getContext()).logException(e);
        } else {
            CrashReporter.report(getContext(), e);
        }
    }

    //==============================================================================================
    protected void showToast(String message) {
        if (progressType != ProgressType.None) {
            Utils.showText(getContext(), message);
        }
    }

    //==============================================================================================
    protected void showToast(int resId) {
        if (progressType != ProgressType.None) {
            Utils.showText(getContext(), resId);
        }
    }

    //==============================================================================================
    protected void showToastLong(int resId) {
        if (progressType != ProgressType.None) {
            Utils.showTextLong(getContext(), resId);
        }
    }

    //==============================================================================================
    public BaseActivity getActivity() {
        // Returns null for any context that is not a BaseActivity, and both setProgress and
        // isAlive check for that.
        if (context instanceof BaseActivity) {
            return (BaseActivity)context;
        }
        return null;
    }

    //==============================================================================================
    public void setProgressType(ProgressType progressType) {
        this.progressType = progressType;
    }

    //==============================================================================================
    public ProgressType getProgressType() {
        return progressType;
    }

    //==============================================================================================
    public Handler getHandler() {
        return handler;
    }

    //==============================================================================================
    public void cancel() {
        // Only sets the flag. It takes effect when the posted result callback runs after a
        // successful doAction.
        canceled = true;
    }

    //==============================================================================================
    public void setHandler(Handler handler) {
        // The worker thread reads this field at the moment it posts, so a replacement applies to
        // any callback posted afterwards.
        this.handler = handler;
    }

    //==============================================================================================
    public Context getContext() {
        return context;
    }

    //==============================================================================================
    public boolean isCanceled() {
        return canceled;
    }
}
