package li.rudin.rt.api.config;

public class RTConfig {

	/**
	 * @return the time in milliseconds after which a client that did not poll is dropped
	 */
	public long getClientTimeout() {
		// 30000 ms is 30 seconds without a poll.
		return 30000;
	}

	/**
	 * @return the number of messages a client queue may hold
	 */
	public int getQueueHardLimit() {
		return 1000;
	}

}
