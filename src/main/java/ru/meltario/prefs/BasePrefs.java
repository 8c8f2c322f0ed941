package ru.meltario.prefs;

/**
 * Generic User Preferences class, contain some helpers
 * for more easy access to values
 */
public interface BasePrefs {
	
	/**
	 * @param name key of preference
	 * @return true if preference with specified key exist
	 */
	public Boolean contains(Object name);
	
	/**
	 * @param name - key of preference
	 * @param value - value to store
	 */
	public void setString(Object name, String value);

	/** 
	 * @param name - key of preference
	 * @param defaultValue - default value
	 * @return stored value or defaultValue if not specified 
	 */
	public String getString(Object name, String defaultValue);
	
	/** 
	 * @param name - key of preference
	 * @return stored value or null of not exist
	 */
	public String getString(Object name);
	
	/**
	 * @param name - key of preference
	 * @param value - value to store
	 */
	public void setInteger(Object name, Integer value);
	
	/** 
	 * @param name - key of preference
	 * @param defaultValue - default value
	 * @return stored value or defaultValue if not specified 
	 */
	public Integer getInteger(Object name, Integer defaultValue);
	
	/** 
	 * @param name - key of preference
	 * @return stored value or null of not exist
	 */
	public Integer getInteger(Object name);
	
	/**
	 * @param name - key of preference
	 * @param value - value to store
	 */
	public void setLong(Object name, Long value);
	
	/** 
	 * @param name - key of preference
	 * @param defaultValue - default value
	 * @return stored value or defaultValue if not specified 
	 */
	public Long getLong(Object name, Long defaultValue);
	
	/** 
	 * @param name - key of preference
	 * @return stored value or null of not exist
	 */
	public Long getLong(Object name);
	
	/**
	 * @param name - key of preference
	 * @param value - value to store
	 */
	public void setBoolean(Object name, Boolean value);
	
	/** 
	 * @param name - key of preference
	 * @param defaultValue - default value
	 * @return stored value or defaultValue if not specified 
	 */
	public Boolean getBoolean(Object name, Boolean defaultValue);
	
	/** 
	 * @param name - key of preference
	 * @return stored value or null of not exist
	 */
	public Boolean getBoolean(Object name);
	
	/**
	 * @param name - key of preference
	 * @param value - value to store
	 */
	public void setDouble(Object name, Double value);
	
	/** 
	 * @param name - key of preference
	 * @param defaultValue - default value
	 * @return stored value or defaultValue if not specified 
	 */
	public Double getDouble(Object name, Double defaultValue);
	
	/** 
	 * @param name - key of preference
	 * @return stored value or null of not exist
	 */
	public Double getDouble(Object name);
	
	/**
	 * @param name - key of preference
	 * @param value - value to store
	 */
	public void setObject(Object name, Object value);
	
	/**  
	 * @param name - key of preference
	 * @return stored value or null of not exist
	 */
	public <T> T getObject(Object name);
	
	/** 
	 * @param name - key of preference
	 * @param defaultValue - default value
	 * @return stored value or defaultValue if not specified 
	 */
	public <T> T getObject(Object name, T defaultValue);
	
	/** 
	 * remove preference with specified key
	 * @param name - key of preference
	 */
	public void remove(Object name);

	/** 
	 * remove all preferences
	 */
	public void clear();
}
