/*
 * Base box model for layout. Each box has an origin x,y relative to its parent's content area, a
 * content size, and border, padding and margin applied equally on every side. layout runs measure
 * and then place, and subclasses supply both. On binding, width and height are read from
 * attributes, where -1 means unspecified. paintBorder fills the background and draws an edge just
 * inside the border, and getAbsoluteY sums y up the chain of parent blocks.
 */
package unnamed;

public abstract class LayoutBox extends BindingControl {
	public int x;
	public int y;
	public int contentWidth;
	public int contentHeight;
	public int border;
	public int padding;
	public int margin;
	public Object borderStyle;
	public AbstractControl content;
	public int width;
	public int height;

	public LayoutBox(String tagName) {
		super(tagName);
	}

	public final int getLeftInset() {
		return this.border + this.padding + this.margin;
	}

	public int getTopInset() {
		return this.border + this.padding + this.margin;
	}

	/**
	 * Example: contentWidth 100 with border 1, padding 1 and margin 2 gives 100 + 4*2 = 108.
	 */
	public final int getOuterWidth() {
		return this.contentWidth + (this.border + this.padding + this.margin) * 2;
	}

	public int getOuterHeight() {
		return this.contentHeight + (this.border + this.padding + this.margin) * 2;
	}

	public int getContentHeight() {
		return this.contentHeight;
	}

	public final FormModel getDocument() {
		return (FormModel)this.getModel();
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void layout(FormModel context) {
		this.measure(context);
		this.place(context);
	}

	public void resolveBinding(FormModel model) {
		super.resolveBinding(model);
		// The root box keeps the width and height it was given. Every other box reads them from
		// attributes, defaulting to -1.
		if (!this.isRoot()) {
			this.width = this.getIntAttributeOrDefault("width", -1);
			this.height = this.getIntAttributeOrDefault("height", -1);
			if (this.content != null) {
				this.content.bindModel(model);
			}

		}
	}

	public void setContent(AbstractControl content) {
		this.content = content;
		content.parent = this;
	}

	public final void paintBorder(Painter g) {
		int c;
		// The background is filled when a valid #rrggbb colour is given, and always for the root
		// box. When no colour parses, 16777215 is used.
		if ((c = g.parseColor(this.getAttribute("background-color"))) != -1 || this.getParentBlock() == null) {
			g.setColor(c < 0 ? 16777215 : c);
			g.fillRect(this.border, this.border, this.getOuterWidth() - this.border * 2, this.getOuterHeight() - this.border * 2);
		}

		// An edge is drawn only when padding is positive. The "inset" style gives two-tone lines,
		// and any other style gives a single rectangle.
		if (this.padding > 0) {
			if ("inset".equals(this.borderStyle)) {
				g.setColor(3355443);
				g.drawLine(this.border, this.border, this.getOuterWidth() - this.border - 1, this.border);
				g.drawLine(this.border, this.border, this.border, this.getOuterHeight() - this.border - 1);
				g.setColor(13421772);
				g.drawLine(this.getOuterWidth() - this.border - 1, this.border, this.getOuterWidth() - this.border - 1, this.getOuterHeight() - this.border - 1);
				g.drawLine(this.border, this.getOuterHeight() - this.border - 1, this.getOuterWidth() - this.border - 1, this.getOuterHeight() - this.border - 1);
			} else {
				g.setColor(3355443);
				g.drawRect(this.border, this.border, this.getOuterWidth() - this.border * 2 - 1, this.getOuterHeight() - this.border * 2 - 1);
			}
		}

	}

	public final BindItem getBoundBinding() {
		return this.primaryNode() instanceof BindItem ? (BindItem)this.primaryNode() : null;
	}

	public abstract void paint(Painter g);

	public abstract void measure(FormModel context);

	public abstract void place(FormModel context);

	public final boolean isRoot() {
		return this.getParentBlock() == null;
	}

	/**
	 * Creates an empty box of the same runtime class through its no-argument constructor, and
	 * turns reflection failures into RuntimeException.
	 */
	public final ContainerNode createElement() {
		try {
			return (ContainerNode)this.getClass().newInstance();
		} catch (InstantiationException e) {
			throw new RuntimeException(e.toString());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e.toString());
		}
	}

	public final int getAbsoluteY() {
		int y = 0;

		// Stops at the first parent that is not a parent block, meaning its kind is not 0.
		for(LayoutBox c = this; c != null; c = (LayoutBox)c.getParentBlock()) {
			y += c.y;
		}

		return y;
	}
}
