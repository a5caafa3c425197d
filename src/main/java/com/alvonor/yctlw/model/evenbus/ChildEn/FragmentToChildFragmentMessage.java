/*
 * Event payload with a type, a parent position and a child position. letter stays null unless it
 * is assigned after construction.
 */
package com.alvonor.yctlw.model.evenbus.ChildEn;

public class FragmentToChildFragmentMessage {

    public int type;
    public int parentPosition;
    public int position;//子类的position
    public String letter;

    /**
     * getInstance takes parentPosition first, but the constructor takes type first. The factory
     * reorders the arguments, so reusing one argument order for both call forms swaps type and
     * parentPosition.
     */
    public static FragmentToChildFragmentMessage getInstance(int parentPosition, int type, int Position) {
        return new FragmentToChildFragmentMessage(type, parentPosition,Position);
    }

    public FragmentToChildFragmentMessage(int type, int parentPosition, int Position) {
        this.type = type;
        this.parentPosition = parentPosition;
        this.position = Position;
    }
}
