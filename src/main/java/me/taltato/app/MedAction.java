/*
 * Network action bound to MedClient: the constructors hand a context, activity or fragment host to
 * NetworkAction, and newClientInstance builds a MedClient for the given context.
 */
package me.taltato.app;

import android.content.Context;

import ru.meltario.BaseActivity;
import ru.meltario.BaseFragment;
import ru.meltario.NetworkAction;

public class MedAction<T> extends NetworkAction<T, MedClient> {
    public MedAction(Context context) {
        super(context);
    }
    public MedAction(BaseActivity host) {
        super(host);
    }
    public MedAction(BaseFragment host) {
        super(host);
    }

    @Override
    protected MedClient newClientInstance(Context context) {
        return new MedClient(context);
    }


}
