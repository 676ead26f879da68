// Stand-in for the update manager's command that takes a feature of a site folder out of the
// configuration.
package org.eclipse.update.standalone;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.PluginVersionIdentifier;
import org.eclipse.update.core.IFeatureReference;
import org.eclipse.update.internal.core.ConfiguredSite;

/**
 * Unconfigures the first configured feature whose id matches and whose parsed version is equal;
 * verifyOnly is not kept. Returns false when no feature matches.
 */
public class DisableCommand {

	private final String featureId;

	private final String version;

	private final String toSite;

	public DisableCommand(String featureId, String version, String toSite, String verifyOnly) {
		this.featureId = featureId;
		this.version = version;
		this.toSite = toSite;
	}

	public boolean run() throws CoreException {
		ConfiguredSite site = new ConfiguredSite(new File(toSite));
		IFeatureReference[] features = site.getConfiguredFeatures();
		for (int i = 0; i < features.length; i++) {
			if (features[i].getVersionedIdentifier().getIdentifier().equals(featureId) && features[i]
					.getVersionedIdentifier().getVersion().equals(new PluginVersionIdentifier(version))) {
				return site.unconfigure(features[i].getFeature(null));
			}
		}
		return false;
	}
}
