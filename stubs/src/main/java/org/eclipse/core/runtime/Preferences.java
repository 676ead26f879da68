// Stand-in for the platform runtime's plug-in preferences: string values by key, "" for a key
// never set.
package org.eclipse.core.runtime;

import java.util.HashMap;
import java.util.Map;

public class Preferences {

	private final Map values = new HashMap();

	public String getString(String name) {
		String value = (String) values.get(name);
		return value == null ? "" : value;
	}

	public void setValue(String name, String value) {
		values.put(name, value);
	}
}
