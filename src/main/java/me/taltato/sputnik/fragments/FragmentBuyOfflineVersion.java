/*
 * Screen for buying the offline version. On creation it hides the update button and calls refresh,
 * which shows an activated label and disables the buy button when the host reports the offline
 * version, and otherwise enables it. buy hands the purchase to the host activity and logs the
 * event, and support opens a feedback email.
 */
package me.taltato.sputnik.fragments;

import android.view.View;
import android.widget.Button;

import me.taltato.sputnik.R;
import me.taltato.sputnik.SputnikDatabase;
import me.taltato.sputnik.SputnikFragment;
import me.taltato.sputnik.models.CacheInfo;

import ru.meltario.Utils;

public class FragmentBuyOfflineVersion extends SputnikFragment {

    private Button buy, update;
    private View support;

    public FragmentBuyOfflineVersion() {
        super(R.layout.fragment_buy_offline_version);
    }

    @Override
    public void onFragmentShown() {
        getHostActivity().getHeader().showMenuWithTitle("Offline версия");
    }

    @Override
    public void onFragmentCreate() {
        super.onFragmentCreate();
        update.setVisibility(View.GONE);
        refresh();
    }

    public void refresh() {
        if (getHostActivity().isOfflineVersion()) {
            buy.setText("Оффлайн версия активирована");
            buy.setEnabled(false);
        } else {
            buy.setText("Купить оффлайн версию");
            buy.setEnabled(true);
        }
    }

    private void buy() {
        getHostActivity().buyOfflineVersion();
        getHostActivity().logEvent("Оффлайн версия - Начал покупку оффлайн версии");
    }

    private void support() {
        Utils.sendFeedbackIntent(getHostActivity(), "info@company.example", "Спутник в дорогу (Андроид)", "");
    }

    /**
     * The five sections set here all become "0", and saveCacheInfo's truncate-then-insert makes
     * this the only stored cache row.
     */
    private void update() {
        CacheInfo info = new CacheInfo();
        info.setCounties("0");
        info.setQuestions("0");
        info.setFirstAid("0");
        info.setSymptoms("0");
        info.setMedicaments("0");
        new SputnikDatabase(getHostActivity()).saveCacheInfo(info);
        Utils.showText(getHostActivity(), "Обновление базы данных ...");
    }
}
