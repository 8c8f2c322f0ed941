/*
 * Name and value pair used as a request parameter. The factory methods build lists from arguments
 * that alternate names and values.
 */
package ru.meltario.client;

import java.util.ArrayList;
import java.util.List;

public class Param {
	public static List<Param> list(Object... objects) {
		return make(objects);
	}

	private String name;
	private Object value;

	public static List<Param> make(Object... objects) {
		// An odd count throws, so make("a", 1, "b") fails. make("a", 1, "b", null) gives a=1 and
		// b=null.
		if (objects.length % 2 != 0) {
			throw new RuntimeException("Invalid param count");
		}
		List<Param> list = new ArrayList<Param>();
		for (int i = 0; i < objects.length; ) {
			// Arguments are read left to right, name then value. A name that is not a String
			// throws ClassCastException.
			list.add(new Param((String) objects[i++], objects[i++]));
		}
		return list;
	}

	public Param(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	/**
	 * A null value becomes "", so it appears as "a=" in a query, whereas toString prints "a=null".
	 */
	public String valueAsString() {
		if (value == null) {
			return "";
		}
		return value.toString();
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}
}
