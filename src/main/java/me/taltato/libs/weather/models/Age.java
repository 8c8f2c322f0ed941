/*
 * Fixed set of two age categories, named by their relation to 35.
 */
package me.taltato.libs.weather.models;

public enum Age {
    less35,
    more35
}
