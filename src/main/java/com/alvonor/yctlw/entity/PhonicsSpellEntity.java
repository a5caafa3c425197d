/*
 * Wraps a list of PhonicsSpell questions and an int position, exposed both as public fields and
 * through getters and setters, with no checks on either.
 */
package com.alvonor.yctlw.entity;

import java.util.List;

public class PhonicsSpellEntity {
    public List<PhonicsSpell> phonicsSpells;
    public int position;

    public List<PhonicsSpell> getPhonicsSpells() {
        return phonicsSpells;
    }

    public void setPhonicsSpells(List<PhonicsSpell> phonicsSpells) {
        this.phonicsSpells = phonicsSpells;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
