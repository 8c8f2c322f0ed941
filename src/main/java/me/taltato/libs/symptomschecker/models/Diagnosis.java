package me.taltato.libs.symptomschecker.models;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import ru.meltario.Utils;

/**
 * The result at the end of a branch of a symptom's question tree. The diagnosis text is HTML in
 * which the diseases are set in bold; the server sends their ids in diseasesIds, in the same order.
 */
public class Diagnosis implements Serializable {
    private long dbId;
    private long symptomDbId;
    private String diagnosis;
    private String recommendations;
    private String specialityId;
    private List<String> diseasesIds = new ArrayList<>();
    private List<Object> diagnosisList = new ArrayList<>();

    public Diagnosis() {
    }

    /**
     * Splits the diagnosis text into plain-text pieces (String) and the diseases it names
     * (DiseaseLink, the k-th bold piece with the k-th id, or a null id when there are fewer ids).
     * Rebuilt from scratch on each call.
     */
    public void initDiseases() {
        diagnosisList = new ArrayList<>();
        final SpannableString text = new SpannableString(Utils.parseHtml(diagnosis == null ? "" : diagnosis));
        StyleSpan[] spans = text.getSpans(0, text.length(), StyleSpan.class);
        // getSpans gives no promised order, so the spans are sorted by start to walk the text from
        // left to right and pair the k-th bold piece with the k-th id.
        Arrays.sort(spans, new Comparator<StyleSpan>() {
            @Override
            public int compare(StyleSpan a, StyleSpan b) {
                // Span starts are offsets within the text, so they are never negative and this
                // subtraction cannot overflow.
                return text.getSpanStart(a) - text.getSpanStart(b);
            }
        });
        int position = 0;
        int disease = 0;
        for (StyleSpan span : spans) {
            // Spans that are not bold are skipped. So are bold spans starting inside a piece
            // already taken, so nested or overlapping bold text gives one link, not two.
            if ((span.getStyle() & Typeface.BOLD) == 0 || text.getSpanStart(span) < position) {
                continue;
            }
            if (text.getSpanStart(span) > position) {
                diagnosisList.add(text.subSequence(position, text.getSpanStart(span)).toString());
            }
            String name = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
            diagnosisList.add(new DiseaseLink(name, disease < diseasesIds.size() ? diseasesIds.get(disease) : null));
            // Counts only the pieces taken as links, so skipped spans do not shift the pairing
            // with diseasesIds.
            disease++;
            position = text.getSpanEnd(span);
        }
        // The text after the last bold piece. Text with one bold piece in the middle and ids ["7"]
        // gives three entries: the text before, DiseaseLink(piece, "7"), and the text after.
        if (position < text.length()) {
            diagnosisList.add(text.subSequence(position, text.length()).toString());
        }
    }

    /**
     * The text pieces and DiseaseLinks made by initDiseases, in reading order.
     */
    public List<Object> getDiagnosisList() {
        return diagnosisList;
    }

    /**
     * The names of the diseases the diagnosis names, for the article search.
     */
    public List<String> getDiseasesNames() {
        // Empty until initDiseases has run, since the names come from diagnosisList only.
        List<String> names = new ArrayList<>();
        for (Object o : diagnosisList) {
            if (o instanceof DiseaseLink) {
                names.add(((DiseaseLink) o).getName());
            }
        }
        return names;
    }

    public List<String> getDiseasesIds() {
        return diseasesIds;
    }

    public long getDbId() {
        return dbId;
    }

    public void setSymptomDbId(long symptomDbId) {
        this.symptomDbId = symptomDbId;
    }

    public String getDiagnosis() {
        return diagnosis;
    }

    public void setDiagnosis(String diagnosis) {
        this.diagnosis = diagnosis;
    }

    public String getRecommendations() {
        return recommendations;
    }

    public void setRecommendations(String recommendations) {
        this.recommendations = recommendations;
    }

    public String getSpecialityId() {
        return specialityId;
    }

    public void setSpecialityId(String specialityId) {
        this.specialityId = specialityId;
    }
}
