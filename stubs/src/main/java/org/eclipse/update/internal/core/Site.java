// Stand-in for the update manager's site: its URL and its features.
package org.eclipse.update.internal.core;

import java.net.URL;
import java.util.List;

import org.eclipse.update.core.IFeatureReference;
import org.eclipse.update.core.ISite;

/**
 * Each call to getFeatureReferences returns a new array of the list it was given.
 */
public class Site implements ISite {

	private final URL url;

	private final List features;

	public Site(URL url, List features) {
		this.url = url;
		this.features = features;
	}

	public URL getURL() {
		return url;
	}

	public IFeatureReference[] getFeatureReferences() {
		return (IFeatureReference[]) features.toArray(new IFeatureReference[features.size()]);
	}
}
