// Stand-in for the update manager's feature identifier: an id and a version, written id_version.
package org.eclipse.update.core;

import org.eclipse.core.runtime.PluginVersionIdentifier;

public class VersionedIdentifier {

	private final String id;

	private final PluginVersionIdentifier version;

	public VersionedIdentifier(String id, String version) {
		this.id = id;
		this.version = new PluginVersionIdentifier(version);
	}

	public String getIdentifier() {
		return id;
	}

	public PluginVersionIdentifier getVersion() {
		return version;
	}

	public String toString() {
		return id + "_" + version;
	}
}
