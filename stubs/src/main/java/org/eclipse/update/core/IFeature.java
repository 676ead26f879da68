// Stand-in for the update manager's feature, as its feature.xml describes it.
package org.eclipse.update.core;

public interface IFeature {

	VersionedIdentifier getVersionedIdentifier();

	String getLabel();

	IURLEntry getDescription();

	int getPluginEntryCount();
}
