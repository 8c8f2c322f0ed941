/*
 * Serializable description of an installable app. It holds a string resource id for the name, a
 * drawable resource id for the icon and the package name, with shared static instances for the
 * known apps.
 */
package me.taltato.app.models;

import java.io.Serializable;

import me.taltato.app.R;

public class MobileApp implements Serializable {
    /**
     * These are resource ids, not text, and FragmentOpenOrInstallApp turns name into text with
     * getString.
     */
    private int name;
    private int icon;
    private String packageName;

    public MobileApp(int name, int icon, String packageName) {
        this.name = name;
        this.icon = icon;
        this.packageName = packageName;
    }

    public final static MobileApp METEO_DOCTOR =
            new MobileApp(R.string.app_name_meteo_doctor, R.drawable.icon_app_md, "com.medpogoda");
    public final static MobileApp SPUTNIK =
            new MobileApp(R.string.app_name_sputnik, R.drawable.icon_app_sp, "me.taltato.sputnik");
    public final static MobileApp ASK_DOCTOR =
            new MobileApp(R.string.app_name_ask_doctor, R.drawable.icon_app_ad, "me.taltato.askdoctor");
    public final static MobileApp DOC_SIGN_UP =
            new MobileApp(R.string.app_name_doc_sign_up, R.drawable.icon_app_ad, "me.taltato.docsignup");
    public final static MobileApp LABS_ANALYSIS =
            new MobileApp(R.string.app_name_labs_and_analysis, R.drawable.icon_app_la, "me.taltato.labs");
    public final static MobileApp FIRST_AID =
            new MobileApp(R.string.app_name_first_aid, R.drawable.icon_app_fa, "me.taltato.firstaid");
    public final static MobileApp MEDICAMENTS =
            new MobileApp(R.string.app_name_medicamens, R.drawable.icon_app_mc, "me.taltato.medicaments");
    /**
     * Same instance as ASK_DOCTOR, not a copy, so the two compare equal with ==. DOC_SIGN_UP also
     * reuses that icon.
     */
    public final static MobileApp DISEASES = ASK_DOCTOR;

    public int getName() {
        return name;
    }

    /**
     * Setters change the shared constant itself, so a change made through DISEASES is also seen
     * through ASK_DOCTOR.
     */
    public void setName(int name) {
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
