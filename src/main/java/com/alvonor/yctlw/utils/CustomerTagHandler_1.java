package com.alvonor.yctlw.utils;

/**
 * 类描述：font标签(颜色color、字号size)，用于题目解析文本(Utils.getSpanned...)
 * The same handling as CustomerTagHandler.
 */
public class CustomerTagHandler_1 extends CustomerTagHandler {
}
