package org.cyberix.wifi.customer.samples.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Set for field or method for set up field as column in vertical grid
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.METHOD })
public @interface GridProperty {

    // Runtime retention lets the grid read caption and visibility by reflection.
    String caption() default "";

    boolean visible() default true;

}
