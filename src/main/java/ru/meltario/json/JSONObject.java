/*
 * Wraps an org.json object so callers can read fields by name and get null, a supplied default or
 * an empty wrapper instead of an exception for missing or JSON-null fields. The numeric and
 * boolean getters read the field's text through getString, strip apostrophes and non-breaking
 * spaces, then parse it; parse failures are printed and swallowed. Nested objects and arrays come
 * back wrapped as JSONObject and JSONArray, and writes unwrap those wrappers so the stored tree
 * holds plain org.json values. A static, synchronized cache of date formatters serves both this
 * class and JSONArray. dump logs any wrapped or org.json tree through Log.d with dotted
 * indentation.
 */
package ru.meltario.json;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;

import ru.meltario.Log;

/**
 * <b>Описание:</b>
 * <p>
 *  оболочка для json object с автоматическим преобразованием вложенных objects и arrays
 * </p>
 *
 */
public class JSONObject {

	public JSONObject() {
		this.target = new org.json.JSONObject();
	}

	/**
	 * печатает json tree в log
	 */
	public static void dump(Object input) {
		// The top-level call starts at depth 0 with no name, so the outermost brace or bracket is
		// logged bare.
		dump(null, input, 0);
	}

	/**
	 * печатает json tree в log
	 */
	private static void dump(String name, Object input, int depth) {

		try {
			// Wrappers are unwrapped and dispatched again at the same depth, so a wrapped tree
			// logs exactly like its org.json target.
			if (input instanceof JSONObject) {
				dump(name, ((JSONObject) input).getTarget(), depth);
			} else if (input instanceof JSONArray) {
				dump(name, ((JSONArray) input).getTarget(), depth);
			} else if (input instanceof org.json.JSONObject) {
				org.json.JSONObject object = (org.json.JSONObject) input;
				Iterator<String> keys = object.keys();
				if (name != null) {
					Log.d(tags(depth) + name + "={");
				} else {
					Log.d(tags(depth) + "{");
				}
				while (keys.hasNext()) {
					String key = keys.next();
					// Each member recurses one level deeper; for example {"a":[1]} logs "{", ".
					// a=[", ".   .   0=1", ".   ]" and "}".
					dump(key, object.get(key), depth + 1);
				}
				Log.d(tags(depth) + "}");

			} else if (input instanceof org.json.JSONArray) {
				org.json.JSONArray array = (org.json.JSONArray) input;
				if (name != null) {
					Log.d(tags(depth) + name + "=[");
				} else {
					Log.d(tags(depth) + "[");
				}
				for (int j = 0; j < array.length(); j++) {
					// Array elements use their index as the name, so they log as "0=...", "1=..."
					// and so on.
					dump("" + j, array.get(j), depth + 1);
				}
				Log.d(tags(depth) + "]");
			} else {
				Log.d(tags(depth) + name + "=" + input.toString());
			}
		} catch (Exception exc) {
			// Exceptions are printed, not rethrown, so a child that fails to log does not stop its
			// parent from logging the remaining siblings.
			exc.printStackTrace();
		}
	}

	/**
	 * Returns one ".   " unit per depth level; depth 0 gives the empty string and depth 2 gives ".
	 * .   ".
	 */
	private static String tags(int depth) {
		String result = "";
		for (int i = 0; i < depth; i++) {
			result += ".   ";
		}
		return result;
	}

	public JSONObject(String source) throws Exception {
		this.target = new org.json.JSONObject(source);
	}

	public JSONObject(org.json.JSONObject target) throws Exception {
		this.target = target;
	}

	private org.json.JSONObject target;

	public org.json.JSONObject getTarget() {
		return target;
	}

	void setTarget(org.json.JSONObject target) {
		this.target = target;
	}

	/**
	 * Copies the key iterator into a new list in the order org.json's iterator yields, so changing
	 * the list does not change the object.
	 */
	public List<String> keys() {
		List<String> keys = new ArrayList<String>();
		Iterator<?> iter = target.keys();
		while (iter.hasNext()) {
			String key = (String) iter.next();
			keys.add(key);
		}
		return keys;
	}

	public JSONObject json(String name) throws Exception {
		return getJSon(name);
	}

	public JSONObject getJSon(String name) throws Exception {
		JSONObject result = null;
		// Missing and JSON-null fields both return null; a field holding anything other than an
		// object also returns null, because optJSONObject gives null for it.
		if (!(target.has(name) && !target.isNull(name))) {
			return result;
		}
		org.json.JSONObject object = target.optJSONObject(name);
		if (object != null) {
			result = new JSONObject(object);
		}
		return result;
	}

