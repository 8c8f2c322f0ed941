/*
 * Builds the about-project screen, which has a list of the portal's mobile apps, a list of website
 * services and a line of text with a clickable portal link. onFragmentCreate fills the two
 * instance lists first. It then builds an inner BaseAdapter subclass for each one, which reads
 * that same list field and fills the matching container. So each list must be complete before its
 * adapter is created. Taps on app rows, service rows and the link open a dialog through the host
 * activity and log an event.
 */
package me.taltato.app.fragments;

import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.taltato.app.MedFragment;
import me.taltato.app.R;
import me.taltato.app.models.MobileApp;
import me.taltato.app.models.SitePart;

import ru.meltario.Utils;
import ru.meltario.adapters.BaseAdapter;
import ru.meltario.views.Spanalot;

public class FragmentAboutProject extends MedFragment {
	/**
	 * Used in onFragmentCreate without being assigned here, so it must already hold the layout's
	 * text view by then.
	 */
	private TextView about;
	
	private LinearLayout appsList;
	private LinearLayout servicesList;

    private View feedbackForm;
	private View mail;
	private View rateApp;
    private List<MobileApp> mobileApps = new ArrayList<MobileApp>();
    private List<SitePart> services = new ArrayList<SitePart>();

	public FragmentAboutProject() {
		super(R.layout.fragment_about_project);
	}

	@Override
	public void onFragmentShown() {
		super.onFragmentShown();
		// Runs on every showing, so returning to this screen resets the shared header to a back
		// button with this title.
		getHostActivity().getHeader().showBackWithTitle("О проекте");
	}

	public void onFragmentCreate() {
		super.onFragmentCreate();

		mobileApps.add(MobileApp.METEO_DOCTOR);
		mobileApps.add(MobileApp.SPUTNIK);
        mobileApps.add(MobileApp.ASK_DOCTOR);
        mobileApps.add(MobileApp.FIRST_AID);


		// Dev machines also list three more apps.
		if(Utils.isDevMachine(getHostActivity())){
			mobileApps.add(MobileApp.LABS_ANALYSIS);
			mobileApps.add(MobileApp.MEDICAMENTS);
			mobileApps.add(MobileApp.DISEASES);
		}

		// On other machines, drops any entry whose package equals this app's own package name, so
		// the running app is not offered to itself. Removal goes through the iterator to avoid a
		// ConcurrentModificationException. For example, if package_name matches FIRST_AID, the
		// four entries become three.
		if(!Utils.isDevMachine(getHostActivity())){
			String packageName = getString(R.string.package_name);
			for(Iterator<MobileApp> ita = mobileApps.iterator();ita.hasNext();){
				MobileApp app = ita.next();
				if(app.getPackageName().equals(packageName)){
					ita.remove();
				}
			}
		}

		// The adapter reads mobileApps, so this has to come after the additions and removals
		// above.
		new MobileAppsAdapter().fillTo(appsList);

		// The utm_app_id string becomes the utm_source value in each service URL below.
		String utmAppId = getString(R.string.utm_app_id);
		services.add(new SitePart(
				R.drawable.icon_about_project_ask_doctor,
				"Вопрос врачу",
				"Проконсультируйтесь со специалистом по поводу своего самочувствия",
				"https://healthportal.example/zdorove/servisy/zadat-vopros-vrachu/?utm_source="+utmAppId+"&utm_medium=referral&utm_campaign=android"
		));

		services.add(new SitePart(
				R.drawable.icon_about_project_symptoms,
				"Проверка симптомов",
				"Проверьте свое самочувствиевсего за несколько минут",
				"https://healthportal.example/zdorove/servisy/proverka-simptomov/?utm_source="+utmAppId+"&utm_medium=referral&utm_campaign=android"
		));

		services.add(new SitePart(
				R.drawable.icon_about_project_analisys,
				"Расшифровка анализов",
				"Узнайте, соответствуют ли норме результаты Ваших клинико-лабораторных исследований и, если нет, то с чем это может быть связано",
				"https://healthportal.example/zdorove/servisy/rasshifrovka-analizov/?utm_source="+utmAppId+"&utm_medium=referral&utm_campaign=android"
		));

		services.add(new SitePart(
				R.drawable.icon_about_project_tests,
				"Тесты",
				"Просто отдохните, ответив на вопросы простых тестов",
				"https://healthportal.example/zdorove/servisy/testy/?utm_source="+utmAppId+"&utm_medium=referral&utm_campaign=android"
		));

		new SitePartsAdapter().fillTo(servicesList);

		// Without LinkMovementMethod the TextView does not deliver taps to the ClickableSpan.
		about.setMovementMethod(LinkMovementMethod.getInstance());
		about.setText(
				new Spanalot()
				.append("Портал ")
				.append("HealthPortal.example", new ClickableSpan() {
					@Override
					public void updateDrawState(TextPaint ds) {
						ds.setUnderlineText(true);
						ds.setColor(ds.linkColor);
						ds.setFakeBoldText(true);
						ds.setColor(getResources().getColor(R.color.blue));
					}

					@Override
					public void onClick(View view) {
						// Opens through the host's external-link dialog rather than directly, then
						// logs the event.
						getHostActivity().showOpenExternalLinkDialog("https://healthportal.example/");
						getHostActivity().logEvent("О проекте - Перешол на сайт");
					}
				})
				.append(" - все о медицине и здоровье")
		);
	}

    private void mail(){
        Utils.sendFeedbackIntent(getHostActivity(),"info@healthportal.example",null,null);
    }

    private void rateApp(){
        getHostActivity().showRateAppDialog();
    }

    private void feedbackForm(){
        getHostActivity().showFeedbackForm();
    }

	/**
	 * View holder for one item_mobile_app row.
	 */
	static class MobileAppTag{
		ImageView icon;
		TextView name;
		View click;
	}

	/**
	 * A non-static inner class so its constructor can reach getHostActivity() and the mobileApps
	 * field.
	 */
	class MobileAppsAdapter extends BaseAdapter<MobileApp,MobileAppTag> {

		MobileAppsAdapter(){
			super(getHostActivity(),mobileApps, R.layout.item_mobile_app);
		}

		@Override
		public void fillView(MobileAppTag t, final MobileApp data) {
			t.icon.setImageResource(data.getIcon());
			t.name.setText(data.getName());
			t.click.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Here getName() is a string resource id, so getString resolves it for the log
					// message.
					getHostActivity().showOpenOrInstallAppDialog(data);
					getHostActivity().logEvent("О проекте - Перешол в Google Play на приложение '"+getString(data.getName())+"'");
				}
			});
		}
	}

	/**
	 * View holder for one item_site_part row.
	 */
	static class SitePartTag{
		ImageView icon;
		TextView name;
		TextView description;
		View click;
	}

	/**
	 * A non-static inner class that reads the services field filled in onFragmentCreate.
	 */
	class SitePartsAdapter extends BaseAdapter<SitePart,SitePartTag> {

		SitePartsAdapter(){
			super(getHostActivity(),services, R.layout.item_site_part);
		}

		@Override
		public void fillView(SitePartTag t, final SitePart data) {
			t.icon.setImageResource(data.getIcon());
			t.name.setText(data.getName());
			t.description.setText(data.getDescription());
			t.click.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					getHostActivity().showOpenExternalLinkDialog(data.getSiteUrl());
					// Unlike MobileApp, SitePart's name is already a String and goes into the log
					// as is.
					getHostActivity().logEvent("О проекте - Перешол на сайт, по ссылке на '"+data.getName()+"'");
				}
			});
		}
	}
}
