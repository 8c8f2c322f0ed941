/*
 * The two navigation calls a medicine chest host screen must provide.
 */
package me.taltato.libs.medicinechest;

public interface MCActivity {
    public void showAddMedicament(Integer chestId);
    public void showMyMedicineChest();
}
