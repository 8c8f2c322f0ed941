/*
 * Walks one symptom's yes/no question tree: it loads the root question, appends the next question
 * for each answer, and when a branch ends in a diagnosis it shows a result card and searches
 * articles for each disease named. The questions list backs QuestionsAdapter directly,
 * resumeDiagnose is non-null exactly while a result is shown, and articlesLoading controls whether
 * the articles section appears. The symptom passed to the constructor is stored as an argument and
 * read back on every create. Questions and the diagnosis are saved and restored in that order,
 * while articles and their loading state are not saved.
 */
package me.taltato.libs.symptomschecker.fragments;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.taltato.app.MedFragment;
import me.taltato.app.adapters.ArticlesAdapter;
import me.taltato.app.adapters.ProgressItemAdapter;
import me.taltato.app.models.Article;
import me.taltato.libs.symptomschecker.R;
import me.taltato.libs.symptomschecker.SCAction;
import me.taltato.libs.symptomschecker.SCActivity;
import me.taltato.libs.symptomschecker.SCDataManager;
import me.taltato.libs.symptomschecker.models.Diagnosis;
import me.taltato.libs.symptomschecker.models.DiseaseLink;
import me.taltato.libs.symptomschecker.models.Question;
import me.taltato.libs.symptomschecker.models.Symptom;

import ru.meltario.BackgroundAction;
import ru.meltario.BaseFragment;
import ru.meltario.Utils;
import ru.meltario.adapters.BaseAdapter;
import ru.meltario.adapters.ConcatAdapter;
import ru.meltario.adapters.PaddingAdapter;
import ru.meltario.adapters.SimpleListAdapter;
import ru.meltario.adapters.SingleViewAdapter;
import ru.meltario.views.Spanalot;

public class FragmentSymptomsCheck extends MedFragment {
    private Symptom symptom;
    private List<Question> questions;
    private List<Article> articles;
    private ConcatAdapter rootAdapter;
    private Diagnosis resumeDiagnose;
    /**
     * Has three states: null hides the articles section, true means a search is running, and false
     * means it finished or was reset.
     */
    private Boolean articlesLoading;

    public FragmentSymptomsCheck() {
        setFragmentType(BaseFragment.Type.List);
        questions = new ArrayList<>();
        articles = new ArrayList<>();
        articlesLoading = null;
    }

    public FragmentSymptomsCheck(Symptom symptom) {
        this();
        addNextArgument(symptom);
    }

