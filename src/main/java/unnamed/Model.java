/*
 * Node of kind 2 that holds the root element and a table of bindings by id. Node.getModel finds it
 * by that kind when walking up the parents.
 */
package unnamed;

import java.util.Hashtable;

public class Model extends Node {
	public ContainerNode root;
	public Hashtable bindings = new Hashtable();

	public final void setRoot(ContainerNode p) {
		this.root = p;
		p.parent = this;
	}

	public final void accept(Node c) {
	}

	public final void onChildChanged(Node p) {
	}

	public final String getValue() {
		return "";
	}

	public final void setValue(String value) {
	}

	public final int kind() {
		return 2;
	}

	public final void addBinding(String id, Node binding) {
		if (this.bindings == null) {
			this.bindings = new Hashtable();
		}

		// The first binding registered for an id is kept, and later ones are ignored.
		if (this.bindings.containsKey(id)) {
			return;
		}

		this.bindings.put(id, binding);
	}

	public final Node getBinding(String id) {
		if (id == null) {
			return null;
		} else {
			Node b;
			// An unknown id throws, while a null id returns null.
			if ((b = (Node)this.bindings.get(id)) == null) {
				throw new RuntimeException(new StringBuffer().append("xforms-binding-exception: id=").append(id).toString());
			} else {
				return b;
			}
		}
	}
}
