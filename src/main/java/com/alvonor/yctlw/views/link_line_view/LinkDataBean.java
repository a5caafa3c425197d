package com.alvonor.yctlw.views.link_line_view;

/**
 * One box of a matching question: its text, the pair it belongs to (q_num), its column (0 the
 * prompts, 1 the answers) and its row in that column.
 */
public class LinkDataBean {

    private String content;

    private int q_num;

    private String type;

    private int col;

    private int row;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getQ_num() {
        return q_num;
    }

    public void setQ_num(int q_num) {
        this.q_num = q_num;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getCol() {
        return col;
    }

    public void setCol(int col) {
        this.col = col;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }
}
