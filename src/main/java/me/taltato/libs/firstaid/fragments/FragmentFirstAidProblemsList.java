/*
 * Shows the first-aid problems as a tappable list. The adapter is built over the fragment's own
 * problems list. loadProblems refills that list in place from a background FAAction and then
 * notifies the list view. Tapping a row hands the problem to the host activity if it implements
 * FAActivity.
 */
package me.taltato.libs.firstaid.fragments;

import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.taltato.app.MedFragment;
import me.taltato.libs.firstaid.FAAction;
import me.taltato.libs.firstaid.FAActivity;
import me.taltato.libs.firstaid.FADataManager;
import me.taltato.libs.firstaid.R;
import me.taltato.libs.firstaid.models.FirstAidProblem;

import ru.meltario.BackgroundAction;
import ru.meltario.BaseFragment;
import ru.meltario.adapters.BaseAdapter;

public class FragmentFirstAidProblemsList
		extends MedFragment {

	private List<FirstAidProblem> problems;

	public FragmentFirstAidProblemsList() {
		super();
		setFragmentType(BaseFragment.Type.List);
		// The field is only cleared and refilled, never reassigned, so the list given to the
		// adapter stays the one that onResult updates.
		problems = new ArrayList<FirstAidProblem>();
	}

	@Override
	public void onFragmentShown() {
		getHostActivity().getHeader().showMenuWithTitle("Первая помощь");
	}

	@Override
	public void onFragmentCreate() {
		super.onFragmentCreate();
		// The adapter is attached while the list is still empty, and rows appear later when
		// onResult fills it.
		showList(new AdapterFirstAidProblems());
		loadProblems();
	}

	private void loadProblems() {
		new FAAction<List<FirstAidProblem>>(this) {

			@Override
			public boolean prepare() {
				// When the cached data is fresh, doAction only reads the local database, so the
				// progress indicator is turned off before running.
				if (!getClient().needUpdateProblems()) {
					setProgressType(BackgroundAction.ProgressType.None);
				}
				return super.prepare();
			}

			@Override
			public List<FirstAidProblem> doAction(final FADataManager client) throws Exception {
				// This goes through FADataManager's override, so it may download, save and
				// predownload images before it reads the database.
				return client.listFirstAidProblems();
			}

			@Override
			public void onResult(final List<FirstAidProblem> result) {
				// Clearing and then adding replaces the contents in place, and the notify call
				// afterwards makes the list view redraw from them.
				problems.clear();
				problems.addAll(result);
				notifyListViewDataSetChanged();
			}
		}.execute();
	}

	@Override
	public void onListItemClick(final int position, final Object element) throws Exception {
		if (element instanceof FirstAidProblem) {
			FirstAidProblem problem = (FirstAidProblem) element;
			// If the host activity does not implement FAActivity, the tap is ignored.
			if (getHostActivity() instanceof FAActivity) {
				((FAActivity) getHostActivity()).showFirstAidInfo(problem);
			}
		}
	}

	class AdapterFirstAidProblems
			extends BaseAdapter<FirstAidProblem, FirstAidProblemTag> {

		public AdapterFirstAidProblems() {
			super(getHostActivity(),
					problems,
					R.layout.item_first_aid_problem);
		}

		@Override
		public void fillView(final FirstAidProblemTag tag, final FirstAidProblem element) {
			tag.name.setText(element.getName());
			getHostActivity().getImageDownloader().loadImage(element.getPic(), tag.image);
		}

	}

	static class FirstAidProblemTag {

		TextView name;
		ImageView image;

	}

}
