/*
 * Qualifier for injecting an averaging observable; samples sets the window size, default 10, and
 * CdiTest injects it with a window of two.
 */
package li.rudin.rt.api.cdi.qualifier;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.enterprise.util.Nonbinding;
import javax.inject.Qualifier;

@Qualifier
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.TYPE})
public @interface Averaged {

	// Nonbinding, so bean resolution ignores samples and every samples value matches the same
	// producer.
	@Nonbinding
	int samples() default 10;

}
