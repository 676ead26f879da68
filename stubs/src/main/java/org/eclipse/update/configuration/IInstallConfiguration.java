// Stand-in for the update manager's install configuration.
package org.eclipse.update.configuration;

public interface IInstallConfiguration {

	IConfiguredSite[] getConfiguredSites();
}
