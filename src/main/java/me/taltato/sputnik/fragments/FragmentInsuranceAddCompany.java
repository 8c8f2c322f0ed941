/*
 * Lets the user create a new insurance company record or edit an existing one, then stores it in
 * the app database. When a record is passed to the constructor, onFragmentCreate fills the form
 * from it and shows the save button; otherwise it builds a new record with a random uuid and the
 * current time and shows the add button. Both buttons lead to processForm, which validates the
 * fields, copies them into the record and writes it in a background action. The date field can't
 * be typed into; focusing it opens a picker that writes straight into the record.
 */
package me.taltato.sputnik.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import me.taltato.app.MedUtils;
import me.taltato.sputnik.R;
import me.taltato.sputnik.SputnikAction;
import me.taltato.sputnik.SputnikActivity;
import me.taltato.sputnik.SputnikDataManager;
import me.taltato.sputnik.SputnikDatabase;
import me.taltato.sputnik.SputnikFragment;
import me.taltato.sputnik.models.InsuranceCompany;

public class FragmentInsuranceAddCompany extends SputnikFragment {

    private EditText date;
    private EditText name;
    private EditText company;
    private EditText number;
    private EditText phone;
    private Button add;
    private Button save;
    private SputnikDatabase database;
    private InsuranceCompany insuranceCompany;

    public FragmentInsuranceAddCompany() {
        super(R.layout.fragment_insurance_add_company);
    }

    /**
     * Queues the record as the next argument, which onFragmentCreate reads back with
     * getNextArgument to enter edit mode.
     */
    public FragmentInsuranceAddCompany(InsuranceCompany insuranceCompany) {
        this();
        addNextArgument(insuranceCompany);
    }

    @Override
    public void onFragmentShown() {
        getHostActivity().getHeader().showMenuWithTitle("Моя страховка");
    }

    @Override
    public void onFragmentCreate() {
        super.onFragmentCreate();

        // With no key listener the field can't be typed into, so the date only changes through the
        // picker opened on focus.
        date.setKeyListener(null);
        date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) date();
            }
        });
        database = new SputnikDatabase(getHostActivity());
        insuranceCompany = (InsuranceCompany) getNextArgument();
        // A null argument means the no-argument constructor was used, so a fresh record is made;
        // its current time also seeds the picker the first time it opens.
        if (insuranceCompany == null) {
            add.setVisibility(View.VISIBLE);
            save.setVisibility(View.GONE);
            insuranceCompany = new InsuranceCompany();
            insuranceCompany.setUuid(UUID.randomUUID().toString());
            insuranceCompany.setDate(Calendar.getInstance().getTimeInMillis());
        } else {
            add.setVisibility(View.GONE);
            save.setVisibility(View.VISIBLE);
            name.setText(insuranceCompany.getName());
            company.setText(insuranceCompany.getCompany());
            phone.setText(insuranceCompany.getPhone());
            number.setText(insuranceCompany.getNumber());
            date.setText(MedUtils.formatDate(getHostActivity(), new Date(insuranceCompany.getDate())));
        }
    }

    private void add() {
        processForm();
    }

    private void save() {
        processForm();
    }

    private void processForm() {
        new SputnikAction<Void>(this) {
            @Override
            public boolean prepare() {
                // Using &= rather than && runs every checkRequired call even after one fails, so
                // all five fields are checked in one pass.
                boolean valid = true;
                valid &= checkRequired(name);
                valid &= checkRequired(company);
                valid &= checkRequired(number);
                valid &= checkRequired(phone);
                valid &= checkRequired(date);

                // The text is copied into the record even when validation fails; the date is not
                // copied here because onDateSet already stored it on the record.
                insuranceCompany.setName(getText(name));
                insuranceCompany.setCompany(getText(company));
                insuranceCompany.setNumber(getText(number));
                insuranceCompany.setPhone(getText(phone));
                return valid;
            }

            @Override
            public Void doAction(SputnikDataManager manager) throws Exception {
                database.addOrUpdateInsuranceCompany(insuranceCompany);
                return null;
            }

            @Override
            public void onResult() {
                getHostActivity().logEvent("Моя страховка - Добавил компанию");
                SputnikActivity hostActivity = getHostActivity();
                getHostActivity().back();
                // After the first company has been stored, open the companies list, unless back()
                // already returned to it
                if (database.loadInsuranceCompanies().size() == 1
                        && !(hostActivity.getCurrentScreenFragment() instanceof FragmentInsuranceListCompanies)) {
                    hostActivity.showInsuranceListCompanies();
                }
            }
        }.execute();
    }

    private void date() {
        // The picker opens on the stored date; Calendar months are zero-based and onDateSet writes
        // the value back with Calendar.MONTH, so January stays 0 both ways.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(insuranceCompany.getDate());
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(onDateSetListener, calendar
                        .get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );
        datePickerDialog.setThemeDark(false);
        datePickerDialog.vibrate(false);
        // Keeps the dialog open when the activity pauses.
        datePickerDialog.dismissOnPause(false);
        datePickerDialog.setAccentColor(getResources().getColor(R.color.blue));
        datePickerDialog.show(getHostActivity().getFragmentManager(),
                "Datepickerdialog");
    }

    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog
            .OnDateSetListener() {
        @Override
        public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
            // The calendar starts at the current moment and only year, month and day are replaced,
            // so the stored millis keep the time of day at which the date was picked.
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, month);
            c.set(Calendar.DAY_OF_MONTH, day);
            insuranceCompany.setDate(c.getTimeInMillis());
            date.setText(MedUtils.formatDate(getHostActivity(), new Date(insuranceCompany.getDate())));
        }
    };
}
