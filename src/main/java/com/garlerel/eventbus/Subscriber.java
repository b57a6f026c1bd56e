package com.garlerel.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * EventBus订阅注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Subscriber {

    // RUNTIME retention keeps these values readable by reflection. Defaults are "default_tag" and
    // MAIN.
    String tag() default "default_tag";

    ThreadMode mode() default ThreadMode.MAIN;
}
