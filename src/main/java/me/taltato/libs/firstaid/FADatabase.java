/*
 * Stores first-aid problems in one DBPrefs table, and each save replaces the whole set.
 */
package me.taltato.libs.firstaid;

import android.content.Context;

import java.util.List;

import me.taltato.libs.firstaid.models.FirstAidProblem;

import ru.meltario.prefs.DBPrefs;

public class FADatabase
		extends DBPrefs {

	public FADatabase(final Context context) {
		// The database name works out to FADatabase_7, with version 1.
		super(context, FADatabase.class.getSimpleName() + "_" + 7, 1);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		createTable(FirstAidProblem.class);
	}

	public void saveFirstAidProblems(final List<FirstAidProblem> problems) {
		// Truncating before the bulk insert makes a save replace the old rows instead of adding
		// duplicates next to them.
		removeFirstAidProblems();
		insertBulk(problems);
	}

	public List<FirstAidProblem> loadFirstAidProblems() {
		return select(FirstAidProblem.class, "select * from class");
	}

	public boolean hasFirstAidProblems() {
		// This drives both the freshness check and the rethrow decision in FADataManager.
		return !FADatabase.this.isEmptyTable(FirstAidProblem.class);
	}

	public void removeFirstAidProblems() {
		truncateTable(FirstAidProblem.class);
	}

}
