/*
 * Base class for network actions whose client is a SputnikDataManager. The constructors, one for
 * an activity and one for a fragment, both set the progress type to Internal. newClientInstance is
 * overridden to build a new SputnikDataManager from the action's context.
 */
package me.taltato.sputnik;

import android.content.Context;

import ru.meltario.BackgroundAction;
import ru.meltario.NetworkAction;

public abstract class SputnikAction<T> extends NetworkAction<T, SputnikDataManager> {

    public SputnikAction(SputnikActivity activity) {
        super(activity);
        setProgressType(BackgroundAction.ProgressType.Internal);
    }

    public SputnikAction(SputnikFragment fragment) {
        super(fragment);
        setProgressType(BackgroundAction.ProgressType.Internal);
    }
    @Override
    protected SputnikDataManager newClientInstance(Context context) {
        return new SputnikDataManager(getContext());
    }
}
