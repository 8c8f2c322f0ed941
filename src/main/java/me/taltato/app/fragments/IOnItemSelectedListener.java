/*
 * Receives the item chosen in a selection fragment together with its request code.
 */
package me.taltato.app.fragments;

public interface IOnItemSelectedListener {
    public void onSelected(Object selectedObject, int requestCode);
}
