/*
 * Runs BackgroundAction work against an HTTP client of type C that the subclass makes in
 * newClientInstance. getClient builds that client on first use and reuses it for the action's
 * lifetime. doAction() hands it to doAction(C), which subclasses override; the default returns
 * null. cancel stops both the action and the client.
 */
package ru.meltario;

import android.content.Context;

import ru.meltario.client.HttpClient;

/**
 * A BackgroundAction that runs its work with a client made for it by newClientInstance.
 */
public abstract class NetworkAction<Result, C extends HttpClient> extends BackgroundAction<Result> {
    private C client;

    public NetworkAction(Context context) {
        super(context);
    }

    public NetworkAction(BaseActivity activity) {
        super(activity);
    }

    public NetworkAction(BaseFragment fragment) {
        super(fragment);
    }

    protected abstract C newClientInstance(Context context);

    public C getClient() {
        if (client == null) {
            // Built from the action's context the first time it is needed, so one action never
            // holds two clients.
            client = newClientInstance(getContext());
        }
        return client;
    }

    @Override
    public Result doAction() throws Exception {
        return doAction(getClient());
    }

    public Result doAction(C client) throws Exception {
        return null;
    }

    @Override
    public void cancel() {
        super.cancel();
        // cancel goes through getClient, so a client is built here if none was made yet.
        getClient().cancel();
    }
}
