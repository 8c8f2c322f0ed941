/*
 * Wraps an org.json array and offers two ways to read it: a cursor that walks through the
 * elements, and direct reads by index. The cursor starts before the first element. Each hasMore
 * call moves it forward, and the next* methods read the element it points at without moving it, so
 * a loop calls hasMore once and then any number of next* reads. Typed reads parse the text
 * returned by the string readers and give null for missing, null or unparsable values. Writes
 * unwrap boxed numbers and this package's wrappers before passing values to org.json, and date
 * reads and writes use formatters from JSONObject.getFormat.
 */
package ru.meltario.json;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * <b>Описание:</b>
 * <p>
 *  оболочка для json array с автоматическим преобразованием вложенных объектов
 * </p>
 *
 */
public class JSONArray {

	/**
	 * Maps one source item to the value stored in the new array; it may return anything put
	 * accepts, including JSONObject and JSONArray wrappers.
	 */
	public interface JSONArrayVisitor<IT, RT> {
		RT visit(IT item);
	}

	/**
	 * возвращает новый json array, в который складываются результаты визита по элементам исходного списка
	 */
	public static <IT, RT> JSONArray createFrom(List<IT> list, JSONArrayVisitor<IT, RT> visitor) {
		// An empty list gives an empty array; items are appended in list order, and each result
		// goes through put, so wrappers and boxed numbers are unwrapped.
		JSONArray array = new JSONArray();
		for (IT item : list) {
			array.put(visitor.visit(item));
		}
		return array;
	}

	public JSONArray() {
		this.target = new org.json.JSONArray();
	}

	public JSONArray(org.json.JSONArray target) throws Exception {
		this.target = target;
	}

	public JSONArray(String source) throws Exception {
		this.target = new org.json.JSONArray(source);
	}

	/**
	 * The wrapped org.json array that every read and write goes to; package code exposes or
	 * replaces it through getTarget and setTarget so nested wrappers can be stored as plain
	 * org.json values.
	 */
	private org.json.JSONArray target;

	/**
	 * Cursor index; -1 means no element is selected yet, so the first hasMore call lands on index
	 * 0.
	 */
	private int position = -1;

	void setTarget(org.json.JSONArray target) {
		this.target = target;
	}

	org.json.JSONArray getTarget() {
		return target;
	}

	public boolean hasMore() {
		// The pre-increment moves the cursor on every call, even one that returns false; for a
		// two-element array the calls return true at 0, true at 1 and false at 2, and a further
		// call moves on to 3.
		return ++position < target.length();
	}

	public int length() {
		return target.length();
	}

	public JSONObject nextJSONObject() throws Exception {
		return nextJSon();
	}

	public JSONObject json() throws Exception {
		return nextJSon();
	}

	public JSONArray nextJSONArray() throws Exception {
		return nextArray();
	}

	public JSONObject nextJSon() throws Exception {
		JSONObject result = null;
		// org.json's isNull treats an index outside the array the same as a JSON null, so reading
		// before hasMore or after it returned false gives null here.
		if (!target.isNull(position)) {
			org.json.JSONObject object = target.optJSONObject(position);
			result = new JSONObject(object);
		}
		return result;
	}

	public JSONArray nextArray() throws Exception {
		// This empty array is the result for a null or out-of-range element, so callers can loop
		// over it without a null check.
		JSONArray result = new JSONArray();
		if (!target.isNull(position)) {
			org.json.JSONArray object = target.optJSONArray(position);
			result = new JSONArray(object);
		}
		return result;
	}

	public String string() throws Exception {
		return nextString();
	}

	public String nextString() throws Exception {
		String value = null;
		if (!target.isNull(position)) {
			// optString gives the text form of any non-null element, so a number 42 comes back as
			// "42" and the typed readers below can parse it.
			value = target.optString(position);
		}
		return value;
	}

	public Date nextDate(String pattern) throws Exception {
		SimpleDateFormat format = JSONObject.getFormat(pattern);
		// parse throws ParseException when the element's text does not match the pattern.
		return format.parse(nextString());
	}

	public Integer nextInteger() throws Exception {
		String value = nextString();
		Integer result = null;
		if (value == null) {
			return result;
		}
		try {
			// A decimal such as 3.5 fails parseInt; the exception is printed and null is returned,
			// the same result as for a missing element.
			result = Integer.parseInt(value);
		} catch (NumberFormatException exc) {
			exc.printStackTrace();
		}
		return result;
	}

	public Double nextDouble() throws Exception {
		String value = nextString();
		Double result = null;
		if (value == null) {
			return result;
		}
		try {
			result = Double.parseDouble(value);
		} catch (NumberFormatException exc) {
			exc.printStackTrace();
		}
		return result;
	}

	public Boolean nextBoolean() throws Exception {
		String value = nextString();
		Boolean result = null;
		if (value == null) {
			return result;
		}
		try {
			// parseBoolean gives true only for "true" in any letter case and false for any other
			// text, so a non-null element never yields null here.
			result = Boolean.parseBoolean(value);
		} catch (NumberFormatException exc) {
			exc.printStackTrace();
		}
		return result;
	}

	public Long nextLong() throws Exception {
		String value = nextString();
		Long result = null;
		if (value == null) {
			return result;
		}
		try {
			result = Long.parseLong(value);
		} catch (NumberFormatException exc) {
			exc.printStackTrace();
		}
		return result;
	}

