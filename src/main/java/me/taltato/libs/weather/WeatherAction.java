package me.taltato.libs.weather;

import android.content.Context;

import ru.meltario.BaseFragment;
import ru.meltario.NetworkAction;

/**
 * NetworkAction bound to WeatherClient; each action builds its own client from the host's context
 * through newClientInstance.
 */
public class WeatherAction<T> extends NetworkAction<T, WeatherClient> {
    public WeatherAction(Context context) {
        super(context);
    }
    public WeatherAction(BaseFragment host) {
        super(host);
    }

    /**
     * Builds a new WeatherClient on every call, so no client instance is shared through this
     * class.
     */
    @Override
    protected WeatherClient newClientInstance(Context context) {
        return new WeatherClient(context);
    }
}
