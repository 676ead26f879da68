// Stand-in for the update manager's reference to a feature of a site.
package org.eclipse.update.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IFeatureReference {

	VersionedIdentifier getVersionedIdentifier();

	/** Reads the feature; the monitor, if any, is told that the task began. */
	IFeature getFeature(IProgressMonitor monitor) throws CoreException;

	/** The feature's label once it was read, else null. */
	String getName();
}
