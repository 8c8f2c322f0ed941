/*
 * The four verbs that ApacheClient maps to request objects.
 */
package ru.meltario.client;

public enum Method {
	GET, POST, PUT, DELETE,
}
