/*
 * Runnable that, each time it runs, asks TaskManager to start every task currently queued.
 */
package com.solsarix.classkit.util;

class ExecuteAllTasksRunnable implements Runnable {
	final QueueProcessor processor;
	
	ExecuteAllTasksRunnable(QueueProcessor processor) {
		this.processor = processor;
	}
	
	/** {@inheritDoc} */
	@Override
	public void run() {
		TaskManager.executeAllTasks();
	}
}
