/*
 * Public-field row data with no methods.
 */
package com.alvonor.yctlw.entity;

public class LrcCountEntity {

    public String role;
    public long time;
    public String content;//日文
    public String cnContent;//中文
    public String newWordContent;//字词和单词
    public int index;

    public long endTime;//字词单词结束时间
    public int dubType;//配音状态
    public int oldDubType;
    public int scoreResultType;//配音结果

    /**
     * Starts at -1, not 0, so a row never scored can be told apart from a score of 0.
     */
    public int score=-1;//配音评测分数
}