	public JSONObject getJSONObject(String name) throws Exception {
		return getJSon(name);
	}

	public JSONObject getSafeJSONObject(String name) throws Exception {
		JSONObject json = getJSon(name);
		// The empty object returned for a missing field is not stored in this object, so writes to
		// it are not seen here.
		return json == null ? new JSONObject() : json;
	}

	public JSONArray array(String name) throws Exception {
		return getArray(name);
	}

	public JSONArray getJSONArray(String name) throws Exception {
		return getArray(name);
	}

	public JSONArray getArray(String name) throws Exception {
		// Missing, null and non-array fields all give this empty array rather than null.
		JSONArray result = new JSONArray();
		if (!(target.has(name) && !target.isNull(name))) {
			return result;
		}

		org.json.JSONArray object = target.optJSONArray(name);
		if (object != null) {
			result = new JSONArray(object);
		}
		return result;
	}

	/**
	 * This cache is keyed by pattern and guarded by getFormat's lock. Callers get a copy of the
	 * cached SimpleDateFormat, so no thread or time zone change touches another caller's one.
	 */
	private static final Map<String, SimpleDateFormat> formats = new HashMap<String, SimpleDateFormat>();

	/**
	 * Synchronized, so concurrent first calls for one pattern create and store a single formatter;
	 * entries are never removed, so the map grows by one per distinct pattern. An invalid pattern
	 * makes the SimpleDateFormat constructor throw IllegalArgumentException before anything is
	 * cached.
	 */
	public static final synchronized SimpleDateFormat getFormat(String pattern) {
		if (!formats.containsKey(pattern)) {
			SimpleDateFormat f = new SimpleDateFormat(pattern);
			formats.put(pattern, f);
		}
		return (SimpleDateFormat) formats.get(pattern).clone();
	}

	/**
	 * for example pattern = "yyyy-MM-dd"
	 */
	public Date getDate(String name, String pattern) throws Exception {
		SimpleDateFormat format = JSONObject.getFormat(pattern);
		// Parses in the formatter's default time zone; text that does not match the pattern raises
		// ParseException.
		return format.parse(getString(name));
	}

	public Date getDate(String name, String pattern, TimeZone timezone)
			throws Exception {
		SimpleDateFormat format = JSONObject.getFormat(pattern);
		// The zone is set on this call's own copy of the formatter.
		format.setTimeZone(timezone);
		return format.parse(getString(name));
	}

	public void putDate(String name, Date value, String pattern) {
		SimpleDateFormat format = JSONObject.getFormat(pattern);
		String result = format.format(value);
		// The date is stored as its formatted text, so reading it back needs getDate with the same
		// pattern.
		put(name, result);
	}

	public String string(String name) throws Exception {
		return getString(name);
	}

	public String string(String name, String defaultValue) throws Exception {
		return getString(name, defaultValue);
	}

	public String getString(String name) throws Exception {
		String result = null;
		// optString renders numbers and booleans as text, so a field 5 yields "5"; missing and
		// JSON-null fields give null.
		if (target.has(name) && !target.isNull(name)) {
			result = target.optString(name);
		}
		return result;
	}

	public String getString(String name, String defaultValue) throws Exception {
		String result = getString(name);
		if (result == null) {
			// The default replaces only a missing or JSON-null field; an empty string is returned
			// as it is.
			return defaultValue;
		}
		return result;
	}

	public Integer getInteger(String name) throws Exception {
		Integer result = null;
		String value = getString(name);
		if (value == null) {
			return result;
		}
		try {
			// For example "1'000" becomes "1000" and parses to 1000, while "3.5" still fails
			// parseInt, is printed, and the method returns null.
			value = preprocessNonString(value);
			result = Integer.parseInt(value);
		} catch (NumberFormatException exc) {
			exc.printStackTrace();
		}
		return result;
	}

	public Integer getInteger(String name, int defaultValue) throws Exception {
		Integer value = getInteger(name);
		// The default covers both a missing field and one whose text failed to parse, since both
		// give null above.
		return value == null ? defaultValue : value;
	}

	public Double getDouble(String name) throws Exception {
		Double result = null;
		String value = getString(name);
		if (value == null) {
			return result;
		}
		try {
			value = preprocessNonString(value);
			result = Double.parseDouble(value);
		} catch (NumberFormatException exc) {
			exc.printStackTrace();
		}
		return result;
	}

	public Double getDouble(String name, Double defaultValue) throws Exception {
		Double value = getDouble(name);
		if (value == null) {
			return defaultValue;
		}
		return value;
	}

