/*
 * Lays out child controls as a stack of rows filled left to right. measure fixes the width, place
 * breaks the children into Row objects and adds up their heights, and paint draws the stored rows.
 * A child that reports itself as a container is offered to further rows until it is used up, so
 * one child can span several rows.
 */
package unnamed;

import java.util.Vector;

public final class InlineBlock extends BlockBase {

	/** レイアウトされた行を保持します。 */
	public Vector rows;

	/**
	 * エレメントオブジェクトを構築します。
	 */
	public InlineBlock() {
		this(false);
	}

	/**
	 * エレメントオブジェクトを構築します。引数は使われません。
	 */
	public InlineBlock(boolean ignored) {
		super("inline-block");
		rows = new Vector();
	}

	public final void bindContent(FormModel model) {
		for (int i = 0; i < getChildCount(); i++) {
			BindingControl child = (LayoutBox) getChildElement(i);
			if (child != null) {
				child.bindModel(model);
			}
		}
	}

	public final void measure(FormModel model) {
		// A negative width means none was set: the parent's outer width is used, or 0 without a
		// parent. Height starts at 0 and place adds to it.
		super.contentWidth = width;
		super.contentHeight = 0;
		if (super.contentWidth < 0) {
			if (super.parent != null) {
				super.contentWidth = ((Block) super.parent).getOuterWidth();
			} else {
				super.contentWidth = 0;
			}
		}
	}

	public final void place(FormModel model) {
		rows.removeAllElements();
		Row row;
		AbstractControl child = null;
		int childIndex = 0;
		int cursor = 0;
		while (cursor < getChildCount()) {
			row = new Row(getOuterWidth());
			while (cursor < getChildCount()) {
				// A child is laid out only when the cursor first reaches it; laying it out again
				// would restart a split already in progress.
				if (child == null || childIndex < cursor) {
					if (childIndex < cursor) {
						childIndex = cursor;
					}
					child = (AbstractControl) getChildElement(childIndex);
					child.layout(model);
				}
				// A refused child stays at the cursor and is offered to the next row.
				if (!child.accept(row)) {
					break;
				}
				// A breaking child that is used up ends the row after itself; a container with
				// content left keeps the cursor, so its rest flows into later rows.
				if (child.isBreaking() && !child.isContainer()) {
					cursor++;
					break;
				}
				if (!child.isContainer()) {
					cursor++;
				}
			}
			// Rows that took no cells are dropped; kept rows are stacked downward at the running
			// height.
			if (row.getChildCount() != 0) {
				row.setPosition(0, super.contentHeight);
				row.parent = this;
				row.layout(model);
				super.contentHeight += row.getOuterHeight();
				rows.addElement(row);
				row.parent = this;
			}
		}
	}

	public final void addControl(AbstractControl child) {
		appendChild(child);
	}

	public final void paint(Painter painter) {
		// Skips painting when the box lies wholly above the visible area or starts below the
		// canvas.
		if (painter.getOffsetY() + getOuterHeight() < 0) {
			return;
		}
		if (painter.getOffsetY() > getDocument().canvas
				.getHeight()) {
			return;
		}

		paintBorder(painter);

		painter = painter.createSubPainter(getLeftInset(), getTopInset());

		for (int index = 0; index < rows.size(); index++) {
			Row row = (Row) rows.elementAt(index);
			row.paint(painter.setOffset(row.x, row.y));
		}

	}

	public void accept(Node node) {
		if (node instanceof Block) {
			((Block) node).addChild(this);
		}
	}

	public void onChildChanged(Node node) {
		/* ignore */
	}
}
