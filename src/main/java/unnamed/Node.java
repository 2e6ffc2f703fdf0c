/*
 * Base tree node. It links to its parent, reports a kind code and a string value, and reacts to
 * being accepted under a parent.
 */
package unnamed;

public abstract class Node {
	public Node parent;

	/**
	 * Starts at the parent, not at this node, and returns the nearest ancestor of kind 2, or null
	 * if there is none.
	 */
	public final Model getModel() {
		for(Node n = this.parent; n != null; n = n.parent) {
			if (n.kind() == 2) {
				return (Model)n;
			}
		}

		return null;
	}

	public abstract void accept(Node parent);

	public abstract void onChildChanged(Node child);

	public abstract int kind();

	public Node copy(Model model) {
		return this;
	}

	public Node resolve(Model resolver) {
		return null;
	}

	public final ContainerNode getParentBlock() {
		// Only a parent of kind 0 counts as a parent block.
		return this.parent == null ? null : (this.parent.kind() == 0 ? (ContainerNode)this.parent : null);
	}

	public abstract String getValue();

	public abstract void setValue(String value);

	public final boolean equals(Object o) {
		if (this.getClass().equals(o.getClass())) {
			return this.hashCode() == o.hashCode();
		} else {
			return false;
		}
	}

	public String toString() {
		return "";
	}
}
