package unnamed;

import java.util.Vector;

/**
 * This is a class representing an <expr> element.
 */
public final class ExprBlock extends DataElement {

	/** Set once a row has been added through addRowAndMark. */
	private boolean changed;

    /** Set until the rows are taken, and again by markDirty. */
	private boolean dirty;

    /** Vector of the added rows. */
	private Vector rows = new Vector();

	/**
	 * exprエレメントのオブジェクトを生成します。
	 */
	public ExprBlock() {
		super("expr");
		this.dirty = true;
	}

	/**
	 * 行を追加します。
	 *
	 * @param row 追加するArrayオブジェクト。
	 */
	public final void addRow(Object[] row) {
		// Does not set changed; use addRowAndMark for rows that count as a change.
		rows.addElement(row);
	}

	/**
	 * 変更ありとして行を追加します。
	 *
	 * @param row 追加するArrayオブジェクト。
	 */
	public final void addRowAndMark(Object[] row) {
		changed = true;
		addRow(row);
	}

	/**
	 * コントロールにname属性の名前で自身を登録します。
	 *
	 * @param owner コントロールオブジェクト。
	 */
	public final void accept(Node owner) {
		// Owners that are not a BindingControl are ignored.
		if (owner instanceof BindingControl) {
			String id = getAttribute("name");
			((BindingControl) owner).setExpression(id, this);
		}
	}

    /**
     * 保持している行を配列で返し、更新の印を外します。
     * @return array of the rows.
     */
	public final Object[] takeRows() {
		// Returns a copy; the rows stay stored, so later calls return them again along with any
		// added since.
		Object[] content = new Object[rows.size()];
		rows.copyInto(content);
		this.dirty = false;
		return content;
	}

    /**
     * Arrayオブジェクトを生み出します。
     * @return array of 1 object.
     * @param arg0 1 argument.
     */
	public static final Object[] singleArgs(String arg0) {
		// These helpers build row arrays whose first element is always a String.
		Object[] args = { arg0 };
		return args;
	}

    /**
     * Arrayオブジェクトを生み出します。
     * @return array of 2 objects.
     * @param arg0 1st argument.
     * @param arg1 2nd argument.
     */
	public static final Object[] pairArgs(String arg0, Object arg1) {
		Object[] args = { arg0, arg1 };
		return args;
	}

    /**
     * Arrayオブジェクトを生み出します。
     * @return array of 3 objects.
     * @param arg0 1st argument.
     * @param arg1 2nd argument.
     * @param arg2 3rd argument.
     */
	public static final Object[] tripleArgs(String arg0, Object arg1,
			Object arg2) {
		Object[] args = { arg0, arg1, arg2 };
		return args;
	}

    /**
     * 更新をマークします。
     */
	public final void markDirty() {
		this.dirty = true;
	}

    /**
     * 変更または更新の印があればtrueを返します。
     */
	public final boolean hasChanges() {
		if (this.changed || this.dirty) {
			return true;
		}
		return false;
	}
}