    @Override
    public void onFragmentCreate() {
        super.onFragmentCreate();
        // Read on every create, restore included, since onFragmentShown uses it for the header
        // title.
        symptom = (Symptom) getNextArgument();
        if(isRestoring()){
            // These reads must keep the same order as the writes in saveState.
            questions = (List<Question>) loadNextParam();
            resumeDiagnose = (Diagnosis) loadNextParam();
        }

        // The rows are, in order, a top padding, the answered and open questions, the result
        // card, then the articles on the diagnosed diseases.
        showList(rootAdapter = new ConcatAdapter(
                new PaddingAdapter(getHostActivity(), 20),
                new QuestionsAdapter(),
                new ResumeAdapter(),
                new ArticlesFinalAdapter()));
        // Anchors the rows to the bottom of the list, so appended questions and the result appear
        // at the visible bottom edge.
        getList().setStackFromBottom(true);

        // The tree is fetched only when no questions were restored.
        if(questions.size() == 0){
            loadQuestionTree();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void saveState() {
        super.saveState();
        saveNextParam(questions);
        saveNextParam(resumeDiagnose);
    }

    @Override
    public void onFragmentShown() {
        getHostActivity().getHeader().showBackWithTitle(symptom.getName());
    }

    private void loadArticles(){
        new SCAction<List<Article>>(this){
            // The diagnosis searched for; its articles are dropped if the answers changed since.
            private final Diagnosis diagnosis = resumeDiagnose;

            {
                // No progress UI is shown for the action, because the articles section reports
                // loading itself through articlesLoading.
                setProgressType(BackgroundAction.ProgressType.None);
            }

            @Override
            public boolean prepare() {
                // Setting true makes ArticlesFinalAdapter non-empty, so its header and progress
                // rows appear while the search runs.
                articlesLoading = true;
                notifyListViewDataSetChanged();
                return super.prepare();
            }

            @Override
            public List<Article> doAction(SCDataManager datamanager) throws Exception {
                // Runs only after showResume has set resumeDiagnose, so getDiseasesNames is called
                // on a non-null diagnosis. The list shown is filled on the UI thread, in onResult.
                List<Article> found = new ArrayList<>();
                for(String disease : diagnosis.getDiseasesNames()){
                    // Results are concatenated in the order of the disease names, so two names
                    // give two searches with their lists joined.
                    found.addAll(datamanager.searchArticles(disease));
                }
                return found;
            }

            @Override
            public void onResult(List<Article> result) {
                // Compares references: if the user changed an answer or reached another diagnosis
                // since the search started, this stale result is dropped and the state set by that
                // newer path is kept.
                if(diagnosis != resumeDiagnose){
                    return;
                }
                articles.clear();
                articles.addAll(result);
                articlesLoading = false;
                notifyListViewDataSetChanged();
            }
        }.execute();
    }

    private void loadQuestionTree(){
        new SCAction<Question>(this){
            @Override
            public boolean prepare() {
                return super.prepare();
            }

            @Override
            public Question doAction(SCDataManager datamanager) throws Exception {
                return datamanager.getQuestionsTree(symptom);
            }

            @Override
            public void onResult(Question result) {
                // Clears any shown result so the restarted tree has the root as its only,
                // unanswered question.
                resumeDiagnose = null;
                showList();
                questions.clear();
                questions.add(result);
                notifyListViewDataSetChanged();
            }
        }.execute();
    }

    class QuestionsAdapter extends BaseAdapter<Question, QuestionTag> {

        QuestionsAdapter() {
            // Passes the questions field itself; it is built after restore has reassigned that
            // field, and later code only mutates the list in place, so the adapter always sees the
            // current questions.
            super(FragmentSymptomsCheck.this.getHostActivity(), questions, R.layout.item_symptoms_question);
        }

        @Override
        public void fillView(QuestionTag holder, final Question data) {
            holder.questionText.setText(Utils.parseHtml(data.getQuestionText()));

            // An unanswered question shows the yes/no buttons; an answered one hides them and
            // shows the chosen answer.
            if(data.getAnswer() == null){
                holder.answer.setVisibility(View.GONE);
                holder.buttons.setVisibility(View.VISIBLE);
                holder.yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        yes(data);
                    }
                });
                holder.no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        no(data);
                    }
                });
            } else {
                holder.answer.setVisibility(View.VISIBLE);
                holder.buttons.setVisibility(View.GONE);
                // Any stored answer other than "yes" is displayed as no.
                holder.answerText.setText("yes".equals(data.getAnswer()) ? "Да" : "Нет");
            }
            // Captured at bind time and used as this question's index in questions when its answer
            // is changed.
            final int currentPosition = getCurrentPosition();
            holder.change.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    questions.get(currentPosition).setAnswer(null);
                    // Removing from the end keeps the lower indexes valid; with questions 0 to 3
                    // and a change on 1, answer 1 is cleared, then 3 and 2 are removed and
                    // cleared, leaving 0 answered and 1 open.
                    for(int i = questions.size() - 1; i > currentPosition; i--){
                        questions.remove(i).setAnswer(null);
                    }
                    // Hides the result card and empties the articles section; resetting
                    // resumeDiagnose also makes a pending article search discard its result.
                    resumeDiagnose = null;
                    articlesLoading = false;
                    articles.clear();
                    notifyListViewDataSetChanged();
                }
            });
        }

        private void yes(Question parent){
            parent.setAnswer("yes");
            // A null next question means the yes branch ends here with its diagnosis.
            if(parent.getYesNextQuestion() == null) {
                showResume(parent.getYesDiagnosis());
            }
            else {
                questions.add(parent.getYesNextQuestion());
            }
            notifyListViewDataSetChanged();
            // Scrolls to the end of the combined list so the newly added question or result card
            // comes into view.
            FragmentSymptomsCheck.this.getList().smoothScrollToPosition(rootAdapter.getCount());
        }

        private void no(Question parent){
            parent.setAnswer("no");
            // Mirrors yes: a null next question ends the no branch with the no diagnosis.
            if(parent.getNoNextQuestion() == null){
                showResume(parent.getNoDiagnosis());
            }
            else {
                questions.add(parent.getNoNextQuestion());
            }
            notifyListViewDataSetChanged();
            FragmentSymptomsCheck.this.getList().smoothScrollToPosition(rootAdapter.getCount());
        }

        private void showResume(Diagnosis diagnosis){
            resumeDiagnose = diagnosis;
            getHostActivity().logEvent("Пошел тест: " + symptom.getName());
            // Null keeps the articles section hidden until the search's prepare sets it to true.
            articlesLoading = null;
            loadArticles();
        }
    }

    static class QuestionTag {
        TextView questionText;
        View answer;
        TextView answerText;
        View change;
        View buttons;
        View yes;
        View no;
    }

    class ResumeAdapter extends SingleViewAdapter<ResumeTag> {

        ResumeAdapter() {
            super(getHostActivity(), R.layout.item_symptoms_resume);
        }

        @Override
        public int getCount() {
            // The result card is a row only while a diagnosis is set.
            return resumeDiagnose == null ? 0 : 1;
        }

        @Override
        public void fillView(ResumeTag holder) {
            final SCActivity scActivity = (SCActivity) getHostActivity();
            // With disease support, the text is built from a list of plain strings and DiseaseLink
            // items, and only links with an id become clickable; any other element type would fail
            // the cast.
            if(scActivity.isSupportDiseases()){
                Spanalot diagnosis = new Spanalot();
                for(final Object o : resumeDiagnose.getDiagnosisList()){
                    if(o instanceof String){
                        diagnosis.append((String) o);
                    } else {
                        final DiseaseLink disease = (DiseaseLink) o;
                        if(disease.getId() == null){
                            diagnosis.append(disease.getName());
                        } else {
                            diagnosis.append(disease.getName(), new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    scActivity.showDisease(disease.getId());
                                }
                            });
                        }
                    }
                }
                // LinkMovementMethod is needed for the ClickableSpans in the text to receive taps.
                holder.diagnosis.setMovementMethod(LinkMovementMethod.getInstance());
                holder.diagnosis.setText(diagnosis);
            } else {
                holder.diagnosis.setText(Utils.parseHtml(resumeDiagnose.getDiagnosis()));
            }
            // The recommendations panel is hidden when the diagnosis has no recommendation text.
            if(Utils.isEmptyString(resumeDiagnose.getRecommendations())){
                holder.recommendationsPanel.setVisibility(View.GONE);
            } else {
                holder.recommendationsPanel.setVisibility(View.VISIBLE);
                holder.recommendations.setText(Utils.parseHtml(resumeDiagnose.getRecommendations()));
            }

            if(((SCActivity) getHostActivity()).isSupportAskDoctor()){
                holder.askDoctor.setVisibility(View.VISIBLE);
                holder.askDoctor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((SCActivity) getHostActivity()).showAskDoctor();
                    }
                });
            } else {
                holder.askDoctor.setVisibility(View.GONE);
            }

            // The sign-up button needs both activity support and a speciality id on the diagnosis.
            if(((SCActivity) getHostActivity()).isSupportSignToDoctor() && resumeDiagnose.getSpecialityId() != null){
                holder.signToDoctor.setVisibility(View.VISIBLE);
                holder.signToDoctor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((SCActivity) getHostActivity()).signToDoctor(resumeDiagnose.getSpecialityId());
                    }
                });
            } else {
                holder.signToDoctor.setVisibility(View.GONE);
            }
        }
    }

    static class ResumeTag {
        TextView diagnosis;
        Button askDoctor;
        Button signToDoctor;
        TextView recommendations;
        View recommendationsPanel;
    }

    class ArticlesFinalAdapter extends ConcatAdapter{

        ArticlesFinalAdapter(){
            // Header row for the articles section, followed by the progress row and the article
            // rows.
            getAdapters().add(new SimpleListAdapter(getHostActivity(), Arrays.asList("Статьй по теме"), R.layout.item_group_separator));
            getAdapters().add(new ProgressItemAdapter(getHostActivity(), articles));
            getAdapters().add(new ArticlesAdapter(getHostActivity(), articles));
        }

        @Override
        public int getCount() {
            // With null the section is hidden, and with false and no articles it is also hidden;
            // otherwise the count is the sum of the three child adapters, so a finished search
            // with 3 articles shows at least the header and those 3 rows.
            if(articlesLoading == null){
                return 0;
            } else if(!articlesLoading && articles.isEmpty()){
                return 0;
            } else {
                return super.getCount();
            }
        }
    }

}
