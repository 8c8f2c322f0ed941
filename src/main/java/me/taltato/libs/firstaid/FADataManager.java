/*
 * Caches the server's first-aid problems in a local database and serves reads from it. The
 * listFirstAidProblems override always runs updateProblemsIfNeed first. That method fetches
 * through the superclass when the table is empty or the stored timestamp is over a week old. It
 * saves the rows, predownloads the pictures and embedded HTML images if the context is a
 * BaseActivity, and records the time, then the stored rows are read back.
 */
package me.taltato.libs.firstaid;

import android.content.Context;

import java.util.List;

import me.taltato.libs.firstaid.models.FirstAidProblem;
import me.taltato.libs.html.adapters.HtmlAdapter;

import ru.meltario.BaseActivity;
import ru.meltario.Log;

public class FADataManager
		extends FAClient {

	private FADatabase database;

	public FADataManager(final Context context) {
		super(context);
		this.database = new FADatabase(context);
	}

	public boolean needUpdateProblems() {
		if (!database.hasFirstAidProblems()) {
			return true;
		}
		Long lastUpdateTime = database.getLong("problems_last_update_time");
		if (lastUpdateTime == null) {
			return true;
		} else {
			// 1000 * 60 * 60 * 24 * 7 = 604,800,000 ms, which is seven days and still fits in an
			// int.
			return lastUpdateTime < System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 7;
		}
	}

	public void updateProblemsIfNeed() throws Exception {
		if (needUpdateProblems()) {
			try {
				// The call must go to super, because the overridden method would call back into
				// updateProblemsIfNeed and recurse with no timestamp yet saved.
				List<FirstAidProblem> problems = super.listFirstAidProblems();
				database.saveFirstAidProblems(problems);
				if (getContext() instanceof BaseActivity) {
					BaseActivity context = (BaseActivity) getContext();
					for (FirstAidProblem problem : problems) {
						context.getImageDownloader().downloadFileNow(problem.getPic());
						for (Object tag : problem.parseHtmls()) {
							if (tag instanceof HtmlAdapter.HtmlImage) {
								HtmlAdapter.HtmlImage image = (HtmlAdapter.HtmlImage) tag;
								context.getImageDownloader().downloadFileNow(image.getLink());
							}
						}
					}
				}
				// The timestamp is written only after saving and all image downloads succeed, so
				// any failure keeps the old time and the next call retries.
				database.setLong("problems_last_update_time", System.currentTimeMillis());
			} catch (Exception exception) {
				// если мы не смогли подключиться к серверу,
				// и уже есть данные,
				// то просто пишем их в лог и работаем дальше
				if (!database.hasFirstAidProblems()) {
					// With nothing stored, the error is rethrown, since falling through would hand
					// the caller an empty list.
					throw exception;
				} else {
					Log.e(exception);
				}
			}
		}
	}

	@Override
	public List<FirstAidProblem> listFirstAidProblems() throws Exception {
		updateProblemsIfNeed();
		return database.loadFirstAidProblems();
	}

}
