/*
 * Drives a browser-based update page for the help web application. It finds feature updates on a
 * remote update site, renders them as HTML check-box lists, and installs or updates the selected
 * features on the local site. The remote site URL comes from the first element of a bookmarks.xml
 * file under the plugin's install location. The remote feature array is loaded once, in the
 * foreground or by a Preparer thread, and cached in the object and in the session. Selections
 * travel as "id version" strings from check-box values into the session through initSession, and a
 * Downloader thread then runs doUpdate. Progress reaches the page through session attributes that
 * the progress monitors write.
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
 * Per-user state for the update pages, mixing rendering helpers, background worker threads and
 * progress monitors that share the fields declared below.
 */
public class UpdateBookData extends ActivitiesData {

    /**
     * First configured site of the current local configuration; features are installed into,
     * unconfigured from and listed from this site.
     */
    private IConfiguredSite localSite;

    /**
     * Shared by every instance; besides building parsers, finishUpdate also synchronizes on it to
     * guard the static lock.
     */
    private final static DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
            .newInstance();

    /**
     * Update-site URL text read from bookmarks.xml; the feature loaders pass it through
     * UpdateURLDecoder before building a URL, while installItem hands it to InstallCommand as
     * read.
     */
    private String remoteSite;

    /**
     * Number of element children under the bookmarks root, or 1 when the file cannot be read.
     */
    private int numOfsites;

    /**
     * Localized heading for the description row of each rendered feature, resolved once in
     * initBundle.
     */
    private String strDescription = null;

    private String lblVersion = null;

    /**
     * "id version" strings of features chosen for a fresh install, read from the session attribute
     * update_new.
     */
    private String[] selectedItems = null;

    /**
     * "id version" strings of features chosen for update, read from the session attribute
     * update_exist; one id may appear with several versions.
     */
    private String[] selectedUpdates = null;

    /**
     * Cached remote feature references; once non-null they are not fetched again, and the same
     * array is stored in the session under remoteFeatures.
     */
    private IFeatureReference[] remoteFeatures = null;

    /**
     * Latest local feature references read by getExistingDocs or generateExistFeaturesCb.
     */
    private IFeatureReference[] localFeatures = null;

    /**
     * Completion counter; doUpdate lowers it to 1 minus the number of selected entries, and each
     * PluginMonitor.done raises it by one, so it reaches 1 when all are done. Example: 3
     * selections give -2, then -1, 0, 1.
     */
    private int finished = 0;

    /**
     * Latest task or subtask name reported by a PluginMonitor, shown to the user as progress text.
     */
    protected String status = null;

    /**
     * Total selection count cached by getAmount; 0 means not yet computed.
     */
    private int amount = 0;

    HttpSession session = null;

    HttpServletResponse response = null;

    HttpServletRequest request = null;

    /**
     * Set when any install or update in a run fails; stays set until setError clears it.
     */
    protected boolean error = false;

    /**
     * Remote feature being installed; installItem sets it before creating the PluginMonitor, whose
     * constructor reads its plugin entry count.
     */
    IFeatureReference currentFeature = null;

    /**
     * Set by cancelInstall and copied into each PluginMonitor that installItem creates; doUpdate
     * resets it at the end of a run.
     */
    private boolean canceled = false;

    /**
     * 0 when no download run is active and 1 while a Downloader runs; it is static, so one run at
     * a time is allowed across all instances.
     */
    public static int lock = 0;

    /**
     * Progress of loading remote features: FeatureMonitor raises its current count and
     * prepareRemoteFeatures sets its total and last name.
     */
    private FeatureStatus findingStatus = new FeatureStatus();

    /**
     * The request field must be set before initBundle, since resource lookups read it. Any failure
     * is only logged, which can leave localSite or remoteSite null for later calls.
     */
    public UpdateBookData(ServletContext context, HttpServletRequest request,
            HttpServletResponse response) {
        super(context, request, response);
        this.session = request.getSession();
        this.response = response;
        this.request = request;
        try {
            initBundle();
            // Index 0 assumes the current configuration has at least one configured site; an empty
            // array throws here and is caught below.
            localSite = SiteManager.getLocalSite().getCurrentConfiguration()
                    .getConfiguredSites()[0];
            // Counting runs before getSites; both parse bookmarks.xml separately.
            setNumOfsites();
            remoteSite = getSites();
        } catch (Exception e) {
            HelpWebappPlugin.logError("UpdateBookData init problem", e);
        }
    }

    public String getRootPath() {
        return BaseHelpSystem.rootPath;
    }

    /**
     * Resolves the localized labels reused by every rendered feature row, using the request's
     * locale resources.
     */
    private void initBundle() {
        strDescription = ServletResources.getString("featureDescription",
                request);
        lblVersion = ServletResources.getString("lblVersion", request);
    }

    /**
     * Returns the given array itself, unfiltered; the local and remote arrays read by the list
     * builders all pass through here.
     */
    private IFeatureReference[] filterFeatures(IFeatureReference[] inputFeatures) {
        return inputFeatures;
    }

