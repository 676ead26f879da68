/*
 * Backs the help web app's update pages. It reads the first bookmarked update site, lists locally
 * installed features, and renders HTML checkbox lists of remote features that are either new or
 * newer than the local ones. prepare starts a Preparer thread that fetches remote feature
 * references into this instance and the session, and FeatureStatus counts how many have been
 * fetched. initSession copies the checked "id version" values into the session. finishUpdate then
 * takes a static lock and starts a Downloader that runs doUpdate to install or update each entry.
 * PluginMonitor turns install progress messages into a percentage stored in the session attribute
 * amountgif, and pages poll finished, status and error for the outcome.
 */
package org.eclipse.help.internal.webapp.data;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.PluginVersionIdentifier;
import org.eclipse.help.internal.base.BaseHelpSystem;
import org.eclipse.help.internal.webapp.HelpWebappPlugin;
import org.eclipse.update.configuration.IConfiguredSite;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.IFeatureReference;
import org.eclipse.update.core.ISite;
import org.eclipse.update.core.IURLEntry;
import org.eclipse.update.core.SiteManager;
import org.eclipse.update.internal.configurator.UpdateURLDecoder;
import org.eclipse.update.internal.core.Messages;
import org.eclipse.update.operations.OperationsManager;
import org.eclipse.update.standalone.DisableCommand;
import org.eclipse.update.standalone.InstallCommand;
import org.osgi.framework.Bundle;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Control class for update site
 */

public class UpdateBookData extends ActivitiesData {

	/**
	 * First configured site of the current local configuration, set in the constructor. Installs
	 * target its URL path, and updateItem unconfigures features from it.
	 */
	private IConfiguredSite localSite;

	/**
	 * Static, so all instances share it. Both bookmark readers set it namespace aware before
	 * building a parser, and finishUpdate also synchronizes on it to guard the static lock field.
	 */
	private static final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

	/**
	 * url attribute of the first bookmark element, stored as read. Fetches decode it as UTF-8,
	 * while testSite uses it as is. It stays null if the bookmarks could not be read.
	 */
	private String remoteSite;

	// tooltips and labels in jsp
	private String strDescription = null;

	/**
	 * Localized word placed between a feature's label and its version in every generated list
	 * item.
	 */
	private String lblVersion = null;

	/**
	 * Checked new-feature values, each "id version", loaded from the session attribute update_new
	 * by doUpdate or getAmount.
	 */
	private String selectedItems[] = null;

	/**
	 * Checked update values in the same "id version" form, loaded from the session attribute
	 * update_exist.
	 */
	private String selectedUpdates[] = null;

	/**
	 * Remote references, fetched once and reused while non-null. They are also stored in the
	 * session under remoteFeatures, and getCurrentFeature reloads this field from there.
	 */
	private IFeatureReference[] remoteFeatures = null;

	private IFeatureReference[] localFeatures = null;
	
	/**
	 * doUpdate lowers this counter to one minus the number of selected entries, and each
	 * PluginMonitor.done call adds one. It therefore reaches 1, the value isFinished checks, once
	 * done has run once per entry. Example: 3 entries start it at -2.
	 */
	private int finished = 0;
	
	/**
	 * Last task or subtask name passed to the running PluginMonitor, for the polling page to show.
	 */
	protected String status = null;	
		
	/**
	 * Total of selected entries, computed lazily by getAmount; zero means not computed yet.
	 */
	private int amount = 0;	
	
	/**
	 * Session of the constructing request. The PluginMonitor instances keep writing progress into
	 * it from the Downloader thread after that request has ended.
	 */
	HttpSession session = null;
	
	HttpServletResponse response = null;
	
	HttpServletRequest request = null;
	
	/**
	 * Set when an install or update fails; only setError clears it.
	 */
	protected boolean error = false;
	
	/**
	 * Remote feature currently being installed. installItem sets it before building a
	 * PluginMonitor, because the monitor's constructor reads its plug-in count.
	 */
	IFeatureReference currentFeature = null;
	
	/**
	 * Cancel flag copied into each new PluginMonitor. cancelInstall sets it, and doUpdate clears
	 * it at the end of a run.
	 */
	private boolean canceled = false;
	
	/**
	 * Number of element children under the bookmarks root, or 1 if the file could not be parsed.
	 */
	private int numOfsites;
	
	/**
	 * Static, so it is shared by every instance. It is 1 while a Downloader run is pending or
	 * active and 0 otherwise; finishUpdate sets it and doUpdate's finally block clears it.
	 */
	public static int lock = 0;
	
	/**
	 * Progress of the remote fetch in prepareRemoteFeatures, advanced by FeatureMonitor and read
	 * through getFindingStatus.
	 */
	private FeatureStatus findingStatus = new FeatureStatus();

	/**
	 * Constructor
	 */

	public UpdateBookData(ServletContext servletContext,HttpServletRequest request,HttpServletResponse response) {
		super(servletContext,request,response);
		// The session is kept so that threads started later can still report progress into it.
		session = request.getSession();
		this.response = response;
		this.request = request;
		// request must be assigned before initBundle, which looks up labels for it. Failures
		// anywhere in this block are only logged, so localSite or remoteSite may stay null for
		// later calls.
		try {
			initBundle();
			// Index 0 takes the first configured site of the current configuration.
			localSite = SiteManager.getLocalSite().getCurrentConfiguration()
					.getConfiguredSites()[0];
			// Both calls parse the same bookmarks.xml: the first counts its entries, while
			// getSites returns only the first entry's url.
			setNumOfsites();						
			remoteSite = getSites();			
		} catch (Exception e) {
			HelpWebappPlugin.logError("UpdateBookData init problem",e);
		}				
	}
	
	public String getRootPath() {
		return BaseHelpSystem.rootPath;
	}

