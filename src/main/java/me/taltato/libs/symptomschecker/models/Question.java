/*
 * Holds one node of a symptom's question tree in two linked forms: dbId fields for the stored rows
 * and object fields for walking the tree in memory. The setters of each form leave the other form
 * alone, so code that loads or saves a question must fill both. The answer field records the
 * branch the user took.
 */
package me.taltato.libs.symptomschecker.models;

import java.io.Serializable;

/**
 * A yes/no question of a symptom's tree. Each answer leads to a next question or, when there is
 * none, to its diagnosis. The database keeps the links as the dbIds of the linked rows (0 for
 * none); the linked objects themselves live in memory only.
 */
public class Question implements Serializable {
    private long dbId;
    private long symptomDbId;
    /**
     * Boxed, so it can be null; there is a setter but no getter for it.
     */
    private Integer position;
    private String questionText;
    private boolean root;
    private String answer;
    private long yesDiagnosisDbId;
    private long noDiagnosisDbId;
    private long yesNextQuestionDbId;
    private long noNextQuestionDbId;
    /**
     * Object links. Java serialization of a question follows them, so it carries the whole subtree
     * of questions and diagnoses reachable from it.
     */
    private Diagnosis yesDiagnosis;
    private Diagnosis noDiagnosis;
    private Question yesNextQuestion;
    private Question noNextQuestion;

    public Question() {
    }

    public long getDbId() {
        return dbId;
    }

    public void setSymptomDbId(long symptomDbId) {
        this.symptomDbId = symptomDbId;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public String getQuestionText() {
        return questionText;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    /**
     * Plain flag with no tie to the links; nothing here checks that only one question of a tree
     * has it set.
     */
    public boolean isRoot() {
        return root;
    }

    public void setRoot(boolean root) {
        this.root = root;
    }

    /**
     * "yes", "no", or null while unanswered.
     */
    public String getAnswer() {
        return answer;
    }

    /**
     * Stores any string as given; nothing here checks it against "yes" or "no".
     */
    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public long getYesDiagnosisDbId() {
        return yesDiagnosisDbId;
    }

    public void setYesDiagnosisDbId(long yesDiagnosisDbId) {
        this.yesDiagnosisDbId = yesDiagnosisDbId;
    }

    public long getNoDiagnosisDbId() {
        return noDiagnosisDbId;
    }

    public void setNoDiagnosisDbId(long noDiagnosisDbId) {
        this.noDiagnosisDbId = noDiagnosisDbId;
    }

    public long getYesNextQuestionDbId() {
        return yesNextQuestionDbId;
    }

    public void setYesNextQuestionDbId(long yesNextQuestionDbId) {
        this.yesNextQuestionDbId = yesNextQuestionDbId;
    }

    public long getNoNextQuestionDbId() {
        return noNextQuestionDbId;
    }

    public void setNoNextQuestionDbId(long noNextQuestionDbId) {
        this.noNextQuestionDbId = noNextQuestionDbId;
    }

    public Diagnosis getYesDiagnosis() {
        return yesDiagnosis;
    }

    public void setYesDiagnosis(Diagnosis yesDiagnosis) {
        this.yesDiagnosis = yesDiagnosis;
    }

    public Diagnosis getNoDiagnosis() {
        return noDiagnosis;
    }

    public void setNoDiagnosis(Diagnosis noDiagnosis) {
        this.noDiagnosis = noDiagnosis;
    }

    /**
     * Returns null until set, even when yesNextQuestionDbId is nonzero. For a row loaded with
     * yesNextQuestionDbId 12, this stays null until setYesNextQuestion is called.
     */
    public Question getYesNextQuestion() {
        return yesNextQuestion;
    }

    public void setYesNextQuestion(Question yesNextQuestion) {
        this.yesNextQuestion = yesNextQuestion;
    }

    public Question getNoNextQuestion() {
        return noNextQuestion;
    }

    public void setNoNextQuestion(Question noNextQuestion) {
        this.noNextQuestion = noNextQuestion;
    }
}
