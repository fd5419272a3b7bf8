/*
 * Keeps a window of the last samples values and publishes their mean through the inherited set, so
 * listeners see only averages.
 */
package li.rudin.rt.api.observable;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Holds the mean of the last samples that were set
 */
public class AveragingObservable extends Observable<Double> {

	private final int samples;

	private final Deque<Double> values = new ArrayDeque<>();

	public AveragingObservable(final int samples) {
		this.samples = samples;
	}

	@Override
	public void set(final Double value) {
		values.addLast(value);
		// With samples 2, setting 1.0, 3.0 and then 7.0 publishes 1.0, 2.0 and then (3.0 + 7.0) /
		// 2 = 5.0.
		if(values.size() > samples){
			values.removeFirst();
		}
		double sum = 0;
		for(final Double sample : values){
			sum += sample;
		}
		super.set(sum / values.size());
	}

}
