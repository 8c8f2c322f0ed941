/*
 * Local store built on DBPrefs for symptom groups, symptoms and question trees; SCDataManager also
 * keeps its update timestamps here. A tree is flattened to store it: questions and diagnoses are
 * inserted first, then their links are set as dbId columns and the rows are updated. Loading
 * reverses this by matching those ids. Question and diagnosis rows are keyed by the symptom's
 * local dbId, so a symptom must have been saved here and loaded back before its tree is stored.
 */
package me.taltato.libs.symptomschecker;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import me.taltato.libs.symptomschecker.models.Diagnosis;
import me.taltato.libs.symptomschecker.models.Question;
import me.taltato.libs.symptomschecker.models.Symptom;
import me.taltato.libs.symptomschecker.models.SymptomGroup;

import ru.meltario.Profiler;
import ru.meltario.prefs.DBPrefs;

public class SCDatabase extends DBPrefs {

    public SCDatabase(Context context) {
        // The store name is built as "SCDatabase_5".
        super(context, SCDatabase.class.getSimpleName() + "_" + 5, 1);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        createTable(Diagnosis.class);
        createTable(Question.class);
        createTable(Symptom.class);
        createTable(SymptomGroup.class);
        // These indexes cover the columns that the lookups and deletes filter on.
        createIndex(Diagnosis.class, "symptomDbId");
        createIndex(Question.class, "symptomDbId");
        createIndex(Symptom.class, "groupDbId");
    }

    /**
     * Replaces all groups and symptoms. Groups are inserted before the loop reads group.getDbId()
     * to set each symptom's groupDbId, and the symptoms are inserted last.
     */
    public void saveSymptoms(List<SymptomGroup> symptomGroups){
        removeSymptoms();
        insertBulk(symptomGroups);
        List<Symptom> symptoms = new ArrayList<>();
        for(SymptomGroup group : symptomGroups){
            for(Symptom symptom : group.getSymptoms()){
                symptom.setGroupDbId(group.getDbId());
            }
            symptoms.addAll(group.getSymptoms());
        }
        insertBulk(symptoms);
    }

    public List<SymptomGroup> loadSymptoms(){
        // Each symptom is attached to the group whose dbId equals its groupDbId, which takes a
        // full scan of the groups per symptom. Within a group, symptoms keep the order the query
        // returns.
        List<Symptom> symptoms = select(Symptom.class, "select * from class order by groupDbId");
        List<SymptomGroup> groups = select(SymptomGroup.class, "select * from class");
        for(Symptom symptom : symptoms){
            for(SymptomGroup group : groups){
                if(symptom.getGroupDbId() == group.getDbId()){
                    group.getSymptoms().add(symptom);
                }
            }
        }
        return groups;
    }

    public boolean hasSymptoms(){
        // Only the group table is checked, since saveSymptoms always writes groups.
        return !isEmptyTable(SymptomGroup.class);
    }

    public void removeSymptoms(){
        truncateTable(Symptom.class);
        truncateTable(SymptomGroup.class);
    }

    /**
     * Order matters: old rows are removed, and insertion gives the rows their dbIds. Only then can
     * saveLinksQuestions copy those ids into the link columns, and the update calls write those
     * columns, which the insert did not have.
     */
    public void saveQuestionTree(Symptom symptom, Question question){
        removeQuestion(symptom);
        List<Question> questions = new ArrayList<>();
        List<Diagnosis> diagnoses = new ArrayList<>();
        // The root flag is the only way loadQuestionsTree finds the starting question.
        question.setRoot(true);
        collectQuestions(question, questions, diagnoses);
        insertBulk(questions);
        insertBulk(diagnoses);
        saveLinksQuestions(symptom, question);
        updateBulk(questions);
        updateBulk(diagnoses);
    }

