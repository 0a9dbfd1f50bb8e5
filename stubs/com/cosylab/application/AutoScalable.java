/*
 * Stand-in for the outside GUI component library com.cosylab (not available here):
 * only what this project uses.
 */
package com.cosylab.application;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a window whose fonts and layout may be scaled by the application framework.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AutoScalable {
	boolean fixedLayout() default false;

	boolean staticFonts() default false;
}
