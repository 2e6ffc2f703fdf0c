/*
 * Container that stacks layout boxes top to bottom at x 0, each placed below the outer height of
 * the one before, and paints them inside its own insets. Its width comes from the constructor. A
 * negative width is taken from the parent block's content width, minus this block's insets on both
 * sides. When accepted into a FormModel that has no root, the block becomes that document's root.
 * When accepted into another Block, it becomes that block's child.
 */
package unnamed;

public class Block extends BlockBase {
	public Block() {
		this("block");
	}

	public Block(String tagName) {
		this(tagName, 0);
	}

	public Block(String tagName, int width) {
		super(tagName);
		this.width = width;
	}

	/**
	 * Each child element is cast to LayoutBox and bound to the document, and null entries are
	 * skipped.
	 */
	public void bindContent(FormModel document) {
		for(int i = 0; i < this.getChildCount(); ++i) {
			BindingControl child;
			if ((child = (LayoutBox)this.getChildElement(i)) != null) {
				child.bindModel(document);
			}
		}

	}

	public void measure(FormModel context) {
		this.contentWidth = this.width;
		this.contentHeight = this.height;
		if (this.contentWidth < 0) {
			// a negative width means: fill the parent block
			if (this.getParentBlock() != null) {
				// Example: a parent contentWidth of 200 with border 1, margin 2 and padding 3
				// gives 200 - 6*2 = 188.
				this.contentWidth = ((LayoutBox)this.getParentBlock()).contentWidth - (this.border + this.margin + this.padding) * 2;
			} else {
				throw new com.nttdocomo.lang.IllegalStateException("root block width is 0");
			}
		}
	}

	public void place(FormModel context) {
		int y;
		if (this.children == null) {
			if (this.contentHeight < 0) {
				this.contentHeight = 0;
			}

		} else {
			y = 0;

			// contentHeight is reset to 0 and then serves as the running y. For example, children
			// with outer heights 20 and 30 land at y 0 and y 20, which leaves contentHeight at 50.
			// Each child is positioned before its own layout runs.
			for(this.contentHeight = 0; y < this.children.size(); ++y) {
				LayoutBox box;
				(box = (LayoutBox)this.children.elementAt(y)).setPosition(0, this.contentHeight);
				box.layout(context);
				this.contentHeight += box.getOuterHeight();
			}

		}
	}

	public final void addChild(BlockBase block) {
		if (!(block instanceof LayoutBox)) {
			// place and paint cast every child to LayoutBox, so only LayoutBox instances are
			// allowed as children.
			throw new IllegalArgumentException(block.toString());
		} else {
			this.appendChild(block);
		}
	}

	public void paint(Painter g) {
		this.paintBorder(g);
		if (this.children != null) {
			// Children draw through a sub-painter shifted by this block's insets, and each child's
			// own x,y becomes that painter's offset.
			Painter g2 = g.createSubPainter(this.getLeftInset(), this.getTopInset());

			for(int i = 0; i < this.children.size(); ++i) {
				LayoutBox b;
				(b = (LayoutBox)this.children.elementAt(i)).paint(g2.setOffset(b.x, b.y));
			}

		}
	}

	public final void accept(Node parent) {
		if (parent instanceof FormModel) {
			FormModel document;
			// If the document already has a root, the whole method returns here and nothing is
			// attached.
			if ((document = (FormModel)parent).getRoot() != null) {
				return;
			}

			document.attachRoot(this);
		}

		if (parent instanceof Block) {
			((Block)parent).addChild(this);
		}

	}

	public final void onChildChanged(Node child) {
	}

	public final ContainerNode setText(String text) {
		return this;
	}

	public final String getText() {
		return null;
	}
}
