/*
 * A Block named "group" by default; matches walks parent links upward, so the group itself and its
 * descendants match.
 */
package unnamed;

/**
 * "group"要素を表します。子ブロックを縦に並べます。
 */
public class GroupElement extends Block {

	public GroupElement() {
		this("group");
	}

	public GroupElement(String name) {
		super(name);
	}

	/**
	 * 指定されたノードがこのグループの中にあればtrueを返します。
	 */
	public final boolean matches(Node node) {
		for (Node n = node; n != null; n = n.parent) {
			if (n == this) {
				return true;
			}
		}
		return false;
	}
}
