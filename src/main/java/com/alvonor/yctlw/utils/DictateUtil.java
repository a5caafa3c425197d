/*
 * Plain bean holding two SentenceOverallSortUtil values, one named random and one named order,
 * with a getter and setter each; both stay null until set.
 */
package com.alvonor.yctlw.utils;

//自定义听写
public class DictateUtil {
    private SentenceOverallSortUtil randomDictate;
    private SentenceOverallSortUtil orderDictate;

    public SentenceOverallSortUtil getRandomDictate() {
        return randomDictate;
    }

    public void setRandomDictate(SentenceOverallSortUtil randomDictate) {
        this.randomDictate = randomDictate;
    }

    public SentenceOverallSortUtil getOrderDictate() {
        return orderDictate;
    }

    public void setOrderDictate(SentenceOverallSortUtil orderDictate) {
        this.orderDictate = orderDictate;
    }
}
