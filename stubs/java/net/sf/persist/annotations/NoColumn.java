// Stand-in for Persist's annotation: Persist is not served by any registry. Only the annotation
// itself; DBServer honours it by leaving the getter out of the columns.
package net.sf.persist.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface NoColumn
{
}
