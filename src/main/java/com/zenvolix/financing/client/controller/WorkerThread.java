/*
 * Holds a started or stopped flag and, on start, creates and starts a new Thread; stop only
 * changes the flag.
 */
package com.zenvolix.financing.client.controller;

public class WorkerThread {
    
	private final int STATE_STARTED = 1;
    private final int STATE_STOPPED = 2;
    
	private Thread thread;
	private int state;
	
	public void start() {
		state = STATE_STARTED;
		thread = new Thread();
		thread.start();
	}
	
	public void stop() {
		state = STATE_STOPPED;
	}
	
	public interface Listener {
		
	}
}
