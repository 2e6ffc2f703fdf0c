/*
 * Abstract base for layout boxes; passes the element name to LayoutBox.
 */
package unnamed;

public abstract class BlockBase extends LayoutBox {

	/**
	 * BlockBaseオブジェクトを作成します。
	 */
	public BlockBase(String name) {
		super(name);
	}

}
