/*
 * Represents a group of inline controls that is filled into layout rows piece by piece. accept
 * resumes at the saved child index, offers each child the row and records where it stopped, so a
 * later call with the next row continues from there. isContainer reports whether children remain.
 * measure resets the index, place lays out each child, and painting is left to the rows.
 */
package unnamed;

public class InlineGroup extends AbstractControl {

	public InlineGroup() {
		super("inline-group");
	}

	public InlineGroup(String localName) {
		super(localName);
	}

	/**
	 * Index of the next child to offer a row; measure resets it to 0.
	 */
	public int index;
	/**
	 * Last child offered a row; isBreaking defers to it.
	 */
	public AbstractControl current;

	public final boolean accept(Row row) {
		int i = this.index;
		while (i < getChildCount()) {
			AbstractControl child = (AbstractControl) getChildElement(i);
			if (child == null) {
				i++;
				continue;
			}
			this.current = child;
			if (!child.accept(row)) {
				this.index = i;
				return false;
			}
			// A finished breaking child ends the row. Example: with three children and a break at
			// i = 1, index becomes 2, which is below 3, so the group returns false and stays open.
			if (child.isBreaking() && !child.isContainer()) {
				this.index = i + 1;
				return isContainer() ? false : true;
			}
			// A child with content left is offered the next row again
			if (!child.isContainer()) {
				i++;
			}
		}
		this.index = getChildCount();
		return true;
	}

	public void bindContent(FormModel form) {
		for (int i = 0; i < getChildCount(); i++) {
			LayoutBox child = (LayoutBox) getChildElement(i);
			if (child == null) {
				continue;
			}
			// the font is looked up through the group; the row stays the parent
			Node row = child.parent;
			// bindContent swaps the parent only for the duration of bindModel; the previous parent
			// is restored right after.
			child.parent = this;
			child.bindModel(form);
			child.parent = row;
		}
	}

	public final void measure(FormModel form) {
		this.contentWidth = this.width;
		this.contentHeight = 0;
		// A negative width means the parent's outer width is used, or 0 when there is no parent.
		if (this.contentWidth < 0) {
			if (parent != null) {
				this.contentWidth = ((LayoutBox) parent)
						.getOuterWidth();
			} else {
				this.contentWidth = 0;
			}
		}
		this.index = 0;
	}

	public void place(FormModel form) {
		for (int i = 0; i < getChildCount(); i++) {
			LayoutBox child = (LayoutBox) getChildElement(i);
			if (child == null) {
				continue;
			}
			child.layout(form);
		}
	}

	public final void update(Painter painter) {
		paint(painter);
	}

	// the children are painted in the rows they were placed into
	public final void paint(Painter painter) {
	}

	public final boolean isContainer() {
		return (this.index < getChildCount());
	}

	public final boolean isBreaking() {
		if (super.isBreaking()) {
			return true;
		}
		if (this.current != null) {
			return this.current.isBreaking();
		}
		return false;
	}

	public final void accept(Node node) {
		if (node instanceof InlineBlock) {
			((InlineBlock) node).appendChild(this);
		} else if (node instanceof InlineGroup) {
			((InlineGroup) node).appendChild(this);
		}
	}

	public final boolean contains(Node node) {
		for (int i = 0; i < getChildCount(); i++) {
			Node child = getChildElement(i);
			if (child instanceof InlineGroup) {
				if (((InlineGroup) child).contains(node)) {
					return true;
				}
			} else if (child != null && child.equals(node)) {
				return true;
			}
		}
		return false;
	}

}
