/*
 * Shows one first-aid problem as a single list built by chaining small adapters. First comes a
 * header with the name and picture, then an ask-a-doctor button, then titled HTML sections for
 * causes, instructions and warnings. The problem is passed in with addNextArgument by the
 * constructor and read back with getNextArgument in onFragmentCreate. Images that are already on
 * disk are put into the memory cache before the adapters are built.
 */
package me.taltato.libs.firstaid.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.taltato.app.MedFragment;
import me.taltato.libs.firstaid.R;
import me.taltato.libs.firstaid.models.FirstAidProblem;
import me.taltato.libs.html.adapters.HtmlAdapter;

import ru.meltario.BaseFragment;
import ru.meltario.adapters.BaseAdapter;
import ru.meltario.adapters.ConcatAdapter;
import ru.meltario.adapters.SingleViewAdapter;
import ru.meltario.downloader.ImageDownloader;

public class FragmentFirstAidProblemInfo
		extends MedFragment {

	public FragmentFirstAidProblemInfo() {
		super();
		setFragmentType(BaseFragment.Type.List);
	}

	public FragmentFirstAidProblemInfo(final FirstAidProblem problem) {
		this();
		addNextArgument(problem);
	}

	@Override
	public void onFragmentShown() {
		super.onFragmentShown();
		getHostActivity().getHeader().showBackWithTitle("Первая помощь");
	}

	@Override
	public void onFragmentCreate() {
		super.onFragmentCreate();
		// Removing the divider keeps separator lines from appearing between the chained section
		// rows.
		getList().setDivider(null);
		FirstAidProblem problem = (FirstAidProblem) getNextArgument();
		showProblem(problem);
	}

	private void showProblem(final FirstAidProblem problem) {
		List<Object> objects = new ArrayList<Object>();
		objects.addAll(problem.getCausesObjects());
		objects.addAll(problem.getInstructionsObjects());
		objects.addAll(problem.getWarningsObjects());
		// Only images whose files have already been downloaded are loaded into the memory cache.
		// Images without a stored file are skipped here.
		for (Object object : objects) {
			if (object instanceof HtmlAdapter.HtmlImage) {
				HtmlAdapter.HtmlImage image = (HtmlAdapter.HtmlImage) object;
				if (getHostActivity().getImageDownloader().hasFileFor(image.getLink())) {
					getHostActivity().getImageDownloader().memCacheImage(image.getLink(), new ImageDownloader.Configs());
				}
			}
		}
		// Each section title is its own one-row MainHeaderAdapter, placed just before the
		// HtmlAdapter it labels. The HtmlAdapters get the same object lists that were scanned
		// above.
		showList(new ConcatAdapter(new HeaderAdapter(problem),
				new AskDoctorAdapter(),
				new MainHeaderAdapter("Признаки и симптомы"),
				new HtmlAdapter(getHostActivity(), problem.getCausesObjects()),
				new MainHeaderAdapter("Оказание первой помощи"),
				new HtmlAdapter(getHostActivity(), problem.getInstructionsObjects()),
				new MainHeaderAdapter("Внимание!"),
				new HtmlAdapter(getHostActivity(), problem.getWarningsObjects())));
	}

	/**
	 * Wraps the single problem in a one-element list so the generic BaseAdapter renders exactly
	 * one header row with the name and picture.
	 */
	class HeaderAdapter
			extends BaseAdapter<FirstAidProblem, HeaderTag> {

		public HeaderAdapter(final FirstAidProblem problem) {
			super(getHostActivity(),
					Arrays.asList(problem),
					R.layout.item_first_aid_problem_header);
		}

		@Override
		public void fillView(final HeaderTag tag, final FirstAidProblem element) {
			tag.name.setText(element.getName());
			// The picture is fetched through the host's image downloader into the header's
			// ImageView.
			getHostActivity().getImageDownloader().loadImage(element.getPic(), tag.image);
		}

	}

	static class HeaderTag {

		TextView name;
		ImageView image;

	}

	/**
	 * One-row adapter for the ask-doctor button. The click listener is attached each time the row
	 * is filled, and it opens the host activity's ask-doctor app.
	 */
	class AskDoctorAdapter
			extends SingleViewAdapter<AskDoctorTag> {

		public AskDoctorAdapter() {
			super(getHostActivity(), R.layout.item_ask_doctor);
		}

		@Override
		public void fillView(final AskDoctorTag tag) {
			super.fillView(tag);
			tag.askDoctor.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					getHostActivity().openAskDoctorApp();
				}
			});
		}

	}

	static class AskDoctorTag {

		Button askDoctor;

	}

	/**
	 * Shows one fixed section title as a one-row list, reusing BaseAdapter with a single-element
	 * list of the label.
	 */
	class MainHeaderAdapter
			extends BaseAdapter<String, MainHeaderTag> {

		public MainHeaderAdapter(final String label) {
			super(getHostActivity(),
					Arrays.asList(label),
					R.layout.item_first_aid_element_main_header);
		}

		@Override
		public void fillView(final MainHeaderTag tag, final String element) {
			tag.text.setText(element);
		}

	}

	static class MainHeaderTag {

		TextView text;

	}

}
