package li.rudin.rt.api.cdi;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Id of the handler an injected observable or handler belongs to
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface RTInstance {

	/**
	 * An injection point without this annotation gets the default handler.
	 */
	String value();

}