	/**
	 * Replaces the five characters that are special in HTML text and quoted attributes with
	 * entities, so labels, ids and descriptions render as text. For example, a<b&c becomes
	 * a&lt;b&amp;c. Null input returns null.
	 */
	private static String escapeHtml(String text) {
		if (text == null)
			return null;
		StringBuffer buf = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': buf.append("&amp;"); break;
				case '<': buf.append("&lt;"); break;
				case '>': buf.append("&gt;"); break;
				case '"': buf.append("&quot;"); break;
				case '\'': buf.append("&#39;"); break;
				default: buf.append(c);
			}
		}
		return buf.toString();
	}

	/**
	 * Return the text of the feature's description, empty when it has none
	 */

	private static String getAnnotation(IFeature feature) {
		IURLEntry description = feature.getDescription();
		// A feature without a description yields "" rather than null.
		return description == null ? "" : description.getAnnotation();
	}

	private void initBundle() {
		// Labels are resolved once per instance for the request's locale.
		strDescription = ServletResources.getString("featureDescription",
				request);
		lblVersion = ServletResources.getString("lblVersion", request);
	}

	/**
	 * Returns the given features unfiltered
	 */

	private IFeatureReference[] filterFeatures(IFeatureReference[] inputFeatures) {				
		return inputFeatures;
	}	

	/**
	 * Return updates in List
	 */

	private List getExistFeatures(IFeatureReference[] localFeatures, IFeatureReference[] remoteFeatures) {		
		// isMatch turns true on an id match and turns back to false, with a break, as soon as the
		// remote version is not greater than a matching local one. A remote feature is therefore
		// kept only when some local feature shares its id and its version is greater than every
		// local version of that id. Example: with local env 1.0.0 and 2.0.0, remote env 1.5.0 is
		// dropped and env 3.0.0 is kept.
		boolean isMatch = false;
		List filteredResult = new ArrayList(
				localFeatures.length);		
		try {					
			for (int idx = 0; idx < remoteFeatures.length; idx++) {
				for (int j = 0; j < localFeatures.length; j++) {
					if (localFeatures[j].getVersionedIdentifier()
							.getIdentifier().equals(
									remoteFeatures[idx]
											.getVersionedIdentifier()
											.getIdentifier())) {
						isMatch = true;
						if (!remoteFeatures[idx].getVersionedIdentifier()
								.getVersion().isGreaterThan(
										localFeatures[j]
												.getVersionedIdentifier()
												.getVersion())) {
							isMatch = false;
							break;
						}
					}
				}
				if (isMatch)
					filteredResult.add(remoteFeatures[idx]);
				// Reset so the next remote feature starts unmatched.
				isMatch = false;
			}
			return filteredResult;
		} catch (Exception e) {
			// On failure the features collected so far are returned.
			HelpWebappPlugin.logError("Error occur when get exist features",e);
			return filteredResult;
		}
	}

	/**
	 * Return new features in List
	 */

	private List getNewFeatures(IFeatureReference[] localFeatures, IFeatureReference[] remoteFeatures) {		
		
		List filteredResult = new ArrayList(
				remoteFeatures.length);		
		
		// With nothing installed locally, every remote feature counts as new.
		if (localFeatures.length == 0){
			for (int i=0;i<remoteFeatures.length;i++){
				filteredResult.add(remoteFeatures[i]);
			}
			return filteredResult;
		}		
				
		try {					
			// A remote reference is kept when its id string equals no local id, whatever the
			// versions are.
			for (int idx = 0; idx < remoteFeatures.length; idx++) {
				boolean noneExist = true;
				for (int j = 0; j < localFeatures.length; j++) {
					if (localFeatures[j].getVersionedIdentifier()
							.getIdentifier().toString().equals(
									remoteFeatures[idx]
											.getVersionedIdentifier()
											.getIdentifier().toString())) {
						noneExist = false;
						break;
					}
				}
				if (noneExist)
					filteredResult.add(remoteFeatures[idx]);
			}
			return filteredResult;

		} catch (Exception e) {
			HelpWebappPlugin.logError("Error occur when get new features",e);			
			// generateNewFeaturesCb treats this null the same as an empty list.
			return null;
		}
	}

	/**
	 * Get local installed features list
	 * @return updates in HTML format
	 */
	 
	public String getExistingDocs() {
		try {
			String label = null;
			// Also refreshes the localFeatures field.
			localFeatures = filterFeatures(localSite
					.getFeatureReferences());
			StringBuffer strControl = new StringBuffer(300);

			String packageTip = ServletResources.getString("package_tip", request);
			String showDesc = ServletResources.getString("showdescription",request);

			if (localFeatures.length == 0) {
				return ServletResources.getString("noLocalFeature", request);
			} else {				
				// Each item holds an expander image, a package icon and an anchor whose id is the
				// feature's index. The anchor shows the label, or the id when the label is empty,
				// followed by the version, and a collapsed sublist holds the description.
				for (int f = 0; f < localFeatures.length; f++) {
					label = localFeatures[f].getFeature(new NullProgressMonitor()).getLabel();
						strControl.append("<li><img src='images/plus.gif' onClick='' class='collapsed' alt='").append(showDesc)
										.append("' title='").append(showDesc)
										.append("'><img src='images/point.gif' alt=''><img src='images/package.jpg' alt='");
						strControl.append(packageTip);
						strControl.append("' title='").append(packageTip)
								.append("'><a id='").append(f).append("' href='javascript://needmodel' onkeydown=\"keyDownHandler(event.keyCode, this.parentNode.firstChild)\">");
							if (label != null && label.length() != 0)
								strControl.append(escapeHtml(label));
							else
								strControl
										.append(escapeHtml(localFeatures[f]
												.getVersionedIdentifier()
												.getIdentifier()));
							label = null;
						strControl.append(" ").append(lblVersion).append(" ");
						strControl.append(escapeHtml(localFeatures[f]
								.getVersionedIdentifier().getVersion()
								.toString())).append("</a>").append('\n');

						// description
						strControl.append("<ul class='collapsed'>");
						strControl
								.append("<li><img src='images/treeshow.gif' alt='")
								.append(strDescription).append("' title='")
								.append(strDescription).append("'><b>");
						strControl.append(strDescription).append(
								" </b>");
						strControl.append(escapeHtml(getAnnotation(localFeatures[f].getFeature(
								new NullProgressMonitor())))).append("</li>");
						strControl.append("</ul></li>\n");
				}
				return strControl.toString();
			}
		} catch (Exception ex) {
			HelpWebappPlugin.logError("Error occur when get exist docs",ex);			
			// Any failure yields localized error text instead of partial markup.
			return ServletResources.getString("listLocalFeatureError", request);
		}
	}
	
	/**
	 * Prepare to get remote features
	 */
	
	public void prepareRemoteFeatures() throws IOException,CoreException{
		// Locks this instance, the same monitor Preparer already holds and doUpdate takes, so a
		// fetch and an update run one after the other.
		synchronized(this){
			// Only the first call fetches; later calls just publish the cached array to the
			// session again.
			if (remoteFeatures == null) {
				URL remoteUrl = new URL(UpdateURLDecoder.decode(remoteSite,"UTF-8"));
				ISite remote = SiteManager.getSite(remoteUrl,new NullProgressMonitor());			
				remoteFeatures = filterFeatures(remote.getFeatureReferences());
				if (remoteFeatures != null){
					int len = remoteFeatures.length;
					// The total is set before fetching so pages can show current out of total.
					// Each FeatureMonitor beginTask call advances current, and name records the
					// last reference fetched.
					findingStatus.setTotal(len);
					for (int i=0;i<len;i++){
						remoteFeatures[i].getFeature(new FeatureMonitor());
						findingStatus.setName(remoteFeatures[i].getName());					
					}
				}							
				session.setAttribute("remoteFeatures",remoteFeatures);
			}else{
				session.setAttribute("remoteFeatures",remoteFeatures);
			}
		}
	}
	
	/**
	 * Generate new features checkboxes 
	 * @return control HTML
	 * @throws IOException
	 */
	
	public String generateNewFeaturesCb() throws IOException {
		try{
			// Fetches remote references only if prepareRemoteFeatures has not cached them yet.
			URL remoteUrl = new URL(UpdateURLDecoder.decode(remoteSite,"UTF-8"));
			if (remoteFeatures == null) {							
				ISite remote = SiteManager.getSite(remoteUrl,new NullProgressMonitor());
				remoteFeatures = filterFeatures(remote.getFeatureReferences());
				session.setAttribute("remoteFeatures",remoteFeatures);
			}					
				
			// This local shadows the field and leaves it untouched.
			IFeatureReference[] localFeatures = filterFeatures(localSite
					.getFeatureReferences());
			List newFeatures = getNewFeatures(localFeatures,remoteFeatures);		
			StringBuffer strControl = new StringBuffer(300);					
			String label = null;
			if (newFeatures == null || newFeatures.size() == 0) {		
				return "&nbsp;&nbsp;&nbsp;" + ServletResources.getString("noIntall", request);
			} else {				
				String showDesc = ServletResources.getString("showdescription",request);
				String packageTip = ServletResources.getString("package_tip",request);
				for (Iterator features = newFeatures.iterator();features.hasNext();) {				
					IFeatureReference feature = (IFeatureReference) features.next();					
					label = feature.getFeature(new NullProgressMonitor()).getLabel();					
					// The checkbox value is the id and version separated by one space, the form
					// that getUniqueFeatures, getFeatureVersions and doUpdate split on. The id
					// attribute is the versioned identifier string, which the label's for
					// attribute targets.
					strControl.append("<li><input onClick=\"isValid();\" type=\"checkbox\" onkeydown=\"keyDownHandler(event.keyCode, this.nextSibling)\" name=\"update_new\"");
					strControl.append(" id=\"");
					strControl.append(escapeHtml(feature.getVersionedIdentifier().toString()));
					strControl.append("\"");
					strControl.append(" value=\"");
					strControl.append(escapeHtml(feature.getVersionedIdentifier().getIdentifier()));
					strControl.append(" ");
					strControl.append(feature.getVersionedIdentifier().getVersion().toString());							
					strControl.append("\"><img src='images/plus.gif' onClick='' class='collapsed' alt='").append(showDesc)
									.append("' title='").append(showDesc)
									.append("'><img src='images/point.gif' alt=''><img src='images/package.jpg' alt='");
					strControl.append(packageTip);
					strControl.append("' title='").append(packageTip).append("'>");
					strControl.append("<label for='");
					strControl.append(escapeHtml(feature.getVersionedIdentifier().toString()));				
					strControl.append("'>");
					if (label != null && label.length() != 0)
						strControl.append(escapeHtml(label));
					else
						strControl.append(escapeHtml(feature.getVersionedIdentifier().getIdentifier()));
					label = null;
					strControl.append(" ").append(lblVersion).append(" ");
					strControl.append(escapeHtml(feature.getVersionedIdentifier().getVersion().toString()));
					strControl.append("</label>\n");
					// description
					strControl.append("<ul class='collapsed'>");
					strControl.append("<li><img src='images/treeshow.gif' alt='").append(strDescription)
									.append("' title='").append(strDescription)
									.append("'><b>");
					strControl.append(strDescription).append(" </b>");
					strControl.append(escapeHtml(getAnnotation(feature.getFeature(new NullProgressMonitor()))))
							.append("</li>");			
					strControl.append("</ul></li>");								
				}
				return strControl.toString();
			}
		}catch(Exception e){
			// On failure the browser is redirected to updateSite.jsp with code conTimeout, and an
			// empty string is returned for the page body.
			HelpWebappPlugin.logError("Control genetate problem in get new features from server",e);			
			response.sendRedirect("updateSite.jsp?code=conTimeout");
			return "";
		}
	}

	/**
	 * Generate exist features checkboxes
	 * @return control HTML
	 * @throws IOException
	 */

	public String generateExistFeaturesCb() throws IOException {
		try {
			URL remoteUrl = new URL(
					UpdateURLDecoder.decode(remoteSite, "UTF-8"));
			if (remoteFeatures == null) {
				ISite remote = SiteManager.getSite(remoteUrl,
						new NullProgressMonitor());
				remoteFeatures = filterFeatures(remote
						.getFeatureReferences());
				session.setAttribute("remoteFeatures", remoteFeatures);
			}														
			// Also refreshes the localFeatures field before comparing versions.
			localFeatures = filterFeatures(localSite
					.getFeatureReferences());
			List existFeatures = getExistFeatures(localFeatures,
					remoteFeatures);
			StringBuffer strControl = new StringBuffer(300);
			String label = null;
			if (existFeatures == null || existFeatures.size() == 0) {				
				return "&nbsp;&nbsp;&nbsp;"
						+ ServletResources.getString("noUpdate", request);
			} else {
				String showDesc = ServletResources.getString("showdescription",
						request);
				String packageTip = ServletResources.getString("package_tip",
						request);
				for (Iterator features = existFeatures.iterator(); features
						.hasNext();) {							
					IFeatureReference feature = (IFeatureReference) features
							.next();
					label = feature.getFeature(new NullProgressMonitor()).getLabel();
					strControl.append("<li>");
					// Same structure as the new-feature list, except that the checkboxes are named
					// update_exist, so initSession stores them separately.
					strControl.append("<input onClick=\"isValid();\" type=\"checkbox\" onkeydown=\"keyDownHandler(event.keyCode, this.nextSibling)\" name=\"update_exist\"");
					strControl.append(" id=\"");
					strControl.append(escapeHtml(feature.getVersionedIdentifier()
									.toString()));
					strControl.append("\"");
					strControl.append(" value=\"");
					strControl.append(escapeHtml(feature.getVersionedIdentifier()
							.getIdentifier()));
					strControl.append(" ");
					strControl.append(escapeHtml(feature.getVersionedIdentifier()
							.getVersion().toString()));
					strControl.append("\"><img src='images/plus.gif' onClick='' class='collapsed' alt='").append(
							showDesc).append("' title='").append(showDesc)
							.append("'><img src='images/point.gif' alt=''><img src='images/package.jpg' alt='");
					strControl.append(packageTip);
					strControl.append("' title='")
							.append(packageTip).append("'>");
					strControl.append("<label for='");
					strControl.append(escapeHtml(feature.getVersionedIdentifier()
							.toString()));
					strControl.append("'>");
					if (label != null && label.length() != 0)
						strControl.append(escapeHtml(label));
					else
						strControl.append(escapeHtml(feature.getVersionedIdentifier()
								.getIdentifier()));
					label = null;
					strControl.append(" ").append(lblVersion).append(" ");
					strControl.append(escapeHtml(feature.getVersionedIdentifier()
							.getVersion().toString()));
					strControl.append("</label>");
					strControl.append("<ul class='collapsed'>");
					strControl.append("<li><img src='images/treeshow.gif' alt='")
							.append(strDescription).append("' title='")
							.append(strDescription).append("'><b>");
					strControl.append(strDescription)
							.append(" </b>");
					strControl.append(escapeHtml(getAnnotation(feature
							.getFeature(new NullProgressMonitor()))))
							.append("</li>");
					strControl.append("</ul></li>");
				}
				return strControl.toString();
			}
		} catch (Exception e) {
			// Same failure handling as generateNewFeaturesCb: log, redirect with code conTimeout,
			// return an empty string.
			HelpWebappPlugin.logError("Control genetate problem in get new features list from server",e);			
			response.sendRedirect("updateSite.jsp?code=conTimeout");	
			return "";
		}
	}

	/**
	 * Return local SiteInfo
	 */

	public IConfiguredSite getLocalSite() {
		return localSite;
	}
	
	/**
	 * Get remote URL path
	 */
	
	public String getRemoteSite(){
		return remoteSite;
	}

	/**
	 * general featurs ID - getUniqueFeatures i.e: org.ecllipse env 1.0.0
	 * org.ecllipse env 2.0.0 org.ecllipse env 3.0.0 org.ecllipse core 1.0.0
	 * org.ecllipse test 1.0.0 always return org.ecllipse env org.ecllipse core
	 * org.ecllipse test then enabled / disenable command will been run once
	 */

	public List getUniqueFeatures(String[] input) {
		// Keeps the first space-separated token of each entry, once, in first-seen order. Example:
		// env 1.0.0, env 2.0.0, core 1.0.0 gives env, core.
		ArrayList tempList = new ArrayList();
		String[] splitted = null;
		for (int idx = 0; idx < input.length; idx++) {
			splitted = input[idx].split(" ");
			if (!tempList.contains(splitted[0])) {
				tempList.add(splitted[0]);
			}
		}
		return tempList;
	}

	/**
	 * Return all version of a certain feature
	 * @throws Exception
	 */

	public List getFeatureVersions(String feature, String[] featuresWithVersion)
			throws Exception {
		// Collects the second token of every entry whose id equals feature exactly. Example: for
		// env over the entries above it gives 1.0.0, 2.0.0. An entry without a space throws an
		// ArrayIndexOutOfBoundsException.
		ArrayList tempList = new ArrayList();
		String[] splitted = null;
		for (int idx = 0; idx < featuresWithVersion.length; idx++) {
			splitted = featuresWithVersion[idx].split(" ");
			if (splitted[0].equals(feature)) {
				tempList.add(splitted[1]);
			}
		}
		return tempList;
	}

	/**
	 * Invoke installation command
	 */

	public boolean installItem(String id, String version) {
		try {
			// Must run before the PluginMonitor is built, since its constructor sizes totalwork
			// from currentFeature.
			this.currentFeature = getCurrentFeature(id, version);
			String localPath = localSite.getSite().getURL().getPath();			
			// Installs the chosen version from the remote site into the local site's path.
			InstallCommand command = new InstallCommand(id, version,
					remoteSite, localPath, "false");
			PluginMonitor monitor = new PluginMonitor();
			monitor.setCanceled(this.canceled);
			// Stored so cancelInstall can reach the monitor of the running install.
			session.setAttribute("monitor",monitor);
			if (!command.run(monitor)){
				// A command that reports failure marks error, while an exception returns false
				// without setting it. doUpdate marks error in both cases.
				this.error = true;
				return false;
			}
		} catch (Exception e) {
			HelpWebappPlugin.logError("installation problem",e);
			return false;
		}		
		return true;
	}
	
	/**
	 * Find the remote feature with the given id and version
	 */
	private IFeatureReference getCurrentFeature(String id,String version){
		try {
			IFeatureReference currentFeature = null;			
			// Reloads remoteFeatures from the session, replacing the field. The id is compared
			// ignoring case, and the version is parsed and compared exactly; the first match wins,
			// and null is returned if none matches.
			remoteFeatures = (IFeatureReference[])session.getAttribute("remoteFeatures");			
			for (int i=0;i<remoteFeatures.length;i++){
				if (remoteFeatures[i].getVersionedIdentifier().getIdentifier().equalsIgnoreCase(id) &&
						remoteFeatures[i].getVersionedIdentifier().getVersion().equals(new PluginVersionIdentifier(version))){
					currentFeature = remoteFeatures[i];
					break;
				}
			}
			return currentFeature;
		}catch (Exception e){
			HelpWebappPlugin.logError("error when get local features",e);			
			return null;
		}
	}	

	/**
	 * Is update finished
	 * @return boolean
	 */
	public boolean isFinished(){
		return this.finished == 1;
	}
	
	/**
	 * Get current status text
	 */
	
	public String getStatus(){
		return status;
	}
	/**
	 * Invoke uninstall command
	 */

	public void uninstallItem(String id, String version) {
		try {
			String localPath = localSite.getSite().getURL().getPath();			
			// Disables the given version on the local site. Failures are only logged, and nothing
			// is returned.
			DisableCommand dc = new DisableCommand(id, version, localPath,
					"false");
			dc.run();
		} catch (Exception e) {
			HelpWebappPlugin.logError("uninstallation problem",e);
		}
	}

	/**
	 * Invoke update / enable / disable command
	 */

	public boolean updateItem(String feature, List versions) {
		try {
			// With onlyConfigured false, every reference on the site with this id, configured or
			// not, is unconfigured first. Each requested version is then installed, and the first
			// failed install returns false.
			IFeature[] features = searchSite(feature, localSite, false);
			for (int idx = 0; idx < features.length; idx++) {
				localSite.unconfigure(features[idx]);
			}
			for (Iterator vIt = versions.iterator(); vIt.hasNext();) {
				if (!installItem(feature, (String) vIt.next()))
					return false;
			}
			return true;
		} catch (Exception e) {
			HelpWebappPlugin.logError("installation problem",e);			
			return false;
		}
	}

	/*
	 *Helper method
	 */

	public static IFeature[] searchSite(String featureId,
			IConfiguredSite site, boolean onlyConfigured) throws CoreException {
		Object[] configuredFeatures = null;
		// Chooses between the configured features and all feature references of the site.
		if (onlyConfigured) {
			configuredFeatures = site.getConfiguredFeatures();
		} else {			
			configuredFeatures = site.getSite().getFeatureReferences();
		}
		Vector result = new Vector();
		for (int i = 0; i < configuredFeatures.length; i++) {				
			// The feature is resolved with a null progress monitor.
			IFeature feature = ((IFeatureReference) configuredFeatures[i])
					.getFeature(null);
			String id = feature.getVersionedIdentifier().getIdentifier();
			// The id must match exactly and case-sensitively.
			if (featureId.equals(id)) {
				result.add(feature);
			}
		}
		return (IFeature[]) result.toArray(new IFeature[result.size()]);
	}

	/**
	 * printDownload Successfully
	 */

	public String printSuccessDownloads(String[] featuresWithVersion) {
		StringBuffer strResult = new StringBuffer(300);
		String showDes = ServletResources.getString("showdescription", request);
		String packageTip = ServletResources.getString("package_tip", request);
		// Reads the local site again so that features installed by the last run are included.
		IFeatureReference[] localFeatures = filterFeatures(localSite.getFeatureReferences());
		String label = null;
		try {
			for (int idx = 0; idx < featuresWithVersion.length; idx++) {
				String[] splitted = featuresWithVersion[idx].split(" ");
				// Emits an item for each local feature with the same id and the same version
				// string. Entries not found locally produce nothing, and the anchor id is the
				// local index j.
				for (int j = 0; j < localFeatures.length; j++) {
					if (localFeatures[j].getVersionedIdentifier()
							.getIdentifier().equals(splitted[0])
							&& localFeatures[j].getVersionedIdentifier()
									.getVersion().toString().equals(splitted[1])) {
						label = localFeatures[j].getFeature(new NullProgressMonitor()).getLabel();
						strResult.append("<li>");
						strResult.append("<img src='images/plus.gif' onClick='' class='collapsed' alt='")
								.append(showDes).append("' title='")
								.append(showDes)
								.append("'><img src='images/point.gif' alt=''><img src='images/package.jpg' alt='");
						strResult.append(packageTip);
						strResult.append("' title= '").append(packageTip)
								.append("'><a id='").append(j).append("' href='javascript://needmodel'  onkeydown=\"keyDownHandler(event.keyCode, this.parentNode.firstChild)\">");
						if (label != null && label.length() != 0)
							strResult.append(escapeHtml(label));
						else
							strResult
									.append(escapeHtml(localFeatures[j]
											.getVersionedIdentifier()
											.getIdentifier()));
						label = null;
						strResult.append(" ").append(lblVersion).append(" ");
						strResult
								.append(escapeHtml(localFeatures[j].getVersionedIdentifier()
										.getVersion().toString())).append("</a>")
								.append("\n");
						// description
						strResult.append("<ul class='collapsed'>\n");
						strResult
								.append("<li><img src='images/treeshow.gif' alt='")
								.append(strDescription).append("' title='")
								.append(strDescription).append("'><b>");
						strResult.append(strDescription).append(
								" </b>");
						strResult.append(escapeHtml(getAnnotation(localFeatures[j].getFeature(
										new NullProgressMonitor())))).append(
										"</li>\n");
						strResult.append("</ul></li>\n");
					}
				}
			}
			return strResult.toString();
		} catch (Exception e) {
			HelpWebappPlugin.logError("Control generation problem",e);			
			// Any failure yields localized error text.
			return ServletResources.getString("listDownloadFeatureError",request);
		}
	}

	/**
	 * Get the sites list
	 */

	public String getSites() throws IOException {		
		try {
			// Namespace awareness is set on the shared static factory before each parser is built.
			documentBuilderFactory.setNamespaceAware(true);
			DocumentBuilder parser = documentBuilderFactory.newDocumentBuilder();
			// The path is relative to the working directory and is prefixed with the plug-in
			// location.
			Document doc = parser.parse("./"+getPluginLocation()+"bookmarks.xml");			
			Node root = doc.getDocumentElement();
			NodeList list = root.getChildNodes();			
		    int nodesAmount = list.getLength();		    
		    for (int idx=0;idx<nodesAmount;idx++) {		    										
		    	Node node = list.item(idx);
		    	// Text and other non-element nodes are skipped, and the first element's url
		    	// attribute is returned. A missing attribute throws and ends in the null below.
		    	if (node.getNodeType() == Node.ELEMENT_NODE){		    	
		    		NamedNodeMap map = list.item(idx).getAttributes();							
		    		return map.getNamedItem("url").getNodeValue();
		    	}
		    }		    			
			return null;						
		} catch (Exception e) {
			HelpWebappPlugin.logError("site load problem",e);			
					return null;
		}
	}

	/**
	 * Test connection to a remote server
	 */

	public boolean testSite() {
		try {
			// Uses the stored value without the UTF-8 decoding that the fetch methods apply.
			URL url = new URL(remoteSite);
			URLConnection uc = url.openConnection();
			uc.connect();
			if (uc instanceof HttpURLConnection)
				((HttpURLConnection) uc).disconnect();
			// Any successful connect counts as reachable; any exception returns false.
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Return numOfsites
	 */
	
	public int getNumOfsites() {
		return this.numOfsites;
	}

	/**
	 * Set numOfsites
	 */	

	public void setNumOfsites() {
		try {	
			documentBuilderFactory.setNamespaceAware(true);
			DocumentBuilder parser = documentBuilderFactory.newDocumentBuilder();
			Document doc = parser.parse("./"+getPluginLocation()+"bookmarks.xml");					
			Node root = doc.getDocumentElement();					
			NodeList list = root.getChildNodes();									
		    // Only element children count, so whitespace text nodes between bookmarks are ignored.
		    this.numOfsites = 0;
		    for (int idx = 0; idx < list.getLength(); idx++) {
		    	if (list.item(idx).getNodeType() == Node.ELEMENT_NODE)
		    		this.numOfsites++;
		    }
		} catch (Exception e) {
			// A bookmarks file that cannot be read is counted as one site.
			this.numOfsites = 1;
		}
	}

	/**
	 * Apply the update
	 */

	public void applyChange() {		
		// Applies the pending configuration changes immediately; doUpdate calls this once after
		// each kind of run.
		OperationsManager.applyChangesNow();		
	}
	
	/**
	 * Get plug-in location
	 */
	
	public String getPluginLocation(){
		try {
			Plugin plugin = HelpWebappPlugin.getDefault();
			Bundle bundle = plugin.getBundle();
			// Keeps the text after the first '@'. Example: update@plugins/x/ gives plugins/x/.
			// Without an '@', indexOf returns -1, so the substring starts at 0 and keeps the whole
			// string.
			String fullStr = bundle.getLocation();
			return fullStr.substring(fullStr.indexOf("@")+1);
		}catch (Exception e){
			// Used when the plug-in or bundle lookup throws.
			return "plugins/org.eclipse.help.webapp_3.1.0/";
		}
	}
	
	/**
	 * Prepares data from server
	 */
	
	public void prepare (HttpSession session){
		// finding is set before the thread starts, so a page reading it right away sees the search
		// as underway.
		session.setAttribute("finding","true");
		new Preparer(this,session).start();
	}		

	/**
	 * Start try to install/update
	 */
	
	public boolean finishUpdate(HttpSession session){		
		//avoid double update
		synchronized(documentBuilderFactory){			
			// The check and the set happen under the static factory's monitor, so among all
			// instances only one caller passes until doUpdate clears lock. Later callers get false
			// and start no Downloader.
			if (lock!=0) return false;
			lock = 1;
		}		
		//update or install		
		new Downloader(this,session).start();	
		return true;	
	}
	
	/**
	 * Do the update in a thread
	 */

	public synchronized void doUpdate(HttpSession session) {		
		try {					
				synchronized(this){					
					// The branch is chosen by which selections initSession stored: updates only,
					// installs only, or both.
					if (session.getAttribute("update_new") == null){	//only updates							
						selectedUpdates = (String[]) session.getAttribute("update_exist");						
						// Example: 3 updates take finished from 0 to -2, so it reaches 1 after
						// three done calls.
						this.finished -= selectedUpdates.length; //adjust finished value
						this.finished ++;
						// Updates are grouped by id, so each feature is unconfigured once and then
						// all of its chosen versions are installed.
						List filteredUpdates = getUniqueFeatures(selectedUpdates);
						for (Iterator updates=filteredUpdates.iterator();updates.hasNext();) {
							String update = (String) updates.next();
							if (!updateItem(update, getFeatureVersions(update,selectedUpdates))) error = true;
						}
						applyChange();	
					}else if (session.getAttribute("update_exist") == null){//only installs							
						selectedItems = (String[]) session.getAttribute("update_new");
						this.finished -= selectedItems.length; //adjust finished value
						this.finished ++;														
						for (int idx=0;idx<selectedItems.length;idx++) {																
							String[] strItem = selectedItems[idx].split(" ");								
							// Splits the "id version" checkbox value into its two parts.
							if (!installItem(strItem[0], strItem[1])) error = true;
						}
						applyChange();										
					}else{	//installs and updates	
						selectedItems = (String[]) session.getAttribute("update_new");
						selectedUpdates = (String[]) session.getAttribute("update_exist");							
						this.finished -= selectedUpdates.length; //adjust finished value
						// Both selection counts are subtracted, matching the total that getAmount
						// reports.
						this.finished -= selectedItems.length; //adjust finished value		
						this.finished ++;
						// New features are installed before existing ones are updated, and
						// applyChange runs once after both.
						for (int idx=0;idx<selectedItems.length;idx++) {
							String[] strItem = selectedItems[idx].split(" ");
							if (!installItem(strItem[0], strItem[1])) error = true;
						}													
						List filteredUpdates = getUniqueFeatures(selectedUpdates);
						for (Iterator updates=filteredUpdates.iterator();updates.hasNext();) {
							String update = (String) updates.next();
							if (!updateItem(update, getFeatureVersions(update,selectedUpdates))) error = true;
						}
						applyChange();				
					}	
					// The next run starts uncanceled, and the page's filter tag is dropped.
					canceled = false;
					session.removeAttribute("filterTag");
				}				
		} catch (Exception e) {
			HelpWebappPlugin.logError("error in install",e);
		}finally{
			// Released in finally so that a failed run does not block later calls to finishUpdate.
			lock = 0;
		}						
	}
	
	/**
	 * Get selected items
	 */
	
	public String[] getSelectedItems(){
		return this.selectedItems;
	}
	
	/**
	 * Get selected updates items
	 */
	
	public String[] getSelectedUpdates(){
		return this.selectedUpdates;
	}
	
	/**
	 * Initial Session
	 */
	
	public static void initSession(HttpServletRequest request,HttpServletResponse response,HttpSession session) {
		String[] selectedItems = null;
		String[] selectedUpdates = null;
		// With nothing checked, the browser is redirected to the completion page with status
		// completeNoneUpdate, and the session is left unchanged.
		if (request.getParameterValues("update_new") == null && request.getParameterValues("update_exist") == null){
			try{
				response.sendRedirect("updateComplete.jsp?status=completeNoneUpdate");
			}catch(IOException ioe){
				HelpWebappPlugin.logError("error when redirect to error page",ioe);				
			}
		}else if (request.getParameterValues("update_new") == null){				
			// Each non-empty selection is stored under its parameter name, where doUpdate and
			// getAmount look for it.
			selectedUpdates = request.getParameterValues("update_exist");					
			session.setAttribute("update_exist", selectedUpdates);
		}else if (request.getParameterValues("update_exist") == null){										
			selectedItems = request.getParameterValues("update_new");												
			session.setAttribute("update_new",selectedItems);
		}else{	//get both installs and updates selections				
			selectedUpdates = request.getParameterValues("update_exist");											
			selectedItems = request.getParameterValues("update_new");					
			session.setAttribute("update_new",selectedItems);
			session.setAttribute("update_exist", selectedUpdates);
		}
	}
	
	/**
	 * Get finished value
	 */
	
	public int getFinished(){
		return this.finished;
	}	
	
	/**
	 * Get amount value
	 */
	
	public int getAmount(){
		// Computed on the first call where it comes out non-zero. Example: 2 new plus 3 updates
		// gives 5. If both selections are null it stays 0 and is recomputed on the next call.
		if (this.amount == 0){
			if (selectedItems == null)
				selectedItems = (String[]) session.getAttribute("update_new");
			if (selectedUpdates == null)
				selectedUpdates = (String[]) session.getAttribute("update_exist");									
			if (selectedItems != null)
				this.amount += selectedItems.length;
			if (selectedUpdates != null)
				this.amount += selectedUpdates.length;
		}
		return this.amount;
	}
	
	/**
	 * Is error happened
	 */
	
	public boolean isError(){
		return error;
	}
	
	/**
	 * Set error
	 */
	
	public void setError(boolean error){
		this.error = error;
	}	
	
	/**
	 * Cancel Installation
	 */
	
	public void cancelInstall(){
		this.canceled = true;		
		// The flag is also pushed into the monitor of the running install, if any, before the
		// session attributes are cleared.
		PluginMonitor monitor = (PluginMonitor)session.getAttribute("monitor");
		if (monitor != null)
			monitor.setCanceled(canceled);		
		cleanSession();			
	}	

	/**
	 * @return Returns the session.
	 */
	public static HttpSession getSession() {
		// Kept on the plug-in singleton, so every request sees the same manager session.
		return ( HttpSession ) HelpWebappPlugin.getDefault().getManagerSession();
	}

	/**
	 * @param session The session to set.
	 */
	public static void setSession(HttpSession session) {
		HelpWebappPlugin.getDefault().setManagerSession(session);
	}
	
	/**
	 * Get remote feature
	 * @return IFeatureReference[]
	 */
	
	public IFeatureReference[] getRemoteFeatures(){
		return this.remoteFeatures;		
	}
	
	/**
	 * Public init method
	 */
	
	public void initData(HttpServletResponse response,HttpServletRequest request){
		// Later label lookups and redirects use whichever request and response were set last.
		this.response = response;
		this.request = request;
	}
	
	/**
	 * Get find status
	 */
	
	public FeatureStatus getFindingStatus(){
		return this.findingStatus;
	}
	
	/**
	 * Internal class FeatureMonitor
	 *
	 */
	
	public class FeatureMonitor extends NullProgressMonitor {
		
		FeatureMonitor(){
			super();
		}
		
		/**
		 *  Counts one more feature as being fetched.
		 *  @see org.eclipse.core.runtime.IProgressMonitor#beginTask(java.lang.String, int)
		 */ 
		public void beginTask(String name, int totalWork) { 
			// Each beginTask call counts as one more remote feature being fetched.
			findingStatus.setCurrent(findingStatus.getCurrent()+1);
		}		
	} 
	
	/**
	 *Progress Monitor for installation
	*/	
	public class PluginMonitor extends NullProgressMonitor {
				
		//monitor tag
		private String download = Messages.FeatureContentProvider_Downloading.substring(0,Messages.FeatureContentProvider_Downloading.length()-1);
		/**
		 * Download-size message template; the constructor slices the bracket and separators out of
		 * it.
		 */
		private String bytes = Messages.InstallMonitor_DownloadSizeLong;
		private String firstSp = "";
		private String secondSp = "";
		private char bracket = '(';	
				
		/*
		 *  Total work	
		 */		
		private int totalwork = 0;
		
		/*
		 *  Current work	
		 */
		private int currentwork = 0;
		
		/*
		 *  Workload for feature	
		 */
		private int workload = 0;
		
		/**
		 * Constructor
		 */
		
		PluginMonitor(){		
			super();
			// bracket is the template's first character. firstSp is the text between the first '}'
			// and the last '{'. secondSp is the text after the last '}' with the final character
			// dropped. These mark where the current and total figures sit in a subtask name.
			bracket = bytes.charAt(0);
			firstSp = bytes.substring(bytes.indexOf('}')+1,bytes.lastIndexOf('{'));
			secondSp = bytes.substring(bytes.lastIndexOf('}')+1,bytes.length() - 1);									
			try {
				// totalwork is the current feature's number of plug-in entries. It stays 0 if that
				// lookup fails.
				totalwork = currentFeature.getFeature(new NullProgressMonitor()).getPluginEntryCount();
			}catch (Exception e){
				HelpWebappPlugin.logError("error when count plugins of feature",e);
			}
		}
		
		/**		 
		 *  Computes the share of progress for each selected feature.
		 *  @see org.eclipse.core.runtime.IProgressMonitor#beginTask(java.lang.String, int)
		 */ 
		public void beginTask(String name, int totalWork) { 			
			// Each selected entry gets an equal integer share of 100. Example: 3 entries give a
			// workload of 33.
			workload = 100 / getAmount();			
		}
		
		/**			
		 *  Reads the download progress from the subtask name and updates the progress amount.
		 *  @see org.eclipse.core.runtime.IProgressMonitor#subTask(java.lang.String)
		 */ 
		public void subTask(String name) {		
			/**
			 * tamplet:
			 * Downloading:/org.eclipse.jst.doc.user/META-INF/ (1/8)
			 */
			status = name;
			try {
				// Current is the text between the bracket and firstSp; total is the text between
				// firstSp and the last secondSp. Names without firstSp, and any parse failure,
				// leave the progress unchanged.
				if (name.indexOf(firstSp) != -1){
					String current = name.substring(name.indexOf(bracket) + 1,name.indexOf(firstSp));
					String total = name.substring(name.indexOf(firstSp) + firstSp.length(),name.lastIndexOf(secondSp));
					int currentK = Integer.parseInt(current);
					int totalK = Integer.parseInt(total);	
					if (currentK != totalK){																						
						//update amount gif
						int gifamount = (getAmount() + finished - 1) * workload + workload * (currentwork - 1) / totalwork; //amount
						gifamount+=workload / totalwork * currentK / totalK;
						session.setAttribute("amountgif",new Integer(gifamount));															
					}						
				}
			} catch (Exception e) {				
			}
		}
		
		/**		 
		 *  Notifies that a task is completed.
		 *  @see org.eclipse.core.runtime.IProgressMonitor#done() 
		 */ 
		public void done() {
			finished++;		
			// Example: with 2 entries, finished starts at -1. The first done makes it 0, so
			// 100*(2+0-1)/2 = 50; the second makes it 1, giving 100.
			int gifamount = 100 * (getAmount() + finished - 1) / getAmount();
			session.setAttribute("amountgif",new Integer(gifamount));			
		}
		
		/**
		 *  Sets the task name to the given value.
		 *  @see org.eclipse.core.runtime.IProgressMonitor#setTaskName(java.lang.String)
		 */
		public void setTaskName(String name) { 
			/**
			 * Template:
			 * Downloading
			 */
			status = name;
			// Every task name containing the download text sets progress from the plug-ins
			// downloaded so far, then counts one more plug-in in currentwork.
			if (name.indexOf(download) != -1){
				int gifamount = (getAmount() + finished - 1) * workload + workload * currentwork / totalwork;
				session.setAttribute("amountgif",new Integer(gifamount));
				currentwork++;
			}						
		}		
	}
	
	/**
	 * Clean the current session value
	 */
	
	public void cleanSession(){
		// Drops the selection, progress and fetched-feature attributes so the next visit starts
		// fresh.
		session.removeAttribute("currentpage");
		session.removeAttribute("findingdata");	
		session.removeAttribute("process");
		session.removeAttribute("amountgif");
		session.removeAttribute("update_new");
		session.removeAttribute("update_exist");
		session.removeAttribute("errorinprepare");
		session.removeAttribute("remoteFeatures");		
	}
	
	/**
	 * It is to get the update.log's path
	 */
	
	public static String getLog(){
		String s = "";
		try{
			// The osgi.logfile property is used when set; otherwise, or if reading it throws, a
			// fixed workspace path is returned.
			s = System.getProperty("osgi.logfile", "eclipse/workspace/.metadata/.log");
		}catch(Exception e){
			s = "eclipse/workspace/.metadata/.log";
		}
		return s;
	}
	
	/**
	 * Find the features latest version from remote site
	 *
	 */
	
	private class Preparer extends Thread {
		
		UpdateBookData data = null;
		HttpSession session = null;
		
		Preparer(UpdateBookData updateData, HttpSession session){
			this.data = updateData;
			this.session = session;
		}
		
		public void run() {
			try{
				synchronized(data){
					// Holds data's monitor, so the fetch cannot overlap doUpdate on the same
					// instance.
					data.prepareRemoteFeatures();
				}
			}catch(Exception e){
				// The failure is flagged in the session for the page that polls the search.
				session.setAttribute("errorinprepare","true");
				HelpWebappPlugin.logError("error when finding updates",e);
			}
		}
	}
	
	/**
	 * Download missing files
	 *
	 */
	
	private class Downloader extends Thread{
		
		UpdateBookData data = null;
		HttpSession session = null;
		
		Downloader(UpdateBookData updateData, HttpSession session){
			this.data = updateData;
			this.session = session;
		}
		
		public void run() {			
			// The instance is shared with the request threads; doUpdate releases the static lock
			// when it ends.
			data.doUpdate(session);			
		}
	}
	
	/**
	 * Feature status 
	 *
	 */
	
	public class FeatureStatus{
		
		/**
		 * Set from the fetching thread and read by pages through getFindingStatus: total
		 * references, how many fetches have begun, and the last name.
		 */
		private int total = 0;
		private int current = 0;
		private String name = "";	
		
		public int getCurrent() {
			return current;
		}
		public void setCurrent(int current) {
			this.current = current;
		}		
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public int getTotal() {
			return total;
		}
		public void setTotal(int total) {
			this.total = total;
		}
	}	
}
