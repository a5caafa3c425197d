package com.alvonor.yctlw.views.link_line_view;

/**
 * A line the user drew between the box at leftRow of the prompt column and the box at rightRow of
 * the answer column, with its colour; after submission right tells whether the two belong
 * together.
 */
public class LinkLineBean {

    int leftRow;

    int rightRow;

    private boolean right;

    private String colorString;

    public LinkLineBean(int leftRow, int rightRow, String colorString) {
        this.leftRow = leftRow;
        this.rightRow = rightRow;
        this.colorString = colorString;
    }

    public boolean isRight() {
        return right;
    }

    public void setRight(boolean right) {
        this.right = right;
    }

    String getColorString() {
        return colorString;
    }

    public void setColorString(String colorString) {
        this.colorString = colorString;
    }
}
