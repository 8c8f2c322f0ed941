/*
 * Callback pair through which an asynchronous operation reports success or the exception that
 * stopped it.
 */
package ru.meltario.mail;

public interface OnResultListener {

	public abstract void onSuccess();

	public abstract void onError(Exception e);

}
