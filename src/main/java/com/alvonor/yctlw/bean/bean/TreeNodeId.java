/*
 * Marker annotation kept at runtime and allowed only on fields, tagging a node's id.
 */
package com.alvonor.yctlw.bean.bean;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TreeNodeId {
}
