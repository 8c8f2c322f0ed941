/*
 * Reformats the text of an EditText through Utils.formatPhone with the given format after each
 * edit, then puts the cursor at the end. The cancelNext flag breaks the loop caused by writing the
 * formatted text back.
 */
package ru.meltario.views;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import ru.meltario.Utils;

public class PhoneTextWatcher implements TextWatcher {
    private String format;
    private EditText editText;
    private boolean cancelNext = false;

    public PhoneTextWatcher(EditText editText, String format) {
        this.editText = editText;
        this.format = format;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Skip the change caused by our own setText below
        if (cancelNext) {
            cancelNext = false;
            return;
        }
        // setText re-enters this watcher, so the flag is raised first and that nested pass clears
        // it instead of formatting again.
        cancelNext = true;
        editText.setText(Utils.formatPhone(editable.toString(), format));
        editText.requestFocus();
        // Setting new text resets the cursor, so it is put after the last character.
        editText.setSelection(editText.getText().length());
    }
}
