// Stand-in for the update manager's URL decoder.
package org.eclipse.update.internal.configurator;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public final class UpdateURLDecoder {

	private UpdateURLDecoder() {
	}

	public static String decode(String s, String encoding) throws UnsupportedEncodingException {
		return URLDecoder.decode(s, encoding);
	}
}
