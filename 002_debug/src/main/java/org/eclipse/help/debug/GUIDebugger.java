/*
 * Builds an HTML report of criteria for the tocs whose plug-in ID matches a configured book name
 * and writes it to debug_report.html in the user's home directory. The constructor does all the
 * work: for each matching toc it sets currentToc, then checkToc and checkTopic walk the navigation
 * tree and append nested lists to result. For each node that has subtopics, getShould merges the
 * criteria of all descendant topics and drops the values the node itself already lists. It then
 * keeps only the keys declared by the node (or, for a topic, by its ancestors or the toc) and
 * shows what remains in blue beside the node's own criteria.
 */
package org.eclipse.help.debug;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.help.IFilterableResource;
import org.eclipse.help.ITopic;
import org.eclipse.help.internal.HelpPlugin;
import org.eclipse.help.internal.model.INavigationElement;
import org.eclipse.help.internal.model.ITopicElement;
import org.eclipse.help.internal.toc.Toc;
import org.eclipse.help.internal.toc.Topic;

public class GUIDebugger {
	
	/**
	 * Holds the toc being processed. getShould(Topic) and getError use it to find a topic's
	 * ancestor path, so it must be set before that toc's topics are checked.
	 */
	Toc currentToc;
	
	private static final String USER_HOME = "user.home";
	private static final String LINE_SEPARATOR = "line.separator";
	private static final String REPORT_FILE = "/debug_report.html";
	
	
	String userhome = System.getProperty(USER_HOME);
	String newline = System.getProperty(LINE_SEPARATOR);
	
	/**
	 * Accumulates the report body, which is wrapped in html and body tags only when the file is
	 * written.
	 */
	StringBuffer result = new StringBuffer();
	StringBuffer message = new StringBuffer();
	
	private GUIDebugger() {}
	
	GUIDebugger(List tocs) {
		String books = DebugPlugin.getConfig(DebugPlugin.TOC_DEGUG_NAME);
		//multiple book names can used "," to seperate)
		String[] bookNames = books.split(","); 
		
		Iterator it = tocs.iterator();
		while(it.hasNext()) {
			Toc toc = (Toc)it.next();
			currentToc  = toc;
			String bookName = toc.getTocFile().getPluginID();
			// Book names match plug-in IDs case-insensitively.
			if(contains(bookNames, bookName))
				checkToc(toc);
		}
		
		try {
			// The file is written once, after all tocs, and replaces any earlier report. A write
			// failure is logged, and no exception leaves the constructor.
			FileWriter fw = new FileWriter(userhome+REPORT_FILE);
			fw.write("<html><body>");
			fw.write(result.toString());
			fw.write("</body></html>");
			fw.close();
		} catch (IOException e) {
			HelpPlugin.logError("error in toc debugger ", e);
		}
	}

	private void checkToc(Toc toc) {
		ITopicElement[] topics = getSubtopics(toc);
		StringBuffer should = new StringBuffer();
		should.append("<font color='#3333FF'>");
		getShould(toc, should);
		should.append("</font>");
		
		// The toc line shows its label, its own criteria in red and the suggested criteria in
		// blue, followed by a nested list of its topics.
		result.append("<ul><li>"+toc.getLabel()+getCriterias(toc) + should.toString()+"<ul>");
		result.append(newline);
		for(int i=0; i< topics.length; i++)
			checkTopic(topics[i]);
		result.append("</ul></li></ul>");
	}
	
	
	private boolean checkTopic(ITopicElement topic) {
		ITopicElement[] topics = getSubtopics(topic);
		// Topics without qualifying subtopics write nothing, so leaves never appear in the report.
		boolean hasNodes = topics.length > 0;
		boolean error = false;
		if(hasNodes) {
			StringBuffer should = new StringBuffer();
			should.append("<font color='#3333FF'>");
			// error becomes true when the suggested list for this topic has at least one key.
			error = getShould((Topic)topic, should);
			should.append("</font>");
			
			result.append("<li> "+ topic.getLabel()+getCriterias(topic)+
			should.toString()+"<ul>");
			
			for(int i=0; i< topics.length; i++) {
				// Every child is still visited after an error is found, so the whole subtree is
				// reported.
				if( checkTopic(topics[i])) {
					error = true;
				}
			}
			result.append("</ul></li>");
			return error;
			
		}
		else
			return error;
	}
	
