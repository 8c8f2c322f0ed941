package ru.meltario.mail;

public interface OnResultLitener {

	public abstract void onSuccess();

	public abstract void onError(Exception e);

}
