/*
 * Explains why permissions are needed and, on confirm, leaves the screen and asks the system for
 * them. When a target fragment is set, the request goes through it so the results reach that
 * fragment; otherwise it goes through the host activity.
 */
package ru.meltario.fragments;

import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import ru.meltario.BaseFragment;
import ru.meltario.baseapp.R;

public class FragmentRequestPermissions extends BaseFragment {

    private TextView message;
    private Button confirm;
    private String messageText;
    private String[] permissions;
    private int requestCode;

    public FragmentRequestPermissions() {
        setContentLayout(R.layout.fragment_request_permissions);
    }

    public FragmentRequestPermissions(BaseFragment receiver, String message, String[] permissions, int requestCode) {
        setContentLayout(R.layout.fragment_request_permissions);
        // The target's request code is 0. The code the caller chose travels as the third argument
        // and is the one used in the permission request.
        setTargetFragment(receiver, 0);
        addNextArgument(message);
        addNextArgument(permissions);
        addNextArgument(requestCode);
    }

    @Override
    public void onFragmentCreate() {
        super.onFragmentCreate();

        messageText = (String) getNextArgument();
        permissions = (String[]) getNextArgument();
        requestCode = (int) getNextArgument();

        message.setText(messageText);
    }

    public void confirm() {
        getHostActivity().back();

        if (getTargetFragment() != null) {
            getTargetFragment().requestPermissions(permissions, requestCode);

        } else {
            ActivityCompat.requestPermissions(getHostActivity(), permissions, requestCode);
        }
    }
}