	public Boolean getBoolean(String name) throws Exception {
		Boolean result = null;
		String value = getString(name);
		if (value == null) {
			return result;
		}
		try {
			// parseBoolean gives true only for "true" in any case, so any other present text gives
			// false, and getBoolean with a default uses the default only for missing or JSON-null
			// fields.
			value = value.trim();
			value = preprocessNonString(value);
			result = Boolean.parseBoolean(value);
		} catch (NumberFormatException exc) {
			exc.printStackTrace();
		}
		return result;
	}

	public Boolean getBoolean(String name, boolean defaultValue)
			throws Exception {
		Boolean value = getBoolean(name);
		return value == null ? defaultValue : value;
	}

	public Long getLong(String name) throws Exception {
		Long result = null;
		String value = getString(name);
		if (value == null) {
			return result;
		}
		try {
			value = preprocessNonString(value);
			result = Long.parseLong(value);
		} catch (NumberFormatException exc) {
			exc.printStackTrace();
		}
		return result;
	}

	public boolean has(String name) {
		return target.has(name);
	}

	public boolean miss(String name) {
		return !target.has(name);
	}

	public boolean isJson(String name) throws Exception {
		// get throws JSONException when the field is missing, so callers check has first.
		return target.get(name) instanceof org.json.JSONObject;
	}

	public boolean isNull(String name) {
		// org.json's isNull is also true for a missing field, which makes isNotNull its exact
		// negation.
		return target.isNull(name);
	}

	public boolean isNotNull(String name) {
		return target.has(name) && !target.isNull(name);
	}

	public boolean isNotArray(String name) throws Exception {
		return !isArray(name);
	}

	public boolean isArray(String name) throws Exception {
		// getString throws JSONException for a missing field; the check runs on the raw text
		// without trimming, so leading whitespace before "[" gives false.
		String value = target.getString(name);
		if (value.startsWith("[")) {
			return true;
		}
		return false;
	}

	/**
	 * подготавливает строку перед разбором числа или boolean:
	 * удаляет апострофы и неразрывные пробелы и обрезает края
	 */
	private String preprocessNonString(String value) {
		// Every apostrophe, a thousands separator, is removed before parsing.
		value = value.replaceAll("'", "");
		// trim removes only characters up to U+0020, so the non-breaking space U+00A0 needs its
		// own pass; it is removed anywhere in the text, so "1 000" written with a non-breaking
		// space becomes "1000".
		value = value.replaceAll("\u00a0", "");
		value = value.trim();
		return value;
	}

	/**
	 * Unlike put, org.json's putOpt does nothing when the name or value is null, so an absent
	 * value leaves an existing field untouched.
	 */
	public JSONObject putOpt(String name, Object value) {
		try {
			if (value instanceof JSONObject) {
				JSONObject result = (JSONObject) value;
				target.putOpt(name, result.getTarget());
			} else if (value instanceof JSONArray) {
				JSONArray result = (JSONArray) value;
				target.putOpt(name, result.getTarget());
			} else {
				target.putOpt(name, value);
			}
		} catch (JSONException exc) {
			exc.printStackTrace();
		}
		return this;
	}

	public JSONObject put(String name, Object value) {
		try {
			// Boxed values are unwrapped so org.json's primitive overloads receive them, and
			// wrappers are swapped for their targets; a null value goes to org.json's put, which
			// removes the field.
			if (value instanceof Boolean) {
				target.put(name, ((Boolean) value).booleanValue());
			} else if (value instanceof Double) {
				target.put(name, ((Double) value).doubleValue());
			} else if (value instanceof Integer) {
				target.put(name, ((Integer) value).intValue());
			} else if (value instanceof Long) {
				target.put(name, ((Long) value).longValue());
			} else if (value instanceof JSONObject) {
				JSONObject result = (JSONObject) value;
				target.put(name, result.getTarget());
			} else if (value instanceof JSONArray) {
				JSONArray result = (JSONArray) value;
				target.put(name, result.getTarget());
			} else {
				target.put(name, value);
			}
		} catch (JSONException exc) {
			// Failures such as a NaN Double are printed and swallowed, the field is left
			// unchanged, and the call still returns this so chaining continues.
			exc.printStackTrace();
		}
		return this;
	}

	public Object getObject(String name) throws Exception {
		// Returns the raw org.json value rather than a wrapper, and throws JSONException for a
		// missing field.
		return target.get(name);
	}

	@Override
	public String toString() {
		return target.toString();
	}

}
