/*
 * Node of kind 3 that holds raw bytes in data and ignores value, parent and child-change calls.
 */
package unnamed;

public final class BinaryValue extends Node {
	public byte[] data;

	public final int kind() {
		return 3;
	}

	public final void onChildChanged(Node child) {
	}

	public final void accept(Node parent) {
	}

	public final String getValue() {
		return null;
	}

	public final void setValue(String value) {
	}
}
