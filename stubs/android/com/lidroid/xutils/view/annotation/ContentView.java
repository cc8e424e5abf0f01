/*
 * Stand-in for the xUtils 2 view-injection annotation (the library is served by no registry):
 * ViewUtils.inject(Activity) sets this layout as the activity's content.
 */
package com.lidroid.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ContentView {
    int value();
}
