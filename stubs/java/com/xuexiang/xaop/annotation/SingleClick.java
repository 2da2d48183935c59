// Stand-in for the com.xuexiang.xaop member(s) this app calls; not the library itself.
package com.xuexiang.xaop.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a click handler that should ignore rapid repeat clicks. The original acts through
 * bytecode weaving at build time, which this build does not do, so here it is only the marker.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SingleClick {
}
