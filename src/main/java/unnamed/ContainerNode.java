/*
 * An element node with three lists made on first use: attributes as AttributeEntry objects,
 * children mixing Node objects and String text, and name/value pairs of namespace declarations.
 * Attributes are keyed by name and namespace, so adding one that exists updates it in place, and
 * getStyle falls back through ancestor elements. Child and text edits share the children vector,
 * and an element's value is its direct text children joined together.
 */
package unnamed;

import java.util.Vector;

/**
 * 子要素とテキスト、属性を持つエレメントノードです。
 */
public abstract class ContainerNode extends Node {
	public String localName;
	public String prefix;
	public String namespaceUri;

	/** AttributeEntryのリスト。 */
	public Vector attributes;

	/** 子ノード(Node)とテキスト(String)のリスト。 */
	public Vector children;

	/** 名前空間の宣言(名前と値の組)のリスト。 */
	public Vector properties;

	public ContainerNode(String localName) {
		this(localName, null, null);
	}

	public ContainerNode(String localName, String prefix, String namespaceUri) {
		this.localName = localName;
		this.prefix = prefix;
		this.namespaceUri = namespaceUri;
	}

	public int kind() {
		return 0;
	}

	public void onChildChanged(Node child) {
	}

	public Node resolve(Model resolver) {
		return copy(resolver);
	}

	/**
	 * An attribute with the same name and namespace has its prefix and value replaced and keeps
	 * its place in the list; only a new entry gets this element as parent.
	 */
	public final void addAttribute(String name, String prefix, String namespaceUri, String value) {
		if (this.attributes == null) {
			this.attributes = new Vector();
		}
		AttributeEntry attr = findEntry(name, namespaceUri);
		if (attr == null) {
			attr = new AttributeEntry();
			attr.parent = this;
			this.attributes.addElement(attr);
		}
		attr.name = name;
		attr.prefix = prefix;
		attr.namespaceUri = namespaceUri;
		attr.value = value;
	}

	public final AttributeEntry findEntry(String name, String namespaceUri) {
		for (int i = 0; this.attributes != null && i < this.attributes.size(); i++) {
			AttributeEntry attr = (AttributeEntry) this.attributes.elementAt(i);
			// A null namespace matches only attributes without one, so getAttribute never finds a
			// namespaced attribute.
			if (attr.name.equals(name) && (namespaceUri == null ? attr.namespaceUri == null : namespaceUri.equals(attr.namespaceUri))) {
				return attr;
			}
		}
		return null;
	}

	public final String getAttributeInNamespace(String name, String namespaceUri) {
		AttributeEntry attr = findEntry(name, namespaceUri);
		return attr == null ? null : attr.value;
	}

	public final String getAttribute(String name) {
		return getAttributeInNamespace(name, null);
	}

	/**
	 * 属性を祖先までさかのぼって探します。
	 */
	public final String getStyle(String name) {
		// Climbs the chain of ContainerNode parents: if only the grandparent sets "color", a
		// grandchild gets that value. The search stops at the first parent that is not an element
		// and then gives null.
		String value = getAttribute(name);
		if (value == null && this.parent instanceof ContainerNode) {
			return ((ContainerNode) this.parent).getStyle(name);
		}
		return value;
	}

	public final int getIntAttributeOrDefault(String name, int def) {
		try {
			// A missing attribute also yields def, since Integer.parseInt throws
			// NumberFormatException on null; "12" gives 12, while "12px" gives def.
			return Integer.parseInt(getAttribute(name));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public final void addProperty(String name, String value) {
		if (this.properties == null) {
			this.properties = new Vector();
		}
		// Pairs are appended in order, and a repeated name is kept twice rather than replaced.
		this.properties.addElement(new String[] { name, value });
	}

	public final int getPropertyCount() {
		return this.properties == null ? 0 : this.properties.size();
	}

	public final String getPropertyName(int i) {
		return ((String[]) this.properties.elementAt(i))[0];
	}

	public final String getPropertyValue(int i) {
		return ((String[]) this.properties.elementAt(i))[1];
	}

	public final int getChildCount() {
		return this.children == null ? 0 : this.children.size();
	}

	/**
	 * i must be below getChildCount(); with no children the vector is still null.
	 */
	public final Object getChild(int i) {
		return this.children.elementAt(i);
	}

	public final ContainerNode getChildElement(int i) {
		Object child = getChild(i);
		// Text children give null here.
		return child instanceof ContainerNode ? (ContainerNode) child : null;
	}

	public ContainerNode insertChild(int index, Node node) {
		return add(index, node);
	}

	public ContainerNode appendChild(Node node) {
		return add(getChildCount(), node);
	}

	// not overridden, so that a subclass's insertChild and appendChild each run once
	private ContainerNode add(int index, Node node) {
		if (this.children == null) {
			this.children = new Vector();
		}
		this.children.insertElementAt(node, index);
		node.parent = this;
		return this;
	}

	/**
	 * Text is appended at the end and, being a String, gets no parent.
	 */
	public ContainerNode addText(String text) {
		if (this.children == null) {
			this.children = new Vector();
		}
		this.children.addElement(text);
		return this;
	}

	public void removeChildAt(int index) {
		this.children.removeElementAt(index);
	}

	public void removeChild(Node node) {
		if (this.children != null) {
			this.children.removeElement(node);
		}
	}

	public void setChildren(Vector children) {
		this.children = children;
	}

	public ContainerNode setText(String text) {
		// Removes every text child, working from the back so earlier indices stay valid, and keeps
		// child elements. For ["a", elem, "b"], setText("c") leaves [elem, "c"] and setText(null)
		// leaves [elem].
		for (int i = getChildCount() - 1; i >= 0; i--) {
			if (getChild(i) instanceof String) {
				this.children.removeElementAt(i);
			}
		}
		return text == null ? this : addText(text);
	}

	public String getText() {
		// Joins only direct text children in order, not text inside child elements.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < getChildCount(); i++) {
			if (getChild(i) instanceof String) {
				sb.append(getChild(i));
			}
		}
		return sb.toString();
	}

	public String getValue() {
		return getText();
	}

	public void setValue(String value) {
		setText(value);
	}
}
