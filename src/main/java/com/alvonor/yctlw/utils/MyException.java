/*
 * A checked exception that only passes a message to its superclass.
 */
package com.alvonor.yctlw.utils;

public class MyException extends Exception {

    public MyException(String message) {
        super(message);
    }
}
