/*
 * Horizontal line of controls, filled left to right up to a fixed maximum width, where tryAddCell
 * appends cells while they fit. place makes the row as tall as its tallest cell, or as tall as
 * line-height if that is larger. It then sets each cell at the running x, with y taken from
 * c.toLocal(outer height) / 2.
 */
package unnamed;

public final class Row extends LayoutBox {
	private int maxWidth;

	public Row(int contentWidth) {
		super("row");
		this.maxWidth = contentWidth;
	}

	public final void measure(FormModel context) {
		this.contentWidth = this.maxWidth;
		// A missing line-height gives -1, so the tallest cell then decides the height.
		this.contentHeight = this.getIntAttributeOrDefault("line-height", -1);
	}

	public final void place(FormModel context) {
		int remainingWidth = 0;

		for(int i = 0; i < this.getChildCount(); ++i) {
			AbstractControl c;
			int h;
			// contentHeight only grows here, so it ends as the larger of its measured value and
			// the tallest outer height.
			if ((h = (c = (AbstractControl)this.getChildElement(i)).getOuterHeight()) > this.contentHeight) {
				this.contentHeight = h;
			}
		}

		for(int i = 0; i < this.getChildCount(); ++i) {
			AbstractControl c;
			(c = (AbstractControl)this.getChildElement(i)).setPosition(remainingWidth, c.toLocal(this.getOuterHeight()) / 2);
			remainingWidth += c.getOuterWidth();
		}

	}

	// the first cell is always accepted, later ones only while they fit
	public final boolean tryAddCell(AbstractControl c) {
		// contentWidth grows by each accepted cell's outer width. For example, with maxWidth 100,
		// a first cell of 60 fits and leaves 40, so a next cell of 50 is refused.
		if (c.getOuterWidth() <= this.getRemainingWidth() || this.getChildCount() == 0) {
			this.appendChild(c);
			this.contentWidth += c.getOuterWidth();
			return true;
		} else {
			return false;
		}
	}

	public final int getRemainingWidth() {
		// A negative contentWidth counts as 0 here.
		return this.maxWidth - (this.contentWidth < 0 ? 0 : this.contentWidth);
	}

	public final boolean isEmpty() {
		if (this.getChildCount() == 0) {
			return true;
		} else {
			return false;
		}
	}

	public final void paint(Painter g) {
		g = g.createSubPainter(this.getLeftInset(), this.getTopInset());

		for(int i = 0; i < this.children.size(); ++i) {
			AbstractControl c;
			(c = (AbstractControl)this.children.elementAt(i)).paint(g.setOffset(c.x, c.y));
		}

	}

	public final String getText() {
		return null;
	}

	public final void accept(Node parent) {
	}

	public final void onChildChanged(Node child) {
	}

	public final void bindModel(FormModel document) {
	}

	public final void bindContent(FormModel document) {
	}
}
