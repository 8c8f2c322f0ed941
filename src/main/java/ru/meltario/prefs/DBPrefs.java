/*
 * Keeps preferences as database rows, one Preference per key, holding the value as text plus the
 * name of its class. Writes go through setObject, which accepts only null and eight boxed scalar
 * types, then updates the row found by name or inserts a new one. Reads look the row up by name
 * and rebuild the typed value with getValueAsObject. The typed getters and setters are thin
 * wrappers over these two. Upgrading the database version or calling clear drops and recreates the
 * table, so every stored value is lost.
 */
package ru.meltario.prefs;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.meltario.Log;
import ru.meltario.database.SQLiteORMHelper;

public class DBPrefs extends SQLiteORMHelper implements BasePrefs {

	public static class Preference {

		private String name;

		private long dbId;

		private String type;

		private String value;

		Preference() {
		}

		Preference(Object key, Object value) {
			this.name = key.toString();
			setValue(value);
		}

		/**
		 * Value and type are set together: Integer 5 gives value "5" and type "java.lang.Integer",
		 * and null clears both.
		 */
		public void setValue(Object value) {
			this.value = value == null ? null : value.toString();
			this.type = value == null ? null : value.getClass().getName();
		}

		public String getValue() {
			return value;
		}

		public String getName() {
			return name;
		}

		public long getDbId() {
			return dbId;
		}

		public String getType() {
			return type;
		}

		/**
		 * Loads the stored class name and parses the text to match it. A type outside the listed
		 * ones, or an empty char value, yields null, and a failed class lookup or parse is logged
		 * and also yields null.
		 */
		public Object getValueAsObject() {
			Object value=null;
			if (this.value == null) {
				return null;
			}
			try {
				Class<?> cls = Class.forName(type);

				if (cls.equals(String.class)) {
					value = this.value;
				} else if (cls.equals(int.class) || cls.equals(Integer.class)) {
					value = Integer.parseInt(this.value);
				} else if (cls.equals(long.class) || cls.equals(Long.class)) {
					value = Long.parseLong(this.value);
				} else if (cls.equals(boolean.class) || cls.equals(Boolean.class)) {
					value = Boolean.parseBoolean(this.value);
				} else if (cls.equals(float.class) || cls.equals(Float.class)) {
					value = Float.parseFloat(this.value);
				} else if (cls.equals(double.class) || cls.equals(Double.class)) {
					value = Double.parseDouble(this.value);
				} else if (cls.equals(byte.class) || cls.equals(Byte.class)) {
					value = Byte.parseByte(this.value);
				} else if (cls.equals(char.class) || cls.equals(Character.class)) {
					if (this.value.length()>0) {
						value = this.value.charAt(0);
					}
				}

			} catch (Exception e) {
				Log.e(e);
			}
			return value;
		}

	}

	public DBPrefs(Context context, String base, int version) {
		super(context, base, version);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		createTable(Preference.class);
		createIndex(Preference.class,"name");
	}

	@Override
	public void onUpgrade(int oldVersion, int newVersion) {
		dropIndex(Preference.class,"name");
		dropTable(Preference.class);
		createTable(Preference.class);
		createIndex(Preference.class,"name");
	}
	
	/**
	 * Rejects any other class with a RuntimeException before anything is written, since
	 * getValueAsObject can rebuild only these types from text. null passes and is stored as a row
	 * with no value.
	 */
	private void checkTypes(Object value) {
		if (value==null){
			return;
		}
		Class<?> cls=value.getClass();
		List<Class<? extends Object>> suppTypes = new ArrayList<Class<? extends Object>>();
		suppTypes.add(String.class);
		suppTypes.add(Integer.class);
		suppTypes.add(Long.class);
		suppTypes.add(Boolean.class);
		suppTypes.add(Float.class);
		suppTypes.add(Double.class);
		suppTypes.add(Byte.class);
		suppTypes.add(Character.class);
		if (!suppTypes.contains(cls)) {
			throw new RuntimeException("Unsupported value type");
		}
	}

	@Override
	public void setObject(Object name, Object value) {
		checkTypes(value);
		// Looks the name up first so each key keeps one row: an existing row is updated in place,
		// otherwise a new one is inserted.
		Preference preference = getPreferenceByName(name);
		if (preference==null){
			insert(new Preference(name, value));
		} else{
			preference.setValue(value);
			update(preference);
		}
	}

	public Preference getPreferenceByName(Object name) {
		String table = table(Preference.class);
		// The name is passed as a bound parameter. If several rows match, the first one returned
		// wins.
		List<Preference> prefs = select(Preference.class, "select * from " + table
				+ " where name = ?", new String[] { name.toString() });
		if (prefs.size() > 0) {
			return prefs.get(0);
		} else {
			return null;
		}
	}

	@Override
	public <T> T getObject(Object name) {
		// The lookup runs twice, so each read costs two queries.
		if (getPreferenceByName(name)==null){
			return null;
		} else{
			return (T) getPreferenceByName(name).getValueAsObject();
		}
	}

	@Override
	public <T> T getObject(Object name, T defaultValue) {
		// A row stored with a null value counts as absent here, so the default is returned even
		// though contains is true for that key.
		Object obj=getObject(name);
		if (obj==null){
			return defaultValue;
		} else{
			return (T) obj;
		}
	}

	@Override
	public void remove(Object name) {
		Preference preference=getPreferenceByName(name);
		if (preference!=null){
			delete(preference);
		}
	}

	@Override
	public Boolean contains(Object name) {
		return getPreferenceByName(name)!=null;
	}

	@Override
	public void clear() {
		dropTable(Preference.class);
		createTable(Preference.class);
		createIndex(Preference.class,"name");
	}

	@Override
	public void setString(Object name, String value) {
		setObject(name, value);
	}

	@Override
	public String getString(Object name, String defaultValue) {
		return getObject(name, defaultValue);
	}

	@Override
	public String getString(Object name) {
		return (String) getObject(name);
	}

	@Override
	public void setInteger(Object name, Integer value) {
		setObject(name, value);
	}

	@Override
	public Integer getInteger(Object name, Integer defaultValue) {
		// The cast to the requested type happens on return, so a value stored as another type,
		// such as a Long read with getInteger, throws ClassCastException.
		return getObject(name, defaultValue);
	}

	@Override
	public Integer getInteger(Object name) {
		return (Integer) getObject(name);
	}

	@Override
	public void setLong(Object name, Long value) {
		setObject(name, value);
	}

	@Override
	public Long getLong(Object name, Long defaultValue) {
		return getObject(name, defaultValue);
	}

	@Override
	public Long getLong(Object name) {
		return (Long) getObject(name);
	}

	@Override
	public void setBoolean(Object name, Boolean value) {
		setObject(name, value);
	}

	@Override
	public Boolean getBoolean(Object name, Boolean defaultValue) {
		return getObject(name, defaultValue);
	}

	@Override
	public Boolean getBoolean(Object name) {
		return (Boolean) getObject(name);
	}

	@Override
	public void setDouble(Object name, Double value) {
		setObject(name, value);
	}

	@Override
	public Double getDouble(Object name, Double defaultValue) {
		return getObject(name, defaultValue);
	}

	@Override
	public Double getDouble(Object name) {
		return (Double) getObject(name);
	}

}
