/*
 * Field-only marker retained at runtime, tagging the field that holds a node's music entry.
 */
package com.alvonor.yctlw.bean.bean;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TreeNodeMusic {

}
