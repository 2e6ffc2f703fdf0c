/*
 * Turns each child element into a row of three strings and passes it to the subclass's addRow
 * through ExprBlock.tripleArgs. The row holds axis, then name (or value when name is absent), then
 * type.
 */
package unnamed;

/**
 * 子要素の&lt;step&gt;を一行ずつ保持するデータ要素の基底クラスです。
 * 行は axis、name(literalではvalue)、type の三つの値です。
 */
public abstract class DataElement extends ElementTemplate {

	public DataElement(String name) {
		super(name);
	}

	public abstract void addRow(Object[] row);

	public final void onChildChanged(Node child) {
		ContainerNode step = (ContainerNode) child;
		String name = step.getAttribute("name");
		addRow(ExprBlock.tripleArgs(step.getAttribute("axis"), name != null ? name : step.getAttribute("value"), step.getAttribute("type")));
	}
}
