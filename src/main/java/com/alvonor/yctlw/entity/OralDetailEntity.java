/*
 * Public-field holder; typo_suggestions nests string lists, and errors has an unbounded element
 * type.
 */
package com.alvonor.yctlw.entity;

import java.util.List;

public class OralDetailEntity {
    public String correct;
    public String origin;
    public List<List<String>> typo_suggestions;
    public List<?> errors;

}
