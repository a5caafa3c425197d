/*
 * Mutable holder pairing a list of SpellEntity objects with four int positions and a double
 * userCapacity, each exposed through a plain getter and setter. Nothing links the positions to the
 * list or checks their range, so callers keep any index valid.
 */
package com.alvonor.yctlw.entity;

import java.util.List;

public class QuestionGroupsSpellEntity {
    /**
     * Stays null until setSpellEntityList is called, and the setter stores the list as passed, so
     * later edits to that list show through the getter.
     */
    private List<SpellEntity> spellEntityList;
    private int position;
    private int position1;
    private int position2;
    private int position3;
    private double userCapacity;

    public List<SpellEntity> getSpellEntityList() {
        return spellEntityList;
    }

    public void setSpellEntityList(List<SpellEntity> spellEntityList) {
        this.spellEntityList = spellEntityList;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition1() {
        return position1;
    }

    public void setPosition1(int position1) {
        this.position1 = position1;
    }

    public int getPosition2() {
        return position2;
    }

    public void setPosition2(int position2) {
        this.position2 = position2;
    }

    public int getPosition3() {
        return position3;
    }

    public void setPosition3(int position3) {
        this.position3 = position3;
    }

    public double getUserCapacity() {
        return userCapacity;
    }

    public void setUserCapacity(double userCapacity) {
        this.userCapacity = userCapacity;
    }
}
