/*
 * Asks whether to open or install one MobileApp. The constructor stores the app, an optional info
 * message and launch params as fragment arguments, and onFragmentCreate reads them back in the
 * same order. It then picks the prompt text by whether the package is installed. yes() repeats
 * that check and either starts the app with the params or sends the market intent, and both
 * buttons end with back().
 */
package me.taltato.app.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import me.taltato.app.MedFragment;
import me.taltato.app.R;
import me.taltato.app.models.MobileApp;

import ru.meltario.Utils;

public class FragmentOpenOrInstallApp extends MedFragment {
    private TextView messageInfo;
    private TextView messageAction;
    private Button yes;
    private Button no;
    private String messageInfoString;
    private HashMap<String, String> params;
    private MobileApp mobileApp;

    public FragmentOpenOrInstallApp() {
        super(R.layout.fragment_open_or_install_app);
    }

    public FragmentOpenOrInstallApp(MobileApp mobileApp) {
        // Passes a null info message, so the info view keeps the visibility the layout gives it,
        // and an empty params map.
        this(mobileApp, null, new HashMap<String, String>());
    }

    public FragmentOpenOrInstallApp(MobileApp mobileApp,
                                    String messageInfoString,
                                    Map<String, String> params) {
        this();

        /* Сохраняем аргументы */
        addNextArgument(mobileApp);
        addNextArgument(messageInfoString);
        addNextArgument(params);
    }

    @Override
    public void onFragmentCreate() {
        super.onFragmentCreate();

        /* Извлекаем аргументы */
        mobileApp = (MobileApp) getNextArgument();
        messageInfoString = (String) getNextArgument();
        params = (HashMap<String, String>) getNextArgument();

        /* Заполняем */
        if (Utils.isAppInstalled(getHostActivity(), mobileApp.getPackageName())) {
            messageAction.setText("Открыть приложение?");
        } else {
            messageAction.setText("Скачать приложение?");
        }

        if (messageInfoString != null) {
            messageInfo.setVisibility(View.VISIBLE);
            messageInfo.setText(messageInfoString);
        }
    }

    private void yes() {
        // Checked again at click time, so an install or removal after the popup appeared still
        // picks the right branch.
        if (Utils.isAppInstalled(getHostActivity(), mobileApp.getPackageName())) {
            Utils.startApp(getHostActivity(), mobileApp.getPackageName(), params);
            getHostActivity().logEvent("Перешол в приложение '" + getString(mobileApp.getName()) + "'");
        } else {
            getHostActivity().logEvent("Перешол в Google Play на страницу приложение '"
                    + getString(mobileApp.getName()) + "'");
            Utils.sendAppInMarketIntent(getHostActivity(), mobileApp.getPackageName());
        }

        getHostActivity().back();
    }

    private void no() {
        getHostActivity().back();
    }

    @Override
    public void onFragmentShown() {

    }
}
