/*
 * Shows a message and, on confirm, leaves this screen and opens the system screen for turning
 * location sources on. The message is queued as the only argument by the one-argument constructor
 * and read back in onFragmentCreate. It is set on the message view before the user can confirm.
 */
package ru.meltario.fragments;

import android.content.Intent;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import ru.meltario.BaseFragment;
import ru.meltario.baseapp.R;

public class FragmentEnableLocation extends BaseFragment {

    private TextView message;
    private Button confirm;
    private String messageText;

    public FragmentEnableLocation() {
        setContentLayout(R.layout.fragment_enable_location);
    }

    public FragmentEnableLocation(String message) {
        setContentLayout(R.layout.fragment_enable_location);
        addNextArgument(message);
    }

    @Override
    public void onFragmentCreate() {
        super.onFragmentCreate();

        messageText = (String) getNextArgument();
        message.setText(messageText);
    }

    public void confirm() {
        getHostActivity().back();
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        getHostActivity().startActivity(intent);

    }
}
