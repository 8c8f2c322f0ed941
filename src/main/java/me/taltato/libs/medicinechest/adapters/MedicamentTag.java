/*
 * Holds the name view of a medicament row, filled by AdapterMedicaments.
 */
package me.taltato.libs.medicinechest.adapters;

import android.widget.TextView;

class MedicamentTag {
    TextView name;
}
