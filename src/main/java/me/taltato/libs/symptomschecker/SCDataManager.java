/*
 * Caching layer over SCClient: the symptom list and each symptom's question tree are stored in
 * SCDatabase and fetched from the server only when they are missing or more than a week old. The
 * overridden listSymptoms and getQuestionsTree always return what is in the database after an
 * update attempt. So when a refresh fails but cached data exists, callers get the stale data, and
 * an exception comes only when nothing is cached.
 */
package me.taltato.libs.symptomschecker;

import android.content.Context;

import java.util.List;

import me.taltato.libs.symptomschecker.models.Question;
import me.taltato.libs.symptomschecker.models.Symptom;
import me.taltato.libs.symptomschecker.models.SymptomGroup;

import ru.meltario.Log;

public class SCDataManager extends SCClient {
    private SCDatabase database;

    public SCDataManager(Context context) {
        super(context);
        database = new SCDatabase(context);
    }

    public boolean needUpdateProblems() {
        if(!database.hasSymptoms()){
            return true;
        }
        Long lastUpdateTime = database.getLong("symptoms_checker_last_update_time");
        // 1000*60*60*24*7 = 604,800,000 ms, one week; a missing timestamp also forces an update.
        return lastUpdateTime == null || (lastUpdateTime < System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 7);
    }

    public void updateProblemsIfNeed() throws Exception {
        if(needUpdateProblems()){
            try {
                // super.listSymptoms goes to the network directly, because calling the override
                // here would loop back into updateProblemsIfNeed.
                database.saveSymptoms(super.listSymptoms());
                database.setLong("symptoms_checker_last_update_time", System.currentTimeMillis());
            } catch (Exception e){
                // The error is rethrown only when there is no cached data to fall back on;
                // otherwise it is logged. The timestamp is not written, so the next call tries
                // again.
                if(!database.hasSymptoms()){
                    throw e;
                }
                Log.e(e);
            }
        }
    }

    @Override
    public List<SymptomGroup> listSymptoms() throws Exception {
        updateProblemsIfNeed();
        return database.loadSymptoms();
    }

    public boolean needUpdateQuestions(Symptom symptom){
        if(!database.hasQuestionsTreeFor(symptom)){
            return true;
        }
        // The timestamp key is per symptom, built with its server id, so each tree ages on its
        // own.
        Long lastUpdateTime = database.getLong("symptoms_checker_question_last_update_time_" + symptom.getServerId());
        return lastUpdateTime == null || (lastUpdateTime < System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 7);
    }

    public void updateQuestionsIfNeed(Symptom symptom) throws Exception {
        if(needUpdateQuestions(symptom)){
            try {
                database.saveQuestionTree(symptom, super.getQuestionsTree(symptom));
                database.setLong("symptoms_checker_question_last_update_time_" + symptom.getServerId(), System.currentTimeMillis());
            } catch (Exception e){
                if(!database.hasQuestionsTreeFor(symptom)){
                    throw e;
                }
                Log.e(e);
            }
        }
    }

    @Override
    public Question getQuestionsTree(Symptom symptom) throws Exception {
        updateQuestionsIfNeed(symptom);
        return database.loadQuestionsTree(symptom);
    }

    /**
     * Refreshes the symptom list first, then each symptom's tree. The symptoms come from
     * loadSymptoms so that they carry the local dbIds that SCDatabase uses as keys. An exception
     * for a symptom with no cached tree stops the loop.
     */
    public void fullUpdate() throws Exception {
        updateProblemsIfNeed();
        List<SymptomGroup> groups = database.loadSymptoms();
        for(SymptomGroup group : groups){
            for(Symptom symptom : group.getSymptoms()){
                updateQuestionsIfNeed(symptom);
            }
        }
    }
}
