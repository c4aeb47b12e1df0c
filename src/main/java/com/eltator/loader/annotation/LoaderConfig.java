package com.eltator.loader.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * With SOURCE retention the annotation is discarded after compiling and is seen only by annotation
 * processors.
 */
@Inherited
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface LoaderConfig {
    /**
     * @return loader class name
     */
    String loaderClassName() default "com.tencent.tinker.loader.TinkerLoader";

    boolean isDebuggable() default false;

    boolean isForced() default false;

    /**
     * processName and flags have no default, so every use must set them.
     */
    String processName();

    int flags();

    boolean isEnabled() default false;
}
