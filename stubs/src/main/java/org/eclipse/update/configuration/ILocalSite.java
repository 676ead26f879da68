// Stand-in for the update manager's local site: the installed product.
package org.eclipse.update.configuration;

public interface ILocalSite {

	IInstallConfiguration getCurrentConfiguration();
}
