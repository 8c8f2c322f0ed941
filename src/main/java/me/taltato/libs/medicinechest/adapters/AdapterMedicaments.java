/*
 * Shows medicament names in list rows. When a search query is set and not empty, it colours the
 * first case-insensitive match of that query inside each name with the blue colour resource.
 */
package me.taltato.libs.medicinechest.adapters;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import java.util.List;

import me.taltato.libs.medicinechest.R;
import me.taltato.libs.medicinechest.models.Medicament;

import ru.meltario.BaseActivity;
import ru.meltario.Utils;
import ru.meltario.adapters.BaseAdapter;

public class AdapterMedicaments extends BaseAdapter<Medicament, MedicamentTag> {
    private String query = null;

    public AdapterMedicaments(BaseActivity context, List<Medicament> items) {
        super(context, items, R.layout.item_medicament);
    }

    public void setQuery(String query) {
        this.query = query;
    }

    @Override
    public void fillView(MedicamentTag holder, Medicament data) {
        holder.name.setText(Utils.parseHtml(data.getName()));
        // A null query leaves the plain HTML-parsed name set above. An empty query, like the
        // initial "" search on the add screen, also skips highlighting.
        if (query != null) {
            String body = Utils.parseHtml(data.getName()).toString();
            if (query.length() > 0) {
                // The match is searched in the parsed plain text, so HTML tags don't shift
                // offsets. For example, name "Aspirin" with query "pir" gives startPos 2, and
                // characters 2 to 4 are coloured.
                int startPos = body.toLowerCase().indexOf(query.toLowerCase());
                Spannable spanText = new SpannableString(Utils.parseHtml(data.getName()));

                if (startPos != -1) {
                    ForegroundColorSpan fcs = new ForegroundColorSpan(getActivity().getResources().getColor(R.color.blue));
                    spanText.setSpan(fcs, startPos, startPos + query.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.name.setText(spanText);
            }
        }
    }
}
