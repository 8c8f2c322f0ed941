/*
 * Base network action for the first-aid screens. Each subclass gets a new FADataManager as its
 * client, and its progress shows in the Internal style unless a subclass changes it.
 */
package me.taltato.libs.firstaid;

import android.content.Context;

import ru.meltario.BackgroundAction;
import ru.meltario.BaseActivity;
import ru.meltario.BaseFragment;
import ru.meltario.NetworkAction;

public abstract class FAAction<T>
		extends NetworkAction<T, FADataManager> {

	public FAAction(final BaseActivity host) {
		super(host);
		setProgressType(BackgroundAction.ProgressType.Internal);
	}

	public FAAction(final BaseFragment host) {
		super(host);
		setProgressType(BackgroundAction.ProgressType.Internal);
	}

	@Override
	protected FADataManager newClientInstance(final Context context) {
		return new FADataManager(context);
	}

}