	private List getSubtopicList(INavigationElement navigationElement) {
		List children = navigationElement.getChildren();
		List childTopics = new ArrayList(children.size());
		Iterator childrenIt = children.iterator();
		while (childrenIt.hasNext()) {
			INavigationElement c = (INavigationElement)childrenIt.next();
			if (c instanceof ITopicElement) {
				// A topic is kept when it has a non-empty href or when some descendant is kept.
				// For example, an empty-href group that holds only empty-href groups is dropped.
				if ((((ITopicElement)c).getHref()!=null  && ((ITopicElement)c).getHref().length()>0) || getSubtopicList(c).size() > 0 )
					childTopics.add(c);
			}
			else {
				// Non-topic elements are flattened: their kept descendants take their place in
				// this list.
				childTopics.addAll(getSubtopicList(c));
			}
		}
		return childTopics;
	}
	
	private ITopicElement[] getSubtopics(INavigationElement navigationElement) {
		List topics = getSubtopicList(navigationElement);
		return (ITopicElement[]) topics.toArray( new ITopicElement[topics.size()]);
	}
	
	/**
	 * For example, the criteria {os=[win,linux]} render as the header followed by ":
	 * os=win,linux,", with a comma after each value.
	 */
	private String getCriterias(IFilterableResource topic) {
		StringBuffer criterias = new StringBuffer();
		criterias.append("&nbsp;&nbsp;<font color='#FF0000'><strong>CRITERIA&nbsp;</strong></font> ");
		Map criteria = topic.getCriteria();
		Iterator keys = criteria.keySet().iterator();
		while(keys.hasNext()) {
			String key = (String)keys.next();
			criterias.append(": ").append(key).append("=");
			Iterator values = ((List)criteria.get(key)).iterator();
			while(values.hasNext()) {
				criterias.append(values.next()).append(",");
			}
		}
		
		return criterias.toString();
	}
	
	
	/**
	 * Appends each key in bold with comma-terminated values, and returns true when the map had at
	 * least one key.
	 */
	private boolean criteriaMapToString(StringBuffer message, HashMap criterias) {
		boolean hasCriteria = false;
		Iterator criteria = criterias.keySet().iterator();
		while(criteria.hasNext()) {
			String key = (String)criteria.next();
			message.append("<strong>").append(key).append("</strong>").append("=");
			List values = (List)criterias.get(key);
			Iterator value = values.iterator();
			while(value.hasNext()) {
				message.append(value.next());
				message.append(",");
			}
			hasCriteria = true;
		}
		
		return hasCriteria;
	}
	
	/**
	 *	@param topic the topic to check
	 *  return true if error is occured
	 */
	private boolean getShould(Topic topic, StringBuffer message) {
		
		// calculate backwards, merge child's keys to parent,
		// then compare with parents criteria keys. only keys 
		// appears in both should be contains in our 'SHOULD'
		// option.
		
		HashMap allCriteria = new HashMap(); // <String, List>
		List childs = new ArrayList(10);
		
		getAllChilds(topic.getChildTopics(), childs);
		initCriteria(allCriteria, childs, topic.getCriteria());
		
		// the size of key set of the and should is
		// smaller or equal to parent's. 
		// we think that it is impossible, that parent can
		// limit the child's keys. if that, that is a error.
		Set self = copy(topic.getCriteria().keySet());
		
		// Keys on the topic, on any ancestor or on the toc count as declared, so a child key
		// inherited from higher up still shows.
		ITopic[] ancestors = topic.getPathInToc(currentToc);
		int len = ancestors.length;
		for(int i=0; i<len; i++) {
			Topic ancestor = (Topic)ancestors[i];
			self.addAll(ancestor.getCriteria().keySet());
		}
		
		self.addAll(currentToc.getCriteria().keySet());
		
		// Removing keys from keySet removes those entries from the map itself.
		allCriteria.keySet().retainAll(self);
		
		return criteriaMapToString(message, allCriteria);
	}
	
	private boolean getShould(Toc toc, StringBuffer message) {
		HashMap allCriteria = new HashMap(5); // <String, List>
		List childs = new ArrayList(10);
		
		getAllChilds(toc.getChildTopics(), childs);
		initCriteria(allCriteria, childs, toc.getCriteria());
		// For a toc, only its own keys are kept.
		allCriteria.keySet().retainAll(toc.getCriteria().keySet());
		
		return criteriaMapToString(message, allCriteria);
	}
	
	/**
	 * Worked example: children os=[win,linux] and os=[linux,mac] merge to os=[win,linux,mac]. With
	 * parent os=[win], the result is os=[linux,mac]. With parent os=[win,linux,mac], the key is
	 * removed entirely.
	 */
	private void initCriteria(HashMap allCriteria, List childs, HashMap selfCriteria) {
		// merge all child's criteria
		Iterator child = childs.iterator();
		while(child.hasNext()) {
			// merge children's keys
			Topic topic = (Topic)child.next();
			HashMap criteria = topic.getCriteria();
			trimHashMap(allCriteria, criteria);
		}
		
		// merge parent's key which can't 
		// trim with the key of children
		Iterator keys = selfCriteria.keySet().iterator();
		while(keys.hasNext()) {
			String key = (String)keys.next();
			// can't trim key which is same to parent's
			List allValues = (List)allCriteria.get(key);
			List parentValues = (List)selfCriteria.get(key);
			// Parent keys that no descendant uses are skipped.
			if(allValues==null)
				continue;
			allValues.removeAll(parentValues);
			if(allValues.size()==0)
				allCriteria.remove(key);
			else
				allCriteria.put(key, allValues);
		}
	}
	
