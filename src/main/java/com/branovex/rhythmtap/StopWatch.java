/*
 * Wall-clock stopwatch that adds each start-to-stop span to a running total; getElapsedTime also
 * counts the span still running.
 */
package com.branovex.rhythmtap;

public class StopWatch {
	private long startTime = 0;
	private long elapsedTime = 0;
	private boolean isGoing = false;

	public void start() {
		startTime = System.currentTimeMillis();

		isGoing = true;
	}

	public void stop() {
		isGoing = false;

		// Adds only the span since the latest start.
		elapsedTime = elapsedTime + System.currentTimeMillis() - startTime;
	}

	public long getElapsedTime() {
		if (isGoing)
			return (elapsedTime + System.currentTimeMillis() - startTime);
		else {
			return (elapsedTime);
		}
	}

	public void clear() {
		startTime = 0;
		elapsedTime = 0;
		isGoing = false;
	}
	
	public boolean isGoing() {
		return isGoing;
	}
}