    /**
     * Escapes the five HTML-special characters so labels, ids and annotations can sit inside
     * element text and quoted attributes. String.valueOf turns null into "null". Example: a<b &
     * 'c' becomes a&lt;b &amp; &#39;c&#39;.
     */
    private static String escapeHtml(Object value) {
        String text = String.valueOf(value);
        StringBuffer buf = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '&':
                buf.append("&amp;");
                break;
            case '<':
                buf.append("&lt;");
                break;
            case '>':
                buf.append("&gt;");
                break;
            case '"':
                buf.append("&quot;");
                break;
            case '\'':
                buf.append("&#39;");
                break;
            default:
                buf.append(c);
            }
        }
        return buf.toString();
    }

    /**
     * A feature without a description yields an empty string rather than null, so the rendered
     * description row is just empty.
     */
    private static String getAnnotation(IFeature feature) {
        IURLEntry description = feature.getDescription();
        return description == null ? "" : description.getAnnotation();
    }

    /**
     * A remote feature is kept when at least one local feature shares its id and every local
     * feature with that id has a lower version. Example: local 1.0 with remote 1.1 is kept; local
     * 1.0 and 2.0 with remote 1.5 is dropped, because reaching 2.0 clears the flag and breaks. On
     * an exception the matches found so far are returned.
     */
    private List getExistFeatures(IFeatureReference[] localFeatures,
            IFeatureReference[] remoteFeatures) {
        boolean isMatch = false;

        List filteredResult = new ArrayList(localFeatures.length);
        try {
            // Loop the features from update site
            for (int idx = 0; idx < remoteFeatures.length; idx++) {
                // Loop the local features
                for (int j = 0; j < localFeatures.length; j++) {
                    // if feature id is the same
                    if (localFeatures[j].getVersionedIdentifier()
                            .getIdentifier()
                            .equals(remoteFeatures[idx].getVersionedIdentifier()
                                    .getIdentifier())) {
                        // Set on any id match; a later non-newer match for the same id clears it
                        // again.
                        isMatch = true;
                        // check if there is a newer version
                        if (!remoteFeatures[idx].getVersionedIdentifier()
                                .getVersion().isGreaterThan(
                                        localFeatures[j]
                                                .getVersionedIdentifier()
                                                .getVersion())) {
                            // Breaking here means a local copy at the same or higher version alone
                            // decides that this remote feature is not an update.
                            isMatch = false;
                            break;
                        }
                    }

                }
                // if contains features that can be updated, add to return list
                if (isMatch) {
                    filteredResult.add(remoteFeatures[idx]);
                }
                // Reset so the next remote feature starts without a match.
                isMatch = false;
            }
            return filteredResult;
        } catch (Exception e) {
            HelpWebappPlugin.logError(
                    "Error occur when get exist features", e);
            return filteredResult;
        }
    }

    /**
     * Returns the remote features whose id matches no local feature, so they can be installed
     * fresh. With no local features every remote feature is returned. On an exception it returns
     * null, which generateNewFeaturesCb treats as an empty list.
     */
    private List getNewFeatures(IFeatureReference[] localFeatures,
            IFeatureReference[] remoteFeatures) {
        List filteredResult = new ArrayList(remoteFeatures.length);
        boolean noneExist = false;
        // Shortcut: nothing local to compare against, so all remote features count as new.
        if (localFeatures.length == 0) {
            for (int i = 0; i < remoteFeatures.length; i++) {
                filteredResult.add(remoteFeatures[i]);
            }
        } else {
            try {
                // loop the features from update site
                for (int idx = 0; idx < remoteFeatures.length; idx++) {
                    // Assume the feature is new until some local feature with the same id string
                    // is found.
                    noneExist = true;
                    // loop the local features
                    for (int j = 0; j < localFeatures.length; j++) {
                        // if id is the same then set flag to false
                        if (localFeatures[j].getVersionedIdentifier()
                                .getIdentifier().toString().equals(
                                        remoteFeatures[idx]
                                                .getVersionedIdentifier()
                                                .getIdentifier().toString())) {
                            noneExist = false;
                            break;
                        }

                    }
                    // only if id is not same, features can be installed, add to
                    // return list
                    if (noneExist) {
                        filteredResult.add(remoteFeatures[idx]);
                    }
                }
            } catch (Exception e) {
                HelpWebappPlugin.logError("Error occur when get new features",
                        e);
                // Null rather than a partial list signals failure to the caller.
                return null;
            }
        }
        return filteredResult;
    }

    /*
     * this method lists all local features. return the feature list as a string
     */
    public String getExistingDocs() {
        // Renders every local feature as a collapsible list item whose anchor id is the feature's
        // index f. The name shown is the label, or the id when the label is empty, followed by the
        // version and a hidden description row. It also stores the array in the localFeatures
        // field. Any failure is logged and a localized error message is returned in place of the
        // list.
        String label = null;
        try {
            localFeatures = filterFeatures(localSite.getFeatureReferences());
            StringBuffer strControl = new StringBuffer(300);
            String packageTip = ServletResources
                    .getString("package_tip", request);
            String showDesc = ServletResources.getString("showdescription",
                    request);
            // An empty local site gets a localized message instead of markup.
            if (localFeatures.length == 0) {
                return ServletResources.getString("noLocalFeature", request);
            }
            // Generate format of the feature list
            for (int f = 0; f < localFeatures.length; f++) {

                label = localFeatures[f].getFeature(
                        new NullProgressMonitor()).getLabel();
                strControl.append(
                        "<li><img src='images/plus.gif' onClick='' class='collapsed' alt='").append(
                        showDesc).append("' title='").append(showDesc).append(
                        "'><img src='images/point.gif' alt=''><img src='images/package.jpg' alt='");
                strControl.append(packageTip);
                strControl
                        .append("' title='")
                        .append(packageTip)
                        .append(
                                "'><a id='").append(f).append(
                                "' href='javascript://needmodel' onkeydown=\"keyDownHandler(event.keyCode, this.parentNode.firstChild)\">");
                // The label is escaped here, while the localized strings from ServletResources are
                // appended without escaping.
                if (null != label && label.length() != 0) {
                    strControl.append(escapeHtml(label));
                } else {
                    strControl.append(escapeHtml(localFeatures[f]
                            .getVersionedIdentifier().getIdentifier()));
                }
                label = null;
                // The label field is cleared so the next feature cannot reuse it.
                strControl.append(" ").append(lblVersion).append(" ");
                strControl.append(escapeHtml(localFeatures[f].getVersionedIdentifier()
                        .getVersion().toString())).append("</a>").append('\n');
                strControl.append("<ul class='collapsed'>");
                strControl
                        .append("<li><img src='images/treeshow.gif' alt='")
                        .append(strDescription)
                        .append("' title='")
                        .append(strDescription)
                        .append("'><b>");
                strControl.append(strDescription);
                strControl.append(" </b>");
                strControl.append(escapeHtml(
                        getAnnotation(localFeatures[f].getFeature(new NullProgressMonitor())))).append(
                        "</li>");
                strControl.append("</ul>").append("</li>").append('\n');

            }
            return strControl.toString();
        } catch (Exception ex) {
            HelpWebappPlugin
                    .logError("Error occur when get exist docs", ex);
            return ServletResources
                    .getString("listLocalFeatureError", request);
        }

    }

    /**
     * Loads the remote feature list only when it is not cached yet, then publishes the array in
     * the session under remoteFeatures. Loading each feature with a FeatureMonitor advances
     * findingStatus, so a polling page can show current out of total. It holds this object's
     * monitor, which the Preparer thread also takes; both locks are reentrant, so there is no
     * deadlock.
     */
    public void prepareRemoteFeatures() throws IOException, CoreException {
        synchronized (this) {
            // A cached array skips the network fetch and is only republished to the session.
            if (null == remoteFeatures) {
                URL remoteUrl = new URL(UpdateURLDecoder.decode(remoteSite,
                        "UTF-8"));
                ISite remote = SiteManager.getSite(remoteUrl,
                        new NullProgressMonitor());
                // The total must be set before the loop so the progress ratio is meaningful from
                // the first feature on.
                remoteFeatures = filterFeatures(remote.getFeatureReferences());
                // set the count of found features
                if (null != remoteFeatures) {
                    int len = remoteFeatures.length;
                    findingStatus.setTotal(len);
                    // load each feature, the monitor counts the progress
                    for (int i = 0; i < len; i++) {
                        // getFeature with a FeatureMonitor forces each feature to load; its
                        // beginTask bumps findingStatus.current by one.
                        remoteFeatures[i].getFeature(new FeatureMonitor());
                        findingStatus.setName(remoteFeatures[i].getName());

                    }
                }

                // Set the finding result to session
                session.setAttribute("remoteFeatures", remoteFeatures);
            } else {
                // Keeps the session copy in step with the cached field so later getCurrentFeature
                // lookups find it.
                session.setAttribute("remoteFeatures", remoteFeatures);
            }
        }
    }
    /*
     * Generate the new install field
     */

    public String generateNewFeaturesCb() throws IOException {
        // Renders check boxes for the remote features that are not installed locally. Each box is
        // named update_new, its value is "id version" for initSession and doUpdate, and its id is
        // the full versioned identifier, which the label's for attribute also uses. On any failure
        // it logs, redirects to the site page with code conTimeout and returns an empty string.
        try {
            URL remoteUrl = new URL(UpdateURLDecoder.decode(remoteSite,
                    "UTF-8"));
            // If the remote features are not loaded yet, fetch them
            if (null == remoteFeatures) {
                ISite remote = SiteManager.getSite(remoteUrl,
                        new NullProgressMonitor());
                remoteFeatures = filterFeatures(remote.getFeatureReferences());
                // Set the finding result to session
                session.setAttribute("remoteFeatures", remoteFeatures);
            }
            // A local variable that shadows the field, so this method leaves the localFeatures
            // field untouched.
            IFeatureReference[] localFeatures = filterFeatures(localSite
                    .getFeatureReferences());
            // May return null after an internal error, which the check below handles like an empty
            // result.
            List newFeatures = getNewFeatures(localFeatures, remoteFeatures);
            StringBuffer strControl = new StringBuffer(300);
            String label = null;
            if (null == newFeatures || newFeatures.size() == 0) {
                return "&nbsp;&nbsp;&nbsp;"
                        + ServletResources.getString("noIntall", request);
            } else {
                String showDesc = ServletResources.getString("showdescription",
                        request);
                String packageTip = ServletResources.getString("package_tip",
                        request);
                for (Iterator features = newFeatures.iterator(); features
                        .hasNext();) {
                    IFeatureReference feature = (IFeatureReference) features
                            .next();
                    label = feature.getFeature(new NullProgressMonitor())
                            .getLabel();
                    // The checkbox value "id version" is split on the single space later, so it
                    // relies on ids and versions that contain no spaces.
                    strControl
                            .append(
                                    "<li><input onClick=\"isValid();\" type=\"checkbox\" onkeydown=\"keyDownHandler(event.keyCode, this.nextSibling)\" name=\"update_new\"")
                            .append(" id=\"").append(
                                    escapeHtml(feature.getVersionedIdentifier().toString()))
                            .append("\"").append(" value=\"").append(
                                    escapeHtml(feature.getVersionedIdentifier()
                                            .getIdentifier()))
                            .append(" ").append(
                                    escapeHtml(feature.getVersionedIdentifier()
                                            .getVersion().toString())).append(
                                    "\">")
                            .append(
                                    "<img src='images/plus.gif' onClick='' class='collapsed' alt='").append(
                                    showDesc).append("' title='").append(
                                    showDesc).append(
                                    "'><img src='images/point.gif' alt=''><img src='images/package.jpg' alt='");
                    strControl
                            .append(packageTip).append("' title='").append(
                                    packageTip).append("'>");
                    // The label's for attribute repeats the checkbox id so that clicking the name
                    // toggles the box.
                    strControl.append("<label for='").append(
                            escapeHtml(feature.getVersionedIdentifier().toString()));
                    strControl.append("'>");
                    if (null != label && label.length() != 0) {
                        strControl.append(escapeHtml(label));
                    } else {
                        strControl.append(escapeHtml(feature.getVersionedIdentifier()
                                .getIdentifier()));
                    }
                    label = null;
                    strControl.append(" ").append(lblVersion).append(" ");
                    strControl.append(escapeHtml(feature.getVersionedIdentifier()
                            .getVersion().toString()));
                    strControl.append("</label>").append('\n');
                    strControl.append("<ul class='collapsed'>");
                    strControl
                            .append("<li><img src='images/treeshow.gif' alt='")
                            .append(strDescription)
                            .append("' title='")
                            .append(strDescription)
                            .append("'><b>");
                    strControl.append(strDescription);

                    strControl.append(" </b>");
                    strControl.append(escapeHtml(
                            getAnnotation(feature.getFeature(new NullProgressMonitor())))).append(
                            "</li>");
                    strControl.append("</ul>").append("</li>");
                }
                return strControl.toString();
            }
        } catch (Exception e) {
            HelpWebappPlugin
                    .logError(
                            "Control genetate problem in get new features from server",
                            e);
            // sendRedirect can throw IOException, which the method declares; the empty string is
            // returned after the redirect.
            response.sendRedirect("updateSite.jsp?code=conTimeout");
        }
        return "";

    }
    /*
     * Generate the existing install field
     */

    public String generateExistFeaturesCb() throws IOException {
        // Same rendering as generateNewFeaturesCb, but for remote features that are newer versions
        // of installed ones; boxes are named update_exist. It also refreshes the localFeatures
        // field. On failure it logs, redirects with code conTimeout and returns an empty string.
        try {
            URL remoteUrl = new URL(UpdateURLDecoder.decode(remoteSite,
                    "UTF-8"));
            if (null == remoteFeatures) {
                ISite remote = SiteManager.getSite(remoteUrl,
                        new NullProgressMonitor());
                remoteFeatures = filterFeatures(remote.getFeatureReferences());
                // Set the finding result to session
                session.setAttribute("remoteFeatures", remoteFeatures);
            }
            localFeatures = filterFeatures(localSite.getFeatureReferences());
            // Never null; on an internal error it returns the partial list found so far.
            List existFeatures = getExistFeatures(localFeatures, remoteFeatures);
            StringBuffer strControl = new StringBuffer(300);
            String label = null;
            if (null == existFeatures || existFeatures.size() == 0) {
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

                    label = feature.getFeature(new NullProgressMonitor())
                            .getLabel();
                    strControl.append("<li>");

                    // The same "id version" value format is used, so doUpdate can group entries by
                    // id with getUniqueFeatures and getFeatureVersions.
                    strControl
                            .append(
                                    "<input onClick=\"isValid();\" type=\"checkbox\" onkeydown=\"keyDownHandler(event.keyCode, this.nextSibling)\" name=\"update_exist\"")
                            .append(" id=\"").append(
                                    escapeHtml(feature.getVersionedIdentifier().toString()))
                            .append("\"").append(" value=\"").append(
                                    escapeHtml(feature.getVersionedIdentifier()
                                            .getIdentifier()))
                            .append(" ").append(
                                    escapeHtml(feature.getVersionedIdentifier()
                                            .getVersion().toString())).append(
                                    "\">")
                            .append(
                                    "<img src='images/plus.gif' onClick='' class='collapsed' alt='").append(
                                    showDesc).append("' title='").append(
                                    showDesc).append(
                                    "'><img src='images/point.gif' alt=''><img src='images/package.jpg' alt='");
                    strControl
                            .append(packageTip).append("' title='").append(
                                    packageTip).append("'>");
                    strControl.append("<label for='").append(
                            escapeHtml(feature.getVersionedIdentifier().toString()));
                    strControl.append("'>");
                    if (null != label && label.length() != 0) {
                        strControl.append(escapeHtml(label));
                    } else {
                        strControl.append(escapeHtml(feature.getVersionedIdentifier()
                                .getIdentifier()));
                    }
                    label = null;
                    strControl.append(" ").append(lblVersion).append(" ");
                    strControl.append(escapeHtml(feature.getVersionedIdentifier()
                            .getVersion().toString()));
                    strControl.append("</label>");
                    strControl.append("<ul class='collapsed'>");
                    strControl
                            .append("<li><img src='images/treeshow.gif' alt='")
                            .append(strDescription)
                            .append("' title='")
                            .append(strDescription)
                            .append("'><b>");
                    strControl.append(strDescription);

                    strControl.append(" </b>");
                    strControl.append(escapeHtml(
                            getAnnotation(feature.getFeature(new NullProgressMonitor())))).append(
                            "</li>");
                    strControl.append("</ul>").append("</li>");
                }
                return strControl.toString();
            }
        } catch (Exception e) {
            HelpWebappPlugin
                    .logError(
                            "Control genetate problem in get new features list from server",
                            e);
            response.sendRedirect("updateSite.jsp?code=conTimeout");
        }
        return "";

    }

    public IConfiguredSite getLocalSite() {
        return localSite;
    }

    public String getRemoteSite() {
        return remoteSite;
    }

    /**
     * Returns the first space-separated token of each entry, without duplicates, in order of first
     * appearance. Example: ["f 1.0", "f 2.0", "g 1.0"] gives ["f", "g"].
     */
    public List getUniqueFeatures(String[] input) {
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
     * Collects the second token of every entry whose first token equals feature. Example: feature
     * "f" with ["f 1.0", "f 2.0", "g 1.0"] gives ["1.0", "2.0"]. A matching entry without a space
     * throws ArrayIndexOutOfBoundsException.
     */
    public List getFeatureVersions(String feature, String[] featuresWithVersion)
            throws Exception {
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
     * Installs one feature version from remoteSite into the local site's path and reports success.
     * A false result from the command also sets error; an exception returns false but is only
     * logged.
     */
    public boolean installItem(String id, String version) {
        try {
            // Must run before the PluginMonitor is built, because its constructor reads
            // currentFeature to size totalwork.
            currentFeature = getCurrentFeature(id, version);
            String localPath = localSite.getSite().getURL().getPath();
            InstallCommand command = new InstallCommand(id, version, remoteSite,
                    localPath, "false");
            // A monitor created while canceled is true starts out canceled, so once cancelInstall
            // is called the remaining installs in the same run begin canceled.
            PluginMonitor monitor = new PluginMonitor();
            monitor.setCanceled(canceled);
            // Publishing the monitor lets cancelInstall reach the install that is currently
            // running.
            session.setAttribute("monitor", monitor);
            if (command.run(monitor)) {
                return true;
            }
            error = true;
            return false;
        } catch (Exception e) {
            HelpWebappPlugin.logError("installation problem", e);
            return false;
        }

    }

    /**
     * Finds the remote reference with this id, compared without regard to case, and exactly this
     * version. It reads the array from the session and overwrites the remoteFeatures field with
     * it. It returns null when nothing matches, or when the lookup throws, for example because the
     * session has no array.
     */
    private IFeatureReference getCurrentFeature(String id, String version) {
        try {
            IFeatureReference currentFeature = null;
            remoteFeatures = (IFeatureReference[]) session
                    .getAttribute("remoteFeatures");
            for (int i = 0; i < remoteFeatures.length; i++) {
                // The version text is parsed into a PluginVersionIdentifier, so the comparison is
                // by version value rather than by string.
                if (remoteFeatures[i].getVersionedIdentifier()
                        .getIdentifier().equalsIgnoreCase(id)
                        && remoteFeatures[i].getVersionedIdentifier()
                                .getVersion().equals(
                                        new PluginVersionIdentifier(version))) {
                    currentFeature = remoteFeatures[i];
                    return currentFeature;
                }
            }
            return currentFeature;

        } catch (Exception e) {
            HelpWebappPlugin.logError("error when get local features", e);
            return null;
        }

    }

    /**
     * True only after the last PluginMonitor.done of a run brings the counter to 1.
     */
    public boolean isFinished() {

        return finished == 1;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Disables the given feature version on the local site's path; failures are logged and not
     * reported to the caller.
     */
    public void uninstallItem(String id, String version) {
        try {
            String localPath = localSite.getSite().getURL().getPath();
            DisableCommand dc = new DisableCommand(id, version, localPath,
                    "false");
            dc.run();
        } catch (Exception e) {
            HelpWebappPlugin.logError("uninstallation problem", e);
        }
    }

    /**
     * Unconfigures every local feature with this id, whatever its version, then installs each
     * requested version in order. It returns false at the first failed install, leaving later
     * versions uninstalled and the unconfigured features still unconfigured.
     */
    public boolean updateItem(String feature, List versions) {
        try {
            // Passing false searches all feature references of the site, not just the configured
            // ones, so disabled copies are unconfigured as well.
            IFeature[] features = searchSite(feature, localSite, false);
            for (int idx = 0; idx < features.length; idx++) {
                localSite.unconfigure(features[idx]);

            }
            for (Iterator vIt = versions.iterator(); vIt.hasNext();) {
                if (!installItem(feature, (String) vIt.next())) {
                    return false;
                }
            }
        } catch (Exception e) {
            HelpWebappPlugin.logError("installation problem", e);
            return false;
        }
        return true;
    }

    /**
     * Collects the loaded features whose id equals featureId exactly. When onlyConfigured is true
     * it scans only the configured features, otherwise every reference on the site. Each reference
     * is loaded with a null monitor.
     */
    public static IFeature[] searchSite(String featureId, IConfiguredSite site,
            boolean onlyConfigured) throws CoreException {
        Object[] configuredFeatures;
        if (onlyConfigured) {
            configuredFeatures = site.getConfiguredFeatures();
        } else {
            configuredFeatures = site.getSite().getFeatureReferences();
        }
        Vector result = new Vector();
        for (int i = 0; i < configuredFeatures.length; i++) {
            IFeature feature = ((IFeatureReference) configuredFeatures[i])
                    .getFeature(null);
            String id = feature.getVersionedIdentifier().getIdentifier();
            if (featureId.equals(id))
                result.add(feature);
        }
        return (IFeature[]) result.toArray(new IFeature[result.size()]);
    }

    /**
     * Renders each local feature whose id and version text match an "id version" entry, confirming
     * what was installed. Anchor ids are the feature's index in the local array. Versions are
     * compared as strings, so 1.0 and 1.0.0 would not match. On failure a localized error message
     * is returned.
     */
    public String printSuccessDownloads(String[] featuresWithVersion) {
        StringBuffer strResult = new StringBuffer(300);
        String showDes = ServletResources.getString("showdescription", request);
        String packageTip = ServletResources
                .getString("package_tip", request);
        IFeatureReference[] localFeatures = filterFeatures(localSite
                .getFeatureReferences());
        String label = null;
        try {
            // Loop the installed features
            for (int idx = 0; idx < featuresWithVersion.length; idx++) {
                // Each entry must hold a space; one without a space throws when index 1 is read,
                // and the catch below turns that into the error message.
                String[] splitted = featuresWithVersion[idx].split(" ");
                // Loop the local feature to find the installed features
                for (int j = 0; j < localFeatures.length; j++) {
                    // check if this feature is successfully installed
                    if (localFeatures[j].getVersionedIdentifier()
                            .getIdentifier().equals(splitted[0])
                            && localFeatures[j].getVersionedIdentifier()
                                    .getVersion().toString().equals(splitted[1])) {
                        // Generate the format of each feature
                        label = localFeatures[j]
                                .getFeature(new NullProgressMonitor())
                                .getLabel();
                        // Same item layout as getExistingDocs, so the page scripts handle both
                        // lists alike.
                        strResult.append("<li>");
                        strResult
                                .append(
                                        "<img src='images/plus.gif' onClick='' class='collapsed' alt='").append(
                                        showDes).append("' title='").append(
                                        showDes).append(
                                        "'><img src='images/point.gif' alt=''><img src='images/package.jpg' alt='");
                        strResult.append(packageTip);
                        strResult
                                .append("' title= '")
                                .append(packageTip)
                                .append(
                                        "'><a id='").append(j).append(
                                        "' href='javascript://needmodel'  onkeydown=\"keyDownHandler(event.keyCode, this.parentNode.firstChild)\">");
                        if (null != label && label.length() != 0) {
                            strResult.append(escapeHtml(label));
                        } else {
                            strResult.append(escapeHtml(localFeatures[j]
                                    .getVersionedIdentifier().getIdentifier()));
                        }
                        label = null;
                        strResult.append(" ").append(lblVersion).append(" ");
                        strResult.append(escapeHtml(localFeatures[j]
                                .getVersionedIdentifier().getVersion()
                                .toString())).append("</a>").append("\n");
                        strResult.append("<ul class='collapsed'>\n");
                        strResult.append(
                                "<li><img src='images/treeshow.gif' alt='")
                                .append(strDescription).append("' title='")
                                .append(strDescription).append("'><b>");
                        strResult.append(strDescription);
                        strResult.append(" </b>");
                        strResult.append(escapeHtml(
                                getAnnotation(localFeatures[j]
                                        .getFeature(new NullProgressMonitor()))))
                                .append("</li>\n");
                        strResult.append("</ul>").append("</li>\n");
                    }
                }
            }
            return strResult.toString();
        } catch (Exception e) {
            HelpWebappPlugin.logError("Control generation problem", e);
            return ServletResources.getString("listDownloadFeatureError",
                    request);
        }

    }

    /**
     * Parses bookmarks.xml from the plugin location relative to the working directory and returns
     * the url attribute of the root's first element child. It returns null when there is no such
     * element or parsing fails; the failure is logged. An element without a url attribute throws
     * and ends in the same null.
     */
    public String getSites() throws IOException {
        try {
            documentBuilderFactory.setNamespaceAware(true);
            DocumentBuilder parser = documentBuilderFactory.newDocumentBuilder();
            Document doc = parser.parse("./" + getPluginLocation() + "bookmarks.xml");
            Node root = doc.getDocumentElement();
            NodeList list = root.getChildNodes();
            int nodesAmount = list.getLength();
            for (int idx = 0; idx < nodesAmount; idx++) {
                Node node = list.item(idx);
                // Text and comment nodes among the children are skipped; only the first element
                // counts.
                if (Node.ELEMENT_NODE == node.getNodeType()) {
                    NamedNodeMap map = list.item(idx).getAttributes();
                    return map.getNamedItem("url").getNodeValue();
                }
            }
        } catch (Exception e) {
            HelpWebappPlugin.logError("site load problem", e);
        }
        return null;
    }

    /**
     * Reports whether a connection to remoteSite can be opened; any exception, including a null or
     * malformed URL, yields false.
     */
    public boolean testSite() {
        try {
            URL url = new URL(remoteSite);
            URLConnection uc = url.openConnection();
            uc.connect();
            // Only HTTP connections have disconnect; other URL kinds are left as they are.
            if (uc instanceof HttpURLConnection) {
                ((HttpURLConnection) uc).disconnect();
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public int getNumOfsites() {
        return numOfsites;
    }

    /**
     * Counts the element children of the bookmarks root. A read or parse failure sets the count to
     * 1, so callers still see a single site.
     */
    public void setNumOfsites() {
        try {
            documentBuilderFactory.setNamespaceAware(true);
            DocumentBuilder parser = documentBuilderFactory.newDocumentBuilder();
            Document doc = parser.parse("./" + getPluginLocation() + "bookmarks.xml");
            Node root = doc.getDocumentElement();
            NodeList list = root.getChildNodes();
            numOfsites = 0;
            for (int idx = 0; idx < list.getLength(); idx++) {
                if (Node.ELEMENT_NODE == list.item(idx).getNodeType()) {
                    numOfsites++;
                }
            }
        } catch (Exception e) {
            numOfsites = 1;
        }
    }

    public void applyChange() {
        OperationsManager.applyChangesNow();
    }

    /**
     * Returns the bundle location after its first '@'; with no '@', indexOf gives -1 and the whole
     * string is returned. On an exception a fixed relative plugin path is used.
     */
    public String getPluginLocation() {
        try {
            Plugin plugin = HelpWebappPlugin.getDefault();
            Bundle bundle = plugin.getBundle();
            String fullStr = bundle.getLocation();
            return fullStr.substring(fullStr.indexOf("@") + 1);
        } catch (Exception ex) {
            return "plugins/org.eclipse.help.webapp_3.1.0/";
        }

    }

    /**
     * The finding attribute is set before the thread starts, so a page that polls right after this
     * call already sees the search as running.
     */
    public void prepare(HttpSession session) {
        session.setAttribute("finding", "true");
        new Preparer(this, session).start();
    }

    /**
     * Background thread that fills the remote feature cache; a failure sets errorinprepare in the
     * session for the page to pick up.
     */
    private class Preparer extends Thread {

        UpdateBookData data = null;

        HttpSession session = null;

        Preparer(UpdateBookData data, HttpSession session) {
            this.data = data;
            this.session = session;
        }

        /**
         * Holding data's monitor keeps doUpdate, which is synchronized on the same object, from
         * running while the remote features load.
         */
        public void run() {
            try {
                synchronized (data) {
                    data.prepareRemoteFeatures();
                }
            } catch (Exception e) {
                session.setAttribute("errorinprepare", "true");
                HelpWebappPlugin
                        .logError("error when finding updates", e);
            }
        }

    }

    /**
     * Starts a Downloader unless another run holds the static lock, and reports whether it started
     * one. The check and set happen under the shared factory's monitor, so two requests cannot
     * both take the lock. doUpdate's finally block releases it.
     */
    public boolean finishUpdate(HttpSession session) {
        synchronized (documentBuilderFactory) {
            if (0 != lock) {
                return false;
            } else {
                lock = 1;
            }
        }
        new Downloader(this, session).start();
        return true;
    }

    /**
     * Background thread that runs doUpdate, so the request that starts the download can return at
     * once.
     */
    private class Downloader extends Thread {

        UpdateBookData data = null;

        HttpSession session = null;

        Downloader(UpdateBookData data, HttpSession session) {
            this.data = data;
            this.session = session;
        }

        public void run() {
            data.doUpdate(session);

        }

    }

    /**
     * Runs one install or update pass from the session selections: new installs only, updates
     * only, or both with installs first. It sets finished to 1 minus the entry count so that the
     * monitors' done calls bring it to 1. It ends with applyChange, then resets canceled and
     * removes filterTag. The static lock is released in finally, even after an exception.
     */
    public synchronized void doUpdate(HttpSession session) {
        try {
            synchronized (this) {
                // Branches on which attributes initSession stored; this first branch assumes
                // update_exist is present.
                if (null == session.getAttribute("update_new")) {
                    selectedUpdates = (String[]) session
                            .getAttribute("update_exist");
                    // Starting from 0, finished becomes 1 - n; example: 4 update entries give -3,
                    // reaching 1 after four done calls.
                    finished = finished - selectedUpdates.length;
                    finished++;
                    List filteredUpdates = getUniqueFeatures(selectedUpdates);
                    for (Iterator updates = filteredUpdates.iterator(); updates
                            .hasNext();) {
                        String update = (String) updates.next();
                        if (!updateItem(update, getFeatureVersions(update,
                                selectedUpdates))) {
                            error = true;
                        }
                    }
                    applyChange();
                } else if (null == session.getAttribute("update_exist")) {
                    selectedItems = (String[]) session
                            .getAttribute("update_new");
                    // One install per selected entry, so n entries need n done calls to finish.
                    finished = finished - selectedItems.length;
                    finished++;
                    for (int idx = 0; idx < selectedItems.length; idx++) {

                        String[] strItem = selectedItems[idx].split(" ");
                        if (!installItem(strItem[0], strItem[1])) {
                            error = true;
                        }
                    }
                    applyChange();
                } else {
                    // Both lists are present: finished is lowered by the size of both, and every
                    // entry is installed or updated before applyChange runs once.
                    selectedItems = (String[]) session
                            .getAttribute("update_new");
                    selectedUpdates = (String[]) session
                            .getAttribute("update_exist");
                    finished = finished - selectedUpdates.length;
                    finished = finished - selectedItems.length;
                    finished++;

                    // New features are installed before existing ones are updated.
                    for (int idx = 0; idx < selectedItems.length; idx++) {

                        String[] strItem = selectedItems[idx].split(" ");
                        if (!installItem(strItem[0], strItem[1])) {
                            error = true;
                        }
                    }

                    // Updates are grouped by id so each feature is unconfigured once, then all its
                    // selected versions are installed.
                    List filteredUpdates = getUniqueFeatures(selectedUpdates);
                    for (Iterator updates = filteredUpdates.iterator(); updates
                            .hasNext();) {
                        String update = (String) updates.next();
                        if (!updateItem(update, getFeatureVersions(update,
                                selectedUpdates))) {
                            error = true;
                        }
                    }
                    applyChange();
                }
                // Cleared so a later run does not start its monitors already canceled.
                canceled = false;
                session.removeAttribute("filterTag");
            }
        } catch (Exception e) {
            HelpWebappPlugin.logError("error in install", e);
        } finally {
            // Releases the lock that finishUpdate took, on both success and failure.
            lock = 0;
        }
    }

    public String[] getSelectedItems() {
        return selectedItems;
    }

    public String[] getSelectedUpdates() {
        return selectedUpdates;
    }

    /**
     * Copies the checked update_new and update_exist request values into session attributes of the
     * same names, so the Downloader thread can read them later. When neither is present it
     * redirects to the completion page with status completeNoneUpdate and stores nothing.
     */
    public static void initSession(HttpServletRequest request,
            HttpServletResponse response, HttpSession session) {

        if (null == request.getParameterValues("update_new")
                && null == request.getParameterValues("update_exist")) {
            try {
                response.sendRedirect("updateComplete.jsp?status=completeNoneUpdate");
            } catch (IOException ioe) {
                HelpWebappPlugin.logError("error when redirect to error page",
                        ioe);
            }
        } else if (null == request.getParameterValues("update_new")) {
            String[] selectedUpdates = request
                    .getParameterValues("update_exist");
            session.setAttribute("update_exist", selectedUpdates);
        } else if (null == request.getParameterValues("update_exist")) {
            String[] selectedItems = request.getParameterValues("update_new");
            session.setAttribute("update_new", selectedItems);
        } else {
            String[] selectedUpdates = request
                    .getParameterValues("update_exist");
            String[] selectedItems = request.getParameterValues("update_new");
            session.setAttribute("update_new", selectedItems);
            session.setAttribute("update_exist", selectedUpdates);
        }

    }

    /**
     * Raw counter, negative during a run; see isFinished for the completion test.
     */
    public int getFinished() {
        return finished;
    }

    /**
     * Total number of selected entries, computed once from the session and then cached. Example: 2
     * new installs and 1 update give 3. It stays 0, and is computed again on the next call, when
     * no selection is found.
     */
    public int getAmount() {
        if (amount == 0) {
            if (selectedItems == null) {
                selectedItems = (String[]) session.getAttribute("update_new");
            }
            if (selectedUpdates == null) {
                selectedUpdates = (String[]) session
                        .getAttribute("update_exist");
            }
            if (null != selectedItems) {
                amount += selectedItems.length;

            }
            if (null != selectedUpdates) {
                amount += selectedUpdates.length;
            }

        }
        return amount;
    }

    /**
     * True once any install or update in a run has failed.
     */
    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    /**
     * Marks the run canceled, forwards that to the running monitor if one is in the session, and
     * then removes the selection and progress attributes from the session.
     */
    public void cancelInstall() {
        canceled = true;
        PluginMonitor monitor = (PluginMonitor) session
                .getAttribute("monitor");
        if (null != monitor) {
            monitor.setCanceled(canceled);
        }
        cleanSession();
    }

    /**
     * Reads the session that the plugin keeps plugin-wide through getManagerSession, not a
     * per-request session.
     */
    public static HttpSession getSession() {
        return (HttpSession) HelpWebappPlugin.getDefault()
                .getManagerSession();
    }

    /**
     * Stores the session in the plugin-wide holder that getSession reads.
     */
    public static void setSession(HttpSession session) {
        HelpWebappPlugin.getDefault().setManagerSession(session);
    }

    /**
     * Install monitor that turns the update framework's task and subtask messages into a
     * percentage in the session attribute amountgif. Each selected entry owns a slice of 100 /
     * getAmount() percent, split across its plugin entries and, within one plugin, by the
     * downloaded bytes.
     */
    public class PluginMonitor extends NullProgressMonitor {

        /**
         * The Downloading message without its final character; setTaskName uses it as a substring
         * to recognise download tasks.
         */
        private String download = Messages.FeatureContentProvider_Downloading
                .substring(0,
                        Messages.FeatureContentProvider_Downloading.length() - 1);

        /**
         * Download-size message template whose literal parts between the placeholders are cut out
         * below to parse progress messages.
         */
        private String bytes = Messages.InstallMonitor_DownloadSizeLong;;

        private String firstSp = "";

        private String secondSp = "";

        private char bracket = '(';

        /**
         * Plugin entry count of currentFeature; it stays 0 if that lookup fails.
         */
        private int totalwork = 0;

        /**
         * Number of download tasks seen so far for the current feature.
         */
        private int currentwork = 0;

        /**
         * Percentage share of one selected entry, set in beginTask.
         */
        private int workload = 0;

        /**
         * Splits the size template into parts. For a template such as ({0} of {1} KB) the bracket
         * is '(', firstSp is " of " and secondSp is " KB", because the final character is dropped.
         */
        PluginMonitor() {
            // The template's first character marks where the current-size number starts in a
            // message.
            bracket = bytes.charAt(0);
            // separators between the placeholders of the download size message
            firstSp = bytes.substring(bytes.indexOf('}') + 1, bytes
                    .lastIndexOf('{'));
            // The end index length() - 1 leaves out the template's last character.
            secondSp = bytes.substring(bytes.lastIndexOf('}') + 1, bytes
                    .length() - 1);
            // Relies on installItem having set currentFeature; a failure is logged and totalwork
            // stays 0.
            try {
                totalwork = currentFeature.getFeature(new NullProgressMonitor())
                        .getPluginEntryCount();
            } catch (Exception e) {
                HelpWebappPlugin.logError("error when count plugins of feature", e);
            }
        }

        /**
         * Integer division: 3 selected entries give 33 per entry. getAmount must be positive here,
         * otherwise this throws ArithmeticException.
         */
        public void beginTask(String name, int totalWork) {
            this.workload = 100 / (getAmount());

        }

        /**
         * Records the subtask as the status, and for download-size messages moves amountgif
         * partway through the current plugin. Parse errors are swallowed, so messages of another
         * shape only update the status.
         */
        public void subTask(String name) {
            status = name;
            try {
                if (name.indexOf(firstSp) != -1) {
                    // With message (120 of 480 KB) and the separators above, current is "120" and
                    // total is "480".
                    String current = name.substring(name.indexOf(bracket) + 1,
                            name.indexOf(firstSp));
                    String total = name.substring(name.indexOf(firstSp)
                            + firstSp.length(), name.lastIndexOf(secondSp));
                    int currentK = Integer.parseInt(current);
                    int totalK = Integer.parseInt(total);

                    // A download that has reached its total is left to setTaskName and done, so
                    // this block only reports partial progress.
                    if (currentK != totalK) {
                        // Base percent is the finished entries times workload plus this feature's
                        // completed plugins. Example: amount 3, finished -1 (one done), workload
                        // 33, totalwork 4, currentwork 2 gives 1*33 + 33*1/4 = 41.
                        int gifamount = (getAmount() + finished - 1)
                                * this.workload + this.workload
                                * (currentwork - 1) / totalwork;
                        // Evaluated left to right in integers: 33 / 4 = 8, then 8 * 120 / 480 = 2,
                        // giving 43 in the example.
                        gifamount += this.workload / totalwork * currentK
                                / totalK;
                        session.setAttribute("amountgif", new Integer(
                                gifamount));

                    }

                }
            } catch (Exception e) {

            }

        }

        /**
         * Called once per completed install; raising finished also drives isFinished.
         */
        public void done() {
            finished++;
            // Example with amount 3: finished -1 gives 100*1/3 = 33, 0 gives 66, and 1 gives 100.
            int gifamount = 100 * (getAmount() + finished - 1) / getAmount();
            session.setAttribute("amountgif", new Integer(gifamount));
        }

        /**
         * Records the task name as the status; for a download task it sets amountgif to the base
         * percent for the current plugin and then moves on to the next plugin.
         */
        public void setTaskName(String name) {
            status = name;
            if (name.indexOf(download) != -1) {
                // Example: amount 3, finished -2, workload 33, totalwork 4, currentwork 1 gives
                // 0*33 + 33*1/4 = 8.
                int gifamount = (getAmount() + finished - 1) * this.workload
                        + this.workload * currentwork / totalwork;

                session.setAttribute("amountgif", new Integer(gifamount));
                // Incremented after the percentage is computed, so the first download task of a
                // feature reports that feature's starting point.
                currentwork++;
            }

        }

    }

    /**
     * Monitor passed to getFeature while remote features load; it counts how many features have
     * begun loading.
     */
    public class FeatureMonitor extends NullProgressMonitor {

        FeatureMonitor() {
        }

        /**
         * Each call adds one to the shared findingStatus, so current counts loads begun against
         * the total that prepareRemoteFeatures set.
         */
        public void beginTask(String name, int totalWork) {
            findingStatus.setCurrent(findingStatus.getCurrent() + 1);
        }
    }

    /**
     * Null until a loader has fetched the remote site.
     */
    public IFeatureReference[] getRemoteFeatures() {
        return remoteFeatures;
    }

    /**
     * Replaces the request and response used for resource lookups and redirects; the stored
     * session is not changed.
     */
    public void initData(HttpServletResponse response,
            HttpServletRequest request) {
        this.response = response;
        this.request = request;
    }

    /**
     * Returns the live object, so a polling caller sees values that change while the Preparer
     * thread runs.
     */
    public FeatureStatus getFindingStatus() {
        return findingStatus;
    }

    /**
     * Mutable progress record for remote feature loading: total features, how many have begun
     * loading, and the name of the last one loaded.
     */
    public class FeatureStatus {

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

    /**
     * Removes the per-run session attributes, including the selections and the cached remote
     * features, so the next visit starts fresh. The monitor attribute is not among them.
     */
    public void cleanSession() {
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
     * Returns the osgi.logfile system property, or a relative workspace log path when the property
     * is unset or cannot be read.
     */
    public static String getLog() {
        String s = "";
        try {
            s = System.getProperty("osgi.logfile", "eclipse/workspace/.metadata/.log");
        } catch (Exception e) {
            s = "eclipse/workspace/.metadata/.log";
        }
        return s;
    }

}
