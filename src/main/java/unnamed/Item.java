/*
 * Choice entry holding a name label, a value label and a selected flag. It attaches itself to a
 * ChoicesControl or SelectControl parent and reports kind 0.
 */
package unnamed;

public final class Item extends ContainerNode {
	public BindingControl nameRef;
	public boolean selected;
	public BindingControl valueRef;

	public Item() {
		super("item");
	}

	/**
	 * nameRef and valueRef start as null and are assigned by ItemSet.bindContent, so both getters
	 * need that binding first.
	 */
	public final String getNameText() {
		return this.nameRef.getText();
	}

	public final String getValueText() {
		return this.valueRef.getText();
	}

	public final void accept(Node parent) {
		if (parent instanceof ChoicesControl) {
			((ChoicesControl)parent).appendChild(this);
		} else {
			if (parent instanceof SelectControl) {
				((SelectControl)parent).appendChild(this);
			}

		}
	}

	public final void onChildChanged(Node child) {
	}

	public final int kind() {
		return 0;
	}
}
