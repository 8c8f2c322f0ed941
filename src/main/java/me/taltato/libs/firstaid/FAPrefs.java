/*
 * Keeps the first-aid problem list as one stored object under a single preferences key, with save,
 * load, check and remove operations.
 */
package me.taltato.libs.firstaid;

import android.content.Context;

import java.util.ArrayList;

import me.taltato.app.MedPrefs;
import me.taltato.libs.firstaid.models.FirstAidProblem;

public class FAPrefs
		extends MedPrefs {

	public FAPrefs(final Context context) {
		super(context, 1);
	}

	public enum Names {
		FIRST_AID_PROBLEMS_1;
	}

	public void removeFirstAidProblems() {
		remove(Names.FIRST_AID_PROBLEMS_1);
	}

	public boolean hasFirstAidProblems() {
		// Locking on the enum constant shares one lock across every FAPrefs instance in the
		// process.
		synchronized (Names.FIRST_AID_PROBLEMS_1) {
			return contains(Names.FIRST_AID_PROBLEMS_1);
		}
	}

	@SuppressWarnings("unchecked")
	public ArrayList<FirstAidProblem> loadFirstAidProblems() {
		synchronized (Names.FIRST_AID_PROBLEMS_1) {
			// The cast to ArrayList is checked at runtime, but the element type is not, so wrong
			// elements would fail only when read.
			return (ArrayList<FirstAidProblem>) getObject(Names.FIRST_AID_PROBLEMS_1);
		}
	}

	public void saveFirstAidProblems(final ArrayList<FirstAidProblem> problems) {
		synchronized (Names.FIRST_AID_PROBLEMS_1) {
			setObject(Names.FIRST_AID_PROBLEMS_1, problems);
		}
	}

}
