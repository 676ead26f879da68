// Stand-in for the platform runtime's progress monitor that shows nothing and keeps only whether
// it was canceled.
package org.eclipse.core.runtime;

public class NullProgressMonitor implements IProgressMonitor {

	private boolean canceled;

	public void beginTask(String name, int totalWork) {
	}

	public void done() {
	}

	public void setTaskName(String name) {
	}

	public void subTask(String name) {
	}

	public boolean isCanceled() {
		return canceled;
	}

	public void setCanceled(boolean value) {
		canceled = value;
	}
}
