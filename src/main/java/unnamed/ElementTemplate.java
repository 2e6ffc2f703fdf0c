/*
 * Holds a generic markup element that can be deep-copied into a model. copy builds a fresh element
 * through createElement and carries over each attribute, registering an "id" attribute with no
 * namespace as a binding of the copy in the target model. Child nodes are copied recursively, and
 * string children go to setText. accept attaches the element to a container node or makes it a
 * model's root.
 */
package unnamed;

public class ElementTemplate extends ContainerNode {

	public ElementTemplate(String name) {
		super(name);
	}

	public ElementTemplate(String name, String prefix, String namespace) {
		super(name, prefix, namespace);
	}

	public void accept(Node node) {
		if (node instanceof ContainerNode) {
			((ContainerNode) node).appendChild(this);
		} else if (node instanceof Model) {
			((Model) node).setRoot(this);
		}
	}

	public void onChildChanged(Node node) {
	}

	public Node copy(Model model) {
		ContainerNode copy = createElement();
		if (this.attributes != null) {
			for (int i = 0; i < this.attributes.size(); i++) {
				AttributeEntry attr = (AttributeEntry) this.attributes
						.elementAt(i);
				if ("id".equals(attr.name) && attr.namespaceUri == null) {
					model.addBinding(attr.value, copy);
				}
				copy.addAttribute(attr.name, attr.prefix, attr.namespaceUri,
						attr.value);
			}
		}
		for (int i = 0; i < getChildCount(); i++) {
			Object child = getChild(i);
			if (child instanceof Node) {
				copy.appendChild(((Node) child).copy(model));
			} else if (child instanceof String) {
				copy.setText((String) child);
			}
		}
		return copy;
	}

	/**
	 * Subclasses can override this so copy produces their own type; here the copy keeps the local
	 * name, prefix and namespace.
	 */
	public ContainerNode createElement() {
		return new ElementTemplate(this.localName, this.prefix,
				this.namespaceUri);
	}

	public int kind() {
		return 0;
	}

}
