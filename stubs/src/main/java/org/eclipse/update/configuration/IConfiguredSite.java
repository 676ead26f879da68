// Stand-in for the update manager's configured site: a site with the features configured in it.
package org.eclipse.update.configuration;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.IFeatureReference;
import org.eclipse.update.core.ISite;

public interface IConfiguredSite {

	/** The configured features. */
	IFeatureReference[] getFeatureReferences();

	IFeatureReference[] getConfiguredFeatures();

	/** The site, with every feature on disk. */
	ISite getSite();

	boolean unconfigure(IFeature feature) throws CoreException;
}
