/*
 * Exposes the package's C2D_MESSAGE permission name as a compile-time constant inside a nested
 * permission class.
 */
package me.taltato.sputnik;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "me.taltato.sputnik.permission.C2D_MESSAGE";
    }
}
