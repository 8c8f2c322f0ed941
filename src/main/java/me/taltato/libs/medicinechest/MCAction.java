/*
 * Base for network actions in the medicine chest screens. It ties NetworkAction to MCDataManager,
 * which newClientInstance builds from the given Context. doAction only forwards to the parent.
 */
package me.taltato.libs.medicinechest;

import android.content.Context;

import ru.meltario.BaseActivity;
import ru.meltario.BaseFragment;
import ru.meltario.NetworkAction;

public abstract class MCAction<T> extends NetworkAction<T, MCDataManager> {
    public MCAction(BaseFragment fragment) {
        super(fragment);
    }

    public MCAction(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected MCDataManager newClientInstance(Context ctx) {
        return new MCDataManager(ctx);
    }

    @Override
    public T doAction(MCDataManager client) throws Exception {
        return super.doAction(client);
    }
}