    /**
     * Walks the tree yes branch first and tags every question and diagnosis with the symptom's
     * dbId, which is the key for loading and deleting.
     */
    private void saveLinksQuestions(Symptom symptom, Question question){
        question.setSymptomDbId(symptom.getDbId());
        if(question.getYesDiagnosis() != null) {
            question.setYesDiagnosisDbId(question.getYesDiagnosis().getDbId());
            question.getYesDiagnosis().setSymptomDbId(symptom.getDbId());
        }
        if(question.getNoDiagnosis() != null) {
            question.setNoDiagnosisDbId(question.getNoDiagnosis().getDbId());
            question.getNoDiagnosis().setSymptomDbId(symptom.getDbId());
        }
        if(question.getYesNextQuestion() != null) {
            question.setYesNextQuestionDbId(question.getYesNextQuestion().getDbId());
            saveLinksQuestions(symptom, question.getYesNextQuestion());
        }
        if(question.getNoNextQuestion() != null) {
            question.setNoNextQuestionDbId(question.getNoNextQuestion().getDbId());
            saveLinksQuestions(symptom, question.getNoNextQuestion());
        }
    }

    /**
     * Pre-order walk: the question itself, then its yes subtree, its no subtree, and finally its
     * own two diagnoses.
     */
    private void collectQuestions(Question question, List<Question> questions, List<Diagnosis> diagnoses){
        questions.add(question);
        if(question.getYesNextQuestion() != null) {
            collectQuestions(question.getYesNextQuestion(), questions, diagnoses);
        }
        if(question.getNoNextQuestion() != null) {
            collectQuestions(question.getNoNextQuestion(), questions, diagnoses);
        }
        if(question.getYesDiagnosis() != null) {
            diagnoses.add(question.getYesDiagnosis());
        }
        if(question.getNoDiagnosis() != null) {
            diagnoses.add(question.getNoDiagnosis());
        }
    }

    public Question loadQuestionsTree(Symptom symptom){
        Profiler profiler = new Profiler();
        // Every question and diagnosis row for the symptom is loaded at once; the tree is built in
        // memory afterwards.
        List<Question> questions = select(Question.class, "select * from class where symptomDbId = ?", symptom.getDbId());
        List<Diagnosis> diagnoses = select(Diagnosis.class, "select * from class where symptomDbId = ?", symptom.getDbId());
        // The profiler points time the two queries and, separately, the tree rebuild.
        profiler.point();
        Question rootQuestion = null;
        for(Question question : questions){
            if(question.isRoot()){
                rootQuestion = question;
                break;
            }
        }
        buildQuestionsTree(rootQuestion, questions, diagnoses);
        profiler.point();
        profiler.print();
        return rootQuestion;
    }

    /**
     * Each call scans the full lists, so the rebuild grows with the square of the question count.
     * Example: if root.getYesNextQuestionDbId() is 12, the row with dbId 12 becomes the yes child
     * and is expanded in turn.
     */
    private void buildQuestionsTree(Question root, List<Question> questions, List<Diagnosis> diagnoses){
        for(Question question : questions){
            if(root.getYesNextQuestionDbId() == question.getDbId()){
                root.setYesNextQuestion(question);
                buildQuestionsTree(question, questions, diagnoses);
            }
            if(root.getNoNextQuestionDbId() == question.getDbId()){
                root.setNoNextQuestion(question);
                buildQuestionsTree(question, questions, diagnoses);
            }
        }
        for(Diagnosis diagnosis : diagnoses){
            // initDiseases runs on every diagnosis each time any question is visited, not only on
            // the matching ones.
            diagnosis.initDiseases();
            if(root.getYesDiagnosisDbId() == diagnosis.getDbId()){
                root.setYesDiagnosis(diagnosis);
            }
            if(root.getNoDiagnosisDbId() == diagnosis.getDbId()){
                root.setNoDiagnosis(diagnosis);
            }
        }
    }

    public boolean hasQuestionsTreeFor(Symptom symptom){
        // A tree counts as present if at least one question row is tagged with the symptom's dbId.
        return count(Question.class, "symptomDbId = ?", symptom.getDbId()) != 0;
    }

    /**
     * Both deletes depend on the symptomDbId tags that saveLinksQuestions wrote.
     */
    public void removeQuestion(Symptom symptom) {
        delete(Question.class, "symptomDbId = ?", symptom.getDbId());
        delete(Diagnosis.class, "symptomDbId = ?", symptom.getDbId());
    }
}
