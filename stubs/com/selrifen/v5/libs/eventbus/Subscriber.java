// Stand-in for the event bus library's subscriber mark: a method taking one argument, marked with
// this annotation and a tag, receives every event posted with that tag whose type fits the argument.
package com.selrifen.v5.libs.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscriber {
    String tag();
}
