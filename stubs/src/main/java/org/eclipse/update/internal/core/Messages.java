// Stand-in for the update manager's message templates, with which an install reports its progress:
// the task name of each plug-in download, and its size so far as a sub-task.
package org.eclipse.update.internal.core;

public final class Messages {

	public static final String FeatureContentProvider_Downloading = "Downloading:";

	public static final String InstallMonitor_DownloadSizeLong = "({0}K of {1}K)";

	private Messages() {
	}
}
