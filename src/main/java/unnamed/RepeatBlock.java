package unnamed;

/**
 * "repeat"要素を表します。
 */
public final class RepeatBlock extends GroupElement {

	/** <item>要素の開始インデックスを指定します。 */
	private int startIndex;
	
	/** 要素の繰り返し数を指定します。 */
	private int n;
	
	/** 繰り返しのひな形となる要素を保持します。 */
	private GroupElement child1;

	/**
	 * RepeatBlockオブジェクトを構築します。
	 */
	public RepeatBlock() {
		super("repeat");
	}

	public final void resolveBinding(final FormModel model) {
		super.resolveBinding(model);
		startIndex = getIntAttributeOrDefault("startindex", 1);
		n = getIntAttributeOrDefault("number", -1);
	}

	public final void bindContent(final FormModel model) {
		if (n < 0 && boundNodes == null) {
			n = 0;
		}
		Node[] repeatBindings = boundNodes();
		if (this.child1 == null) {
			this.child1 = new GroupElement();
			for (int i = 0; i < getChildCount(); i++)
				if (getChild(i) instanceof String)
					this.child1.setText((String) getChild(i));
				else
					this.child1.appendChild((Node) getChild(i));
		}
		super.children.removeAllElements();
		if (n == 0) {
			return;
		}
		if (n < 0) {
			n = boundNodes.length;
		}
		GroupElement refresher = null;
		for (int i = startIndex - 1; i < startIndex - 1 + n && i < repeatBindings.length; i++) {
			model.pushNode(repeatBindings[i]);
			refresher = (GroupElement) child1.copy(getModel());
			appendChild((Node) refresher);
			refresher.refreshModel();
			refresher.bindModel(model);
			model.popNode();
		}
	}

	public final int findSelectedIndex() {
		SelectableItem selectedItem = getDocument().getFocused();
		for (int i = 0; i < getChildCount(); i++) {
			GroupElement gen;
			if ((gen = (GroupElement) getChildElement(i)).matches((Node) selectedItem))
				return i + 1;
		}
		return getChildCount();
	}

	public final void place(FormModel model) {
		if (this.n == 0) {
			return;
		} 
		super.place(model);
	}

}
