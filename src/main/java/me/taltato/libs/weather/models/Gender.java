package me.taltato.libs.weather.models;

/**
 * Gender values used by the weather models.
 */
public enum Gender {
    Male,
    Female
}
