/*
 * Copies its original children, used as a template, once per bound node and binds each copy to
 * that node, so the element becomes a list of repeated groups.
 */
package unnamed;

/**
 * "repeat"要素を表します。
 */
public final class RepeatBlock extends GroupElement {

	/** <item>要素の開始インデックスを指定します。 */
	private int startIndex;
	
	/** 要素の繰り返し数を指定します。 */
	private int number;
	
	/** 繰り返しのひな形となる要素を保持します。 */
	private GroupElement template;

	/**
	 * RepeatBlockオブジェクトを構築します。
	 */
	public RepeatBlock() {
		super("repeat");
	}

	public final void resolveBinding(final FormModel model) {
		super.resolveBinding(model);
		// startindex is 1-based; a number of -1 means one copy for every bound node.
		startIndex = getIntAttributeOrDefault("startindex", 1);
		number = getIntAttributeOrDefault("number", -1);
	}

	public final void bindContent(final FormModel model) {
		if (number < 0 && boundNodes == null) {
			number = 0;
		}
		Node[] repeatBindings = boundNodes();
		// The template is taken from the children only on the first bind; later binds rebuild the
		// copies from it.
		if (this.template == null) {
			this.template = new GroupElement();
			for (int i = 0; i < getChildCount(); i++)
				if (getChild(i) instanceof String)
					this.template.setText((String) getChild(i));
				else
					this.template.appendChild((Node) getChild(i));
		}
		super.children.removeAllElements();
		if (number == 0) {
			return;
		}
		if (number < 0) {
			number = boundNodes.length;
		}
		GroupElement row = null;
		// Starts at startindex and makes number copies, capped at the bound nodes: startindex 2,
		// number 3 and 10 nodes give copies for nodes 2 to 4.
		for (int i = startIndex - 1; i < startIndex - 1 + number && i < repeatBindings.length; i++) {
			// The bound node is pushed as context while its copy is made and bound, then popped.
			model.pushNode(repeatBindings[i]);
			row = (GroupElement) template.copy(getModel());
			appendChild(row);
			row.refreshModel();
			row.bindModel(model);
			model.popNode();
		}
	}

	/**
	 * Returns the 1-based position of the copy holding the focused item, or the copy count when
	 * none holds it.
	 */
	public final int findSelectedIndex() {
		SelectableItem selectedItem = getDocument().getFocused();
		for (int i = 0; i < getChildCount(); i++) {
			GroupElement group;
			if ((group = (GroupElement) getChildElement(i)).matches((Node) selectedItem))
				return i + 1;
		}
		return getChildCount();
	}

	public final void place(FormModel model) {
		if (this.number == 0) {
			return;
		} 
		super.place(model);
	}

}
