// Stand-in for the update manager's command that installs a feature of a remote site into a site
// folder: it reads the remote site when it is made, so an unreachable site fails there; it then copies
// the feature's plug-ins, then its feature.xml, reporting each plug-in's download through the monitor
// with the update manager's message templates.
package org.eclipse.update.standalone;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.PluginVersionIdentifier;
import org.eclipse.update.core.IFeatureReference;
import org.eclipse.update.core.SiteManager;
import org.eclipse.update.internal.core.Feature;
import org.eclipse.update.internal.core.Messages;

public class InstallCommand {

	private final String featureId;

	private final String version;

	private final IFeatureReference[] features;

	private final String toSite;

	public InstallCommand(String featureId, String version, String fromSite, String toSite, String verifyOnly)
			throws Exception {
		this.featureId = featureId;
		this.version = version;
		this.toSite = toSite;
		features = SiteManager.getSite(new URL(fromSite), null).getFeatureReferences();
	}

	/** False when the remote site has no such feature, a download fails, or the install is canceled. */
	public boolean run(IProgressMonitor monitor) {
		try {
			for (int i = 0; i < features.length; i++) {
				if (features[i].getVersionedIdentifier().getIdentifier().equals(featureId) && features[i]
						.getVersionedIdentifier().getVersion().equals(new PluginVersionIdentifier(version))) {
					return install((Feature) features[i], monitor);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private boolean install(Feature feature, IProgressMonitor monitor) throws Exception {
		feature.getFeature(monitor);
		String[] plugins = feature.getPluginFiles();
		for (int i = 0; i < plugins.length; i++) {
			if (monitor.isCanceled()) {
				return false;
			}
			monitor.setTaskName(Messages.FeatureContentProvider_Downloading + " " + plugins[i]);
			copy(new URL(feature.getSite(), plugins[i]), plugins[i], monitor);
		}
		copy(new URL(feature.getSite(), feature.getPath() + "feature.xml"), feature.getPath() + "feature.xml", null);
		monitor.done();
		return true;
	}

	private void copy(URL from, String path, IProgressMonitor monitor) throws Exception {
		File to = new File(toSite, path);
		to.getParentFile().mkdirs();
		URLConnection connection = from.openConnection();
		String total = kilobytes(connection.getContentLengthLong());
		try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(to)) {
			byte[] buffer = new byte[1024];
			long copied = 0;
			for (int read; (read = in.read(buffer)) != -1;) {
				out.write(buffer, 0, read);
				copied += read;
				if (monitor != null) {
					monitor.subTask(Messages.InstallMonitor_DownloadSizeLong.replace("{0}", kilobytes(copied))
							.replace("{1}", total));
				}
			}
		}
	}

	private static String kilobytes(long bytes) {
		return String.valueOf((bytes + 1023) / 1024);
	}
}
