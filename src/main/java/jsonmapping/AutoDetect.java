package jsonmapping;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a class whose fields are mapped to and from JSON, and which fields count. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AutoDetect {
    Visibility fieldVisibility();

    /** Which fields are mapped. */
    enum Visibility {
        ANY
    }
}
