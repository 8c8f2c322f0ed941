package me.taltato.libs.symptomschecker;

import me.taltato.libs.symptomschecker.models.Symptom;

/**
 * Contract for a host screen that uses the symptoms checker: flags say which follow-up actions to
 * offer, the show and sign methods carry them out, and createCheckerClient supplies the client.
 */
public interface SCActivity {

    boolean isSupportDiseases();

    boolean isSupportSignToDoctor();

    boolean isSupportAskDoctor();

    void showDisease(String dId);

    void signToDoctor(String specialityId);

    void showAskDoctor();

    void showSymptomsCheck(Symptom symptom);

    void showSymptomsBodyPart();

    SCClient createCheckerClient();
}
