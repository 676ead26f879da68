// Stand-in for the update manager's configured site: a folder of features; the ones taken out of
// the configuration are listed, one id_version a line, in its configuration/unconfigured.txt.
package org.eclipse.update.internal.core;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.update.configuration.IConfiguredSite;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.IFeatureReference;
import org.eclipse.update.core.ISite;

/**
 * Lists a feature for each features/ folder whose name has an underscore after its first
 * character, taking the id and version from either side of the last underscore, so org.x_1.0.0
 * gives org.x and 1.0.0. Both feature lists leave out any id_version that is a line of
 * configuration/unconfigured.txt. The unconfigure method appends to that file and creates it first
 * if needed.
 */
public class ConfiguredSite implements IConfiguredSite {

	private final File folder;

	private final File unconfigured;

	public ConfiguredSite(File folder) {
		this.folder = folder.getAbsoluteFile();
		unconfigured = new File(this.folder, "configuration/unconfigured.txt");
	}

	public ISite getSite() {
		URL url;
		try {
			url = folder.toURI().toURL();
		} catch (MalformedURLException e) {
			throw new IllegalStateException(e);
		}
		List features = new ArrayList();
		String[] names = new File(folder, "features").list();
		names = names == null ? new String[0] : names;
		Arrays.sort(names);
		for (int i = 0; i < names.length; i++) {
			int separator = names[i].lastIndexOf('_');
			if (separator > 0) {
				features.add(new Feature(url, names[i].substring(0, separator), names[i].substring(separator + 1)));
			}
		}
		return new Site(url, features);
	}

	public IFeatureReference[] getFeatureReferences() {
		return getConfiguredFeatures();
	}

	public IFeatureReference[] getConfiguredFeatures() {
		List taken = unconfigured();
		List configured = new ArrayList();
		IFeatureReference[] features = getSite().getFeatureReferences();
		for (int i = 0; i < features.length; i++) {
			if (!taken.contains(features[i].getVersionedIdentifier().toString())) {
				configured.add(features[i]);
			}
		}
		return (IFeatureReference[]) configured.toArray(new IFeatureReference[configured.size()]);
	}

	public boolean unconfigure(IFeature feature) throws CoreException {
		try {
			unconfigured.getParentFile().mkdirs();
			Files.write(unconfigured.toPath(), Collections.singletonList(feature.getVersionedIdentifier().toString()),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			return true;
		} catch (IOException e) {
			throw new CoreException("cannot unconfigure " + feature.getVersionedIdentifier(), e);
		}
	}

	private List unconfigured() {
		try {
			return unconfigured.isFile() ? Files.readAllLines(unconfigured.toPath()) : Collections.EMPTY_LIST;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
