/*
 * Fetches symptoms-checker data from the server and turns the JSON into model objects.
 * listSymptoms reads a flat symptom list, sorts the entries into buckets by their group code and
 * attaches them to five fixed groups. getQuestionsTree reads the question array for one symptom
 * and rebuilds it as a yes/no binary tree, with a diagnosis for each answer. Both throw on network
 * or parse failure, and SCDataManager overrides both to add caching.
 */
package me.taltato.libs.symptomschecker;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.taltato.app.MedClient;
import me.taltato.libs.symptomschecker.models.Diagnosis;
import me.taltato.libs.symptomschecker.models.Question;
import me.taltato.libs.symptomschecker.models.Symptom;
import me.taltato.libs.symptomschecker.models.SymptomGroup;

import ru.meltario.client.Param;
import ru.meltario.json.JSONArray;
import ru.meltario.json.JSONObject;

public class SCClient extends MedClient {

    public SCClient(Context context) {
        super(context);
    }

    /**
     * Each entry's "c" picks its group, and "i" and "n" give its id and name; entries whose "c" is
     * not 1 to 5 are collected but never attached to a group.
     */
    public List<SymptomGroup> listSymptoms() throws Exception {
        String response = doGet("spdor/problems.php", null);
        JSONArray jsonArray = new JSONArray(response);
        Map<Integer, ArrayList<Symptom>> groupsMap = new HashMap<>();
        while(jsonArray.hasMore()){
            JSONObject jsonObject = jsonArray.nextJSon();
            Integer groupId = jsonObject.getInteger("c");
            Symptom symptom = new Symptom();
            symptom.setServerId(jsonObject.getInteger("i"));
            symptom.setName(jsonObject.getString("n"));
            // The list for a group is created when the first symptom with that code arrives.
            ArrayList<Symptom> symptoms = groupsMap.get(groupId);
            if(symptoms == null){
                symptoms = new ArrayList<>();
                groupsMap.put(groupId, symptoms);
            }
            symptoms.add(symptom);
        }
        List<SymptomGroup> groups = new ArrayList<>();
        groups.add(new SymptomGroup(1, "Голова/шея"));
        groups.add(new SymptomGroup(2, "Тело"));
        groups.add(new SymptomGroup(3, "Конечности"));
        groups.add(new SymptomGroup(4, "Гениталии"));
        groups.add(new SymptomGroup(5, "Общее"));
        for(SymptomGroup group : groups){
            // setSymptoms gets null for a group that had no matching entries.
            group.setSymptoms(groupsMap.get(group.getServerId()));
        }
        return groups;
    }

    public Question getQuestionsTree(Symptom symptom) throws Exception {
        // The symptom's server id is sent as SHOW_PROBLEMS, and the root question is entry 1 of
        // the returned array.
        String response = doGet("spdor/", Param.make("SHOW_PROBLEMS", symptom.getServerId()));
        JSONArray jsonArray = new JSONArray(response);

        return parseQuestion(jsonArray, 1);
    }

    /**
     * questionId is a 1-based position in jsonArray, and 0 means there is no follow-up. Example:
     * if entry 1 has my=2 and mn=0, its yes branch is built from array index 1 and its no branch
     * is null. If two questions point to the same position, a separate Question object is built
     * for each.
     */
    private Question parseQuestion(JSONArray jsonArray, Integer questionId) throws Exception {
        if(questionId == 0){
            return null;
        }
        JSONObject jsonObject = jsonArray.getJSon(questionId-1);
        Diagnosis yesDiagnosis = new Diagnosis();
        // Missing recommendation and diagnosis texts become empty strings rather than failing.
        yesDiagnosis.setRecommendations(jsonObject.getString("ay", ""));
        yesDiagnosis.setDiagnosis(jsonObject.getString("oy", ""));
        yesDiagnosis.setSpecialityId(jsonObject.getString("DOC_Y"));
        // The disease id list is optional; when the key is absent or null, the id list is left as
        // it was.
        if(jsonObject.has("id_d")){
            JSONArray diseasesArray = jsonObject.getJSONArray("id_d");
            if(diseasesArray != null){
                while (diseasesArray.hasMore()){
                    yesDiagnosis.getDiseasesIds().add(diseasesArray.nextString());
                }
            }
        }
        // initDiseases runs after every id from "id_d" has been added.
        yesDiagnosis.initDiseases();

        Diagnosis noDiagnosis = new Diagnosis();
        noDiagnosis.setRecommendations(jsonObject.getString("an", ""));
        noDiagnosis.setDiagnosis(jsonObject.getString("on", ""));
        noDiagnosis.setSpecialityId(jsonObject.getString("DOC_N"));
        if(jsonObject.has("id_n")){
            JSONArray diseasesArray = jsonObject.getJSONArray("id_n");
            if(diseasesArray != null){
                while (diseasesArray.hasMore()){
                    noDiagnosis.getDiseasesIds().add(diseasesArray.nextString());
                }
            }
        }
        noDiagnosis.initDiseases();

        Question question = new Question();
        question.setPosition(questionId);
        question.setQuestionText(jsonObject.getString("t"));
        question.setYesDiagnosis(yesDiagnosis);
        question.setNoDiagnosis(noDiagnosis);
        // Children are parsed recursively, depth first, with the whole yes subtree before the no
        // subtree.
        question.setYesNextQuestion(parseQuestion(jsonArray, jsonObject.getInteger("my")));
        question.setNoNextQuestion(parseQuestion(jsonArray, jsonObject.getInteger("mn")));
        return question;
    }


}
