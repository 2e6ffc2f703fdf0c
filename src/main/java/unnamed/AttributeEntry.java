/*
 * An attribute seen as a path node: it reports kind 1 where elements report 0, does nothing on
 * accept or child changes, and its value is the plain value field.
 */
package unnamed;

/**
 * エレメントの属性です。パス式からはノードとして選ばれます。
 */
public final class AttributeEntry extends Node {
	public String name;
	public String prefix;
	public String namespaceUri;
	public String value;

	public final void accept(Node parent) {
	}

	public final void onChildChanged(Node child) {
	}

	public final int kind() {
		return 1;
	}

	public final String getValue() {
		return this.value;
	}

	public final void setValue(String value) {
		this.value = value;
	}
}
