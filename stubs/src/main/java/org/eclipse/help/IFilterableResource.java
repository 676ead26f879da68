// Stand-in for the help system's filterable resource: a TOC or topic that carries criteria.
package org.eclipse.help;

import java.util.HashMap;

public interface IFilterableResource {

	/** Criterion name to the List of its values, in the order written. */
	HashMap getCriteria();
}
