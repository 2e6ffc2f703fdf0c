package unnamed;

import java.util.Vector;

/**
 * Simple order-preserving container for processed
 * nodes from an input list; handles filtering by
 * names and types.
 *
 */
public final class NodeFilter {
	/** Receives the objects that match the filter conditions. */
	private Vector results;

	/** The name condition for the filter. */
	private String nameFilter;

	/** The node type condition for the filter. */
	private String typeFilter;

	/**
	 * Creates a new NodeFilter object with the given results vector and filter conditions.
	 */
	public NodeFilter(Vector results, String nameFilter, String typeFilter) {
		this.results = results;
		this.nameFilter = nameFilter;
		this.typeFilter = typeFilter;
	}

	/**
	 * Filter a given object and add it to <code>results</code> if it matches the filter conditions.
	 */
	public final void add(Object object) {
		if (matches(object))
			results.addElement(object);
	}

	/**
	 * Determine whether a given object matches the filter conditions.
	 */
	public final boolean matches(Object object) {
		// A type filter overrides the name filter: "node" accepts anything, "text" only Strings,
		// and any other type nothing. A Model matches only when there is no name filter.
		if (typeFilter != null) {
			if ("node".equals(typeFilter))
				return true;
			if ("text".equals(typeFilter) && object instanceof String )
				return true;
		}
		else if (object instanceof ContainerNode) {
			if (nameFilter == null)
				return true;
			if (nameFilter.equals(((ContainerNode) object).localName))
				return true;
		}
		else if (object instanceof AttributeEntry) {
			if (nameFilter == null)
				return true;
			if (nameFilter.equals(((AttributeEntry) object).name))
				return true;
		}
		else if (object instanceof Model) {
			if (nameFilter == null)
				return true;
		}
		return false;
	}
}
