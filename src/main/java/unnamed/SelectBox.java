/*
 * Paints a select control. A closed single-choice list shows one row with the chosen item and a
 * down arrow. A multiple-choice list or an expanded list shows rows firstVisible to lastVisible,
 * with [x] or [ ] marks for multiple choice and the selected row filled in 0x9999ff. An expanded
 * single-choice list is drawn into an offscreen painter tall enough for visibleCount rows.
 */
package unnamed;

/**
 * select1(一つを選ぶ)とselect(いくつでも選ぶ)の一覧コントロールです。
 */
public class SelectBox extends SelectControl {

	public SelectBox() {
		this("select1");
	}

	protected SelectBox(String name) {
		super(name);
		// Only the name "select" turns on multiple; the default constructor gives select1.
		this.multiple = "select".equals(name);
	}

	public final void paint(Painter g) {
		// Skips painting when the box lies wholly above the top or below the canvas height.
		if (g.getOffsetY() + getOuterHeight() < 0 || g.getOffsetY() > getDocument().canvas.getHeight()) {
			return;
		}
		if (this.expanded && !this.multiple) {
			// the open list is painted over what comes after it, when the form is flushed
			g = g.createOffscreen(0, 0, getOuterWidth(), getOuterHeight() + this.font.getFontHeight() * (this.visibleCount - 1));
		}
		g.setBorder(this.padding, 0xffffff, 0x333333, 0xcccccc, false);
		g.drawBevel(this.border, this.border, this.contentWidth + (this.margin + this.padding) * 2, this.contentHeight + (this.margin + this.padding) * 2);
		if (getDocument().isFocused(this)) {
			g.setColor(0xff6666);
			g.drawRect(0, 0, getOuterWidth() - 1, getOuterHeight() - 1);
		}
		g.setFont(this.font);
		Item[] items = this.options.getItems();
		int line = this.font.getFontHeight() + (this.multiple ? this.margin : 0);
		// A closed single-choice list draws just the selected row; for example, selectedIndex 2
		// draws only i = 2.
		int first = this.multiple || this.expanded ? this.firstVisible : this.selectedIndex;
		int last = this.multiple || this.expanded ? this.lastVisible : this.selectedIndex + 1;
		// A negative first starts at 0, and the item count also caps the loop.
		for (int i = first < 0 ? 0 : first, y = getTopInset(); i < last && i < items.length; i++, y += line) {
			if (this.expanded && i == this.selectedIndex) {
				g.setColor(0x9999ff);
				g.fillRect(getLeftInset(), y, this.contentWidth, line);
			} else if (this.expanded && !this.multiple) {
				// Rows that are not selected are filled white, so whatever lies under the
				// dropped-down list is covered.
				g.setColor(0xffffff);
				g.fillRect(getLeftInset(), y, this.contentWidth, line);
			}
			g.setColor(0);
			String mark = this.multiple ? (items[i].selected ? "[x]" : "[ ]") : "";
			g.drawText(mark + items[i].getNameText(), getLeftInset(), y);
		}
		if (!this.multiple) {
			int x = getLeftInset() + this.contentWidth - 5;
			int y = getTopInset() + line / 2 - 2;
			g.fillPolygon(new int[] { x, x + 5, x + 2 }, new int[] { y, y, y + 4 }, 3);
		}
	}
}
