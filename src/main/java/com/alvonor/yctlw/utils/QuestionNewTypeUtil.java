/*
 * Maps study-mode names to the int codes that callers pass around, and tests which mode a code
 * belongs to. The getters return the constants, and each is* method compares a code against one or
 * two of them. Changing a constant therefore changes what every getter and check agrees on.
 */
package com.alvonor.yctlw.utils;

/**
 * 类描述：学习模式(addType/newType)的取值与判断
 * 1 free study, 2 test, 3 break-through, 4 book qualified (3 and 4 are the checkpoint modes),
 * 5 intelligent, 6 error questions, 7/8 the two reviews, 9 comprehensive, 10 word pattern,
 * 11 reading, 12 other, 99 all models (score screens).
 */
public class QuestionNewTypeUtil {
    private static final int FREE_MODE = 1;
    private static final int TEST_MODE = 2;
    private static final int BREAK_THROUGH = 3;
    private static final int BOOK_QUALIFIED = 4;
    private static final int INTELLIGENT = 5;
    private static final int ERROR_MODEL = 6;
    private static final int REVIEW_1 = 7;
    private static final int REVIEW_2 = 8;
    private static final int COMPREHENSIVE_MODE = 9;
    private static final int WORD_PATTERN = 10;
    private static final int READING_MODE = 11;
    private static final int OTHER_MODE = 12;
    private static final int ALL_MODEL = 99;

    public static int getFreeMode() {
        return FREE_MODE;
    }

    public static int getBreakThrough() {
        return BREAK_THROUGH;
    }

    public static int getBookQualifiedModel() {
        return BOOK_QUALIFIED;
    }

    public static int getIntelligent() {
        return INTELLIGENT;
    }

    public static int getErrorModel() {
        return ERROR_MODEL;
    }

    public static int getReview1() {
        return REVIEW_1;
    }

    public static int getReview2() {
        return REVIEW_2;
    }

    public static int getComprehensiveMode() {
        return COMPREHENSIVE_MODE;
    }

    public static int getWordPattern() {
        return WORD_PATTERN;
    }

    public static int getReadingMode() {
        return READING_MODE;
    }

    public static int getOtherMode() {
        return OTHER_MODE;
    }

    public static int getAllModel() {
        return ALL_MODEL;
    }

    /**
     * Checkpoint modes: progress is locked to passed questions and the pass mark is higher.
     */
    public static boolean isLock(int type) {
        // Example: isLock(3) and isLock(4) are true, and isLock(5) is false.
        return type == BREAK_THROUGH || type == BOOK_QUALIFIED;
    }

    public static boolean isBreakThrough(int type) {
        // Despite its name, it is true for book qualified (4) as well as break-through (3), the
        // same set as isLock.
        return type == BREAK_THROUGH || type == BOOK_QUALIFIED;
    }

    public static boolean isTestMode(int type) {
        return type == TEST_MODE;
    }

    public static boolean isIntelligent(int type) {
        return type == INTELLIGENT;
    }

    public static boolean isErrorModel(int type) {
        return type == ERROR_MODEL;
    }
}