	private void trimHashMap(HashMap allCriteria, HashMap criteria) {
		Iterator childCr = criteria.keySet().iterator();
		while(childCr.hasNext()) {
			String key = (String)childCr.next();
			List parentList= (List)allCriteria.get(key);
			// The list is copied so the merged lists never alias a topic's own criteria lists,
			// which initCriteria later edits with removeAll.
			List childList=  copy((List)criteria.get(key));
			
			if(parentList!=null) {
				// Appends only values not already present, so each value appears once per key.
				childList.removeAll(parentList);
				parentList.addAll(childList);
			}
			else {
				parentList = childList;
			}
			allCriteria.put(key, parentList);
		}
	}
	
	/**
	 * Collects all descendants in preorder, not just direct children. A null child list ends that
	 * branch.
	 */
	private void getAllChilds(List childs, List allChilds) {
		if(childs==null) return;
		Iterator child = childs.iterator();
		while(child.hasNext()) {
			Topic topic = (Topic)child.next();
			allChilds.add(topic);
			List childTopics = topic.getChildTopics();
			getAllChilds(childTopics, allChilds);
		}
	}
	
	/**
	 * Makes an element-by-element copy, casting each element to String.
	 */
	private List copy(List s) {
		int len = s.size();
		List r = new ArrayList(len);
		for(int i=0; i<len; i++)
			r.add((String)s.get(i));
		return r;
	}
	
	private Set copy(Set s) {
		int len = s.size();
		Set r = new HashSet(len);
		Iterator it = s.iterator();
		while(it.hasNext()) {
			r.add((String)it.next());
		}
		return r;
	}
	
	/*
	 * @param topic
	 * @return, 
	 *		if child keys are not contains in parent's keys,
	 *      we report  an error, 
	 *      if values are not contains, , a warning
	 */
	protected String getError(Topic topic) {
		// Collects, per key, the topic's values that an ancestor or the toc does not list for the
		// same key. For example, topic os=[win,mac] under ancestor os=[win] yields os=mac. Keys
		// absent from an ancestor are not compared with it. Returns red HTML, or an empty string
		// when nothing was found.
		StringBuffer message = new StringBuffer();
		message.append("<font color='#FF0000'>");
		Map criteria = topic.getCriteria();
		HashMap errorMap = new HashMap();
		// check all keys
		Iterator keys = criteria.keySet().iterator();
		while(keys.hasNext()) {
			// get each key value pair for a key
			String key = (String)keys.next();
			List values = (List)criteria.get(key);
			
			ITopic[] ancestors = topic.getPathInToc(currentToc);
			int len = ancestors.length;
			for(int i=0; i<len; i++) {
				Topic ancestor = (Topic)ancestors[i];
				HashMap parentCriteria = ancestor.getCriteria();
				List parentValue = (List)parentCriteria.get(key);
				if(parentValue!=null) {
					// element in values but not exist in parentValue
					List copy = copy(values);
					copy.removeAll(parentValue);
					if(copy.size() >0) {
						addToCriteria(errorMap, key, copy);
					}
				}
			}
			
			HashMap parentCriteria = currentToc.getCriteria();
			List parentValue = (List)parentCriteria.get(key);
			if(parentValue!=null) {
				// element in values but not exist in parentValue
				List copy = copy(values);
				copy.removeAll(parentValue);
				if(copy.size() >0) {
					addToCriteria(errorMap, key, copy);
				}
			}
		}
		boolean hasError = criteriaMapToString(message, errorMap);
		if(hasError) {
			message.append("</font>");
			return message.toString();
		}
		else
			return "";
	}
	
	/**
	 * Merges values into the list for key without duplicates. The passed list is modified by
	 * removeAll, which is why getError passes a copy.
	 */
	private void addToCriteria(HashMap criteria, String key, List values) {
		List value = (List)criteria.get(key);
		if(value==null)
			value = new ArrayList(3);
		values.removeAll(value);
		value.addAll(values);
		criteria.put(key, value);
	}
	
	/**
	 * Compares each name case-insensitively and exactly, with no trimming of spaces.
	 */
	private boolean contains(String[] books, String book) {
		for(int i=0; i<books.length; i++) {
			if(books[i].equalsIgnoreCase(book))
				return true;
		}
		return false;
	}
}
