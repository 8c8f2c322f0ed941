/*
 * Shows a yes/no dialog with a title, a message and optional button labels, then reports the
 * choice to a target fragment along with its request code. The constructors queue four arguments
 * with addNextArgument, and onFragmentCreate reads them back in the same order, so the two
 * sequences must stay aligned. Each button first calls back() on the host activity and then calls
 * the matching Confirmable method on the target.
 */
package ru.meltario.fragments;

import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ru.meltario.BaseFragment;
import ru.meltario.baseapp.R;

public class FragmentConfirmation extends BaseFragment {

    private TextView title;
    private TextView message;
    private Button yes;
    private Button no;
    private String titleText;
    private String messageText;
    private String labelYes;
    private String labelNo;

    public FragmentConfirmation() {
        super(R.layout.fragment_confirmation);
    }

    /**
     * Passes null labels, so both buttons keep the text from the layout.
     */
    public FragmentConfirmation(Fragment receiver, int requestCode, String title, String message) {
        this(receiver, requestCode, title, message, null, null);
        setTargetFragment(receiver, requestCode);
    }

    public FragmentConfirmation(Fragment receiver, int requestCode, String title, String message, String labelYes, String labelNo) {
        this();
        addNextArgument(title);
        addNextArgument(message);
        addNextArgument(labelYes);
        addNextArgument(labelNo);
        setTargetFragment(receiver, requestCode);
    }

    @Override
    public void onFragmentCreate() {
        super.onFragmentCreate();

        // Reads in the order the six-argument constructor added them: title, message, yes label,
        // no label.
        titleText = (String) getNextArgument();
        messageText = (String) getNextArgument();
        labelYes = (String) getNextArgument();
        labelNo = (String) getNextArgument();

        if (labelYes != null)
            yes.setText(labelYes);
        if (labelNo != null)
            no.setText(labelNo);

        title.setText(titleText);
        message.setText(messageText);
    }

    public void yes() {
        // The target must implement Confirmable. Any other type fails the cast, and a null target
        // fails on the method call.
        getHostActivity().back();
        ((Confirmable) getTargetFragment()).onYesClicked(getTargetRequestCode());
    }

    public void no() {
        getHostActivity().back();
        ((Confirmable) getTargetFragment()).onNoClicked(getTargetRequestCode());
    }

    public interface Confirmable {
        void onYesClicked(int requestCode);

        void onNoClicked(int requestCode);
    }
}
