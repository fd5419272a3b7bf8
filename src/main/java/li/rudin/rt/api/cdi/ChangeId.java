package li.rudin.rt.api.cdi;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Change id of an injected observable: the value (else the member's name) between prefix and suffix
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ChangeId {

	/**
	 * When empty, the injected member's name is used as the id instead.
	 */
	String value() default "";

	String prefix() default "";

	String suffix() default "";

}
