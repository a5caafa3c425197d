/*
 * Bundles one fragment's state: a position, an OralResponseGson response, a list of OralEntity
 * sentences, a main word string and a map from Integer keys to string lists. All members are plain
 * accessors that store and return the given objects directly, so callers share them with this
 * entity.
 */
package com.alvonor.yctlw.entity;

import com.alvonor.yctlw.gson.OralResponseGson;

import java.util.HashMap;
import java.util.List;

public class OralFragmentEntity {

    private int position;
    private OralResponseGson oralResponse;

    private List<OralEntity> oralEntities;
    private String mainWord;
    /**
     * Declared as HashMap rather than Map, so the setter accepts only a HashMap or a subclass.
     */
    private HashMap<Integer, List<String>> resultOrls;

    public HashMap<Integer, List<String>> getResultOrls() {
        return resultOrls;
    }

    public void setResultOrls(HashMap<Integer, List<String>> resultOrls) {
        this.resultOrls = resultOrls;
    }

    public List<OralEntity> getOralEntities() {
        return oralEntities;
    }

    public void setOralEntities(List<OralEntity> oralEntities) {
        this.oralEntities = oralEntities;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public OralResponseGson getOralResponse() {
        return oralResponse;
    }

    public void setOralResponse(OralResponseGson oralResponse) {
        this.oralResponse = oralResponse;
    }

    public String getMainWord() {
        return mainWord;
    }

    public void setMainWord(String mainWord) {
        this.mainWord = mainWord;
    }
}
