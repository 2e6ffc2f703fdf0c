/*
 * Keeps strings in order, creating the Vector only on the first add.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class StringList {

	/** 文字列をリスト保持します。 */
	private Vector items;

	public final void add(String item) {
		if (this.items == null) {
			this.items = new Vector();
		}
		items.addElement(item);
	}
	
	/**
	 * リストに要素が含まれていれば<code>true</code>を返します。
	 */
	public final boolean hasItems() {
		if (items == null) {
			return false;
		}
		if (items.size() > 0) {
			return true;
		}
		return false;
	}
	
	public final Enumeration elements() {
		// Needs an earlier add, since the Vector is null until then.
		return items.elements();
	}
	
}
