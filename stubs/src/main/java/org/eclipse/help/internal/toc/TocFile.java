// Stand-in for the help system's contributed toc file: the file href of a plug-in.
package org.eclipse.help.internal.toc;

public class TocFile {

	private final String pluginId;

	private final String href;

	public TocFile(String pluginId, String href, boolean primary, String locale, String extraDir) {
		this.pluginId = pluginId;
		this.href = href;
	}

	public String getPluginID() {
		return pluginId;
	}

	public String getHref() {
		return href;
	}
}
