/*
 * RTHandlerImpl starts with this filter until setFilter installs another one.
 */
package li.rudin.rt.core.filter;

import li.rudin.rt.api.filter.RTFilter;

/**
 * Default filter, passes everything
 */
public class NoOpFilter implements RTFilter {

	@Override
	public boolean accept(final String type, final Object data) {
		return true;
	}

}
