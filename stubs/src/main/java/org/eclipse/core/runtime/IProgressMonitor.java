// Stand-in for the platform runtime's progress monitor.
package org.eclipse.core.runtime;

public interface IProgressMonitor {

	void beginTask(String name, int totalWork);

	void done();

	void setTaskName(String name);

	void subTask(String name);

	boolean isCanceled();

	void setCanceled(boolean value);
}
