// Stand-in for the update manager's site: a folder, local or reached by URL, of features.
package org.eclipse.update.core;

import java.net.URL;

public interface ISite {

	URL getURL();

	IFeatureReference[] getFeatureReferences();
}
