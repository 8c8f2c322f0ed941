/*
 * Stores preferences in the app's default SharedPreferences, turning every key into its toString
 * plus "_" and a version number, so raising the version leaves old entries unread. Typed values
 * are all written as strings and parsed back by the typed getters. The object accessors and remove
 * are not supported here. Writes use commit, so each setter finishes its disk write before
 * returning.
 */
package ru.meltario.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ru.meltario.baseapp.R;

public class AndroidPrefs implements BasePrefs {

	static String T = AndroidPrefs.class.getSimpleName();
	
	private SharedPreferences sharedPreferences;
	private int version;
	
	/**
	 * For example, key "THEME" with version 3 becomes "THEME_3". Every accessor goes through this,
	 * so raw reads via getPreferences must add the suffix themselves.
	 */
	public String constantToString(Object obj) {
		return obj.toString()+"_"+version;
	}

	public AndroidPrefs(Context context, int version) {
		this.version=version;
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	public AndroidPrefs(Context context) {
		// The version comes from a string resource and must parse as an integer, or
		// Integer.valueOf throws NumberFormatException.
		this(context,Integer.valueOf(context.getString(R.string.preferences_version)));
	}

	public SharedPreferences getPreferences() {
		return sharedPreferences;
	}

	@Override
	public Boolean contains(Object name) {
		return sharedPreferences.contains(constantToString(name));
	}

	@Override
	public void setString(Object name, String value) {
		sharedPreferences.edit().putString(constantToString(name), value).commit();
	}

	@Override
	public String getString(Object name, String defaultValue) {
		return sharedPreferences.getString(constantToString(name), defaultValue);
	}

	@Override
	public String getString(Object name) {
		return getString(name, null);
	}

	@Override
	public void setInteger(Object name, Integer value) {
		// The null branch matters because ""+value would store the text "null", which getInteger
		// would then fail to parse.
		if (value==null){
			setString(name, null);
		} else{
			setString(name, ""+value);
		}
	}

	@Override
	public Integer getInteger(Object name, Integer defaultValue) {
		String value=getString(name);
		if (value==null){
			return defaultValue;
		} else{
			// A stored string that is not an integer, such as "abc", throws NumberFormatException
			// instead of returning the default.
			return Integer.parseInt(value);
		}
	}

	@Override
	public Integer getInteger(Object name) {
		return getInteger(name,null);
	}

	@Override
	public void setLong(Object name, Long value) {
		setString(name, value == null ? null : String.valueOf(value));
	}

	@Override
	public Long getLong(Object name, Long defaultValue) {
		String value=getString(name);
		if (value==null){
			return defaultValue;
		} else{
			return Long.parseLong(value);
		}
	}

	@Override
	public Long getLong(Object name) {
		return getLong(name,null);
	}

	@Override
	public void setBoolean(Object name, Boolean value) {
		if (value==null){
			setString(name, null);
		} else{
			setString(name, ""+value);
		}
	}

	@Override
	public Boolean getBoolean(Object name, Boolean defaultValue) {
		String value=getString(name);
		if (value==null){
			return defaultValue;
		} else{
			return Boolean.parseBoolean(value);
		}
	}

	@Override
	public Boolean getBoolean(Object name) {
		// Unlike the other one-argument getters, a missing boolean reads as false, not null.
		return getBoolean(name,false);
	}

	@Override
	public void setDouble(Object name, Double value) {
		if (value==null){
			setString(name, null);
		} else{
			setString(name, ""+value);
		}		
	}

	@Override
	public Double getDouble(Object name) {
		return getDouble(name,null);
	}

	@Override
	public Double getDouble(Object name, Double defaultValue) {
		String value=getString(name);
		if (value==null){
			return defaultValue;
		} else{
			return Double.parseDouble(value);
		}
	}

	@Override
	public void setObject(Object name, Object value) {
		throw new UnsupportedOperationException();
	}

	@Override
	public <T> T getObject(Object name) {
		throw new UnsupportedOperationException();
	}

	@Override
	public <T> T getObject(Object name, T defaultValue) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void remove(Object name) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void clear() {
		// Empties the whole default preferences file, including keys of other versions and keys
		// not written through this class.
		sharedPreferences.edit().clear().commit();
	}

}
