/*
 * Network action for the symptoms checker that shows internal progress and gets an SCDataManager
 * as its client, so its calls are answered from the local cache and go to the server only when
 * that is needed.
 */
package me.taltato.libs.symptomschecker;

import android.content.Context;

import me.taltato.app.MedFragment;

import ru.meltario.BackgroundAction;
import ru.meltario.BaseActivity;
import ru.meltario.NetworkAction;

public class SCAction<T> extends NetworkAction<T, SCDataManager> {

    public SCAction(MedFragment medFragment) {
        super(medFragment);
        // Both constructors set the same internal progress type, so behaviour does not depend on
        // which host, fragment or activity, starts the action.
        setProgressType(BackgroundAction.ProgressType.Internal);
    }

    public SCAction(BaseActivity activity) {
        super(activity);
        setProgressType(BackgroundAction.ProgressType.Internal);
    }

    @Override
    protected SCDataManager newClientInstance(Context context) {
        // Each call creates a new SCDataManager, which in turn opens its own SCDatabase for the
        // given context.
        return new SCDataManager(context);
    }
}