	public JSONObject getJSONObject(int position) throws Exception {
		return getJSon(position);
	}

	public JSONArray array(int position) throws Exception {
		return getArray(position);
	}

	public JSONArray getJSONArray(int position) throws Exception {
		return getArray(position);
	}

	public JSONObject json(int position) throws Exception {
		return getJSon(position);
	}

	/**
	 * Index-based counterpart of nextJSon: it follows the same null rule but reads at the given
	 * position and leaves the cursor unchanged.
	 */
	public JSONObject getJSon(int position) throws Exception {
		JSONObject result = null;
		if (!target.isNull(position)) {
			org.json.JSONObject object = target
					.optJSONObject(position);
			result = new JSONObject(object);
		}
		return result;
	}

	public JSONArray getArray(int position) throws Exception {
		JSONArray result = new JSONArray();
		if (!target.isNull(position)) {
			org.json.JSONArray object = target
					.optJSONArray(position);
			result = new JSONArray(object);
		}
		return result;
	}

	public String string(int position) throws Exception {
		return getString(position);
	}

	public String getString(int position) throws Exception {
		String value = null;
		if (!target.isNull(position)) {
			value = target.optString(position);
		}
		return value;
	}

	public Date getDate(int position, String pattern) throws Exception {
		SimpleDateFormat format = JSONObject.getFormat(pattern);
		return format.parse(getString(position));
	}

	public Integer getInteger(int position) throws Exception {
		String value = getString(position);
		Integer result = null;
		if (value == null) {
			return result;
		}
		try {
			result = Integer.parseInt(value);
		} catch (NumberFormatException exc) {
			exc.printStackTrace();
		}
		return result;
	}

	public Double getDouble(int position) throws Exception {
		String value = getString(position);
		Double result = null;
		if (value == null) {
			return result;
		}
		try {
			result = Double.parseDouble(value);
		} catch (NumberFormatException exc) {
			exc.printStackTrace();
		}
		return result;
	}

	public Boolean getBoolean(int position) throws Exception {
		String value = getString(position);
		Boolean result = null;
		if (value == null) {
			return result;
		}
		try {
			result = Boolean.parseBoolean(value);
		} catch (NumberFormatException exc) {
			exc.printStackTrace();
		}
		return result;
	}

	public Long getLong(int position) throws Exception {
		Long result = null;
		String value = getString(position);
		if (value == null) {
			return result;
		}
		try {
			result = Long.parseLong(value);
		} catch (NumberFormatException exc) {
			exc.printStackTrace();
		}
		return result;
	}

	/**
	 * The date is formatted with the pattern and appended as a string, so reading it back needs
	 * nextDate or getDate with the same pattern.
	 */
	public JSONArray putDate(Date date, String pattern) {
		SimpleDateFormat format = JSONObject.getFormat(pattern);
		String result = format.format(date);
		return put(result);
	}

	public JSONArray put(Object value) {
		try {
			// Boxed numbers and booleans are unwrapped so org.json's primitive overloads receive
			// them, and JSONObject and JSONArray wrappers are replaced by their org.json targets
			// so they nest as JSON rather than as opaque objects.
			if (value instanceof Boolean) {
				target.put(((Boolean) value).booleanValue());
			} else if (value instanceof Double) {
				target.put(((Double) value).doubleValue());
			} else if (value instanceof Integer) {
				target.put(((Integer) value).intValue());
			} else if (value instanceof Long) {
				target.put(((Long) value).longValue());
			} else if (value instanceof JSONObject) {
				JSONObject result = (JSONObject) value;
				target.put(result.getTarget());
			} else if (value instanceof JSONArray) {
				JSONArray result = (JSONArray) value;
				target.put(result.getTarget());
			} else {
				target.put(value);
			}
		} catch (JSONException exc) {
			// A JSONException, for example from a NaN or infinite Double, is printed and
			// swallowed; the element is not added, but the call still returns this so chaining
			// continues.
			exc.printStackTrace();
		}
		return this;
	}

	public JSONArray putDate(int position, Date date, String pattern) {
		SimpleDateFormat format = JSONObject.getFormat(pattern);
		String result = format.format(date);
		return put(position, result);
	}

	/**
	 * Position-based write: org.json replaces the element at an existing index and pads with nulls
	 * when the index lies past the end, while a negative index raises JSONException, which is
	 * printed below.
	 */
	public JSONArray put(int position, Object value) {
		try {
			if (value instanceof Boolean) {
				target.put(position, ((Boolean) value).booleanValue());
			} else if (value instanceof Double) {
				target.put(position, ((Double) value).doubleValue());
			} else if (value instanceof Integer) {
				target.put(position, ((Integer) value).intValue());
			} else if (value instanceof Long) {
				target.put(position, ((Long) value).longValue());
			} else if (value instanceof JSONObject) {
				JSONObject result = (JSONObject) value;
				target.put(position, result.getTarget());
			} else if (value instanceof JSONArray) {
				JSONArray result = (JSONArray) value;
				target.put(position, result.getTarget());
			} else {
				target.put(position, value);
			}
		} catch (JSONException exc) {
			exc.printStackTrace();
		}
		return this;
	}

	@Override
	public String toString() {
		// Produces the compact JSON text that org.json renders for the wrapped array.
		return target.toString();
	}

}
