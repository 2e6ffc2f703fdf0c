/*
 * Text leaf that flows across rows. accept places as much of the remaining text as fits in a row,
 * making a piece run for each part, and offset tracks how far placement has got. measure resets
 * that state and refreshes the text from the bound node.
 */
package unnamed;

import java.util.Vector;

public final class TextRun extends AbstractControl {

	/** 分割して作られた部分列を保持します。 */
	public Vector subRuns;

	/** textプロパティを保持します。 */
	private String text;

	/** offsetプロパティを保持します。 */
	private int offset;

	/**
	 * エレメントオブジェクトを生成します。
	 */
	public TextRun() {
		super("char-seq");
	}

	public TextRun(String data) {
		this();
		text = data;
	}

	/**
	 * Piece run holding length characters starting at offset, with the full run as its parent.
	 */
	public TextRun(TextRun owner, int offset, int length) {
		this(owner.getText().substring(offset, (offset + length)));
		super.parent = owner;
	}

	public final String toString() {
		return text;
	}

	public final int toLocal(int y) {
		return y - super.font.getFontHeight();
	}

	/**
	 * True while text remains unplaced, which keeps InlineBlock offering this run to further rows.
	 */
	public final boolean isContainer() {
		if (text == null) {
			return false;
		}
		if (text.length() - offset > 0) {
			return true;
		}
		return false;
	}

	public final boolean accept(Row row) {
		if (text == null || text.length() == 0) {
			return true;
		}
		if (offset >= text.length()) {
			return true;
		}
		int range = offset;
		// Number of characters from the offset that fit in the row's remaining width.
		int widthOfText = super.font.measureLineBreak(text, range, row
				.getRemainingWidth());
		// If nothing fits, a non-empty row is refused so the next row can try; an empty row takes
		// one character anyway, so layout always advances.
		if (widthOfText == 0) {
			if (!row.isEmpty()) {
				return false;
			}
			widthOfText = 1;
		}
		TextRun newRun;
		// When the whole text fits in one go, the run adds itself. Otherwise a measured piece with
		// the same font is added: for "abcdefghij" with four characters fitting, the piece is
		// "abcd" and offset becomes 4.
		if (range == 0 && widthOfText == text.length()) {
			if (!row.tryAddCell(this)) {
				return false;
			}
		} else {
			newRun = new TextRun(this, range, widthOfText);
			newRun.font = super.font;
			newRun.measure(null);
			if (!row.tryAddCell(newRun)) {
				return false;
			}
			if (subRuns == null) {
				subRuns = new Vector();
			}
			subRuns.addElement(newRun);
		}
		offset += widthOfText;
		return true;
	}

	public final void paint(Painter painter) {
		if (painter.getOffsetY() + getOuterHeight() < 0) {
			return;
		}
		if (painter.getOffsetY() > getDocument().canvas
				.getHeight()) {
			return;
		}
		paintBorder(painter);
		
		painter.setColor(0);
		painter.setFont(super.font);
		String text = getText();
		painter.drawText(text, 0, 0);
	}

	public final void measure(FormModel model) {
		subRuns = null;
		if (primaryNode() != null) {
			text = getValue();
		}
		offset = 0;
		super.contentWidth = super.font.measureTextWidth(getText());
		// A line-height attribute, when set, overrides the font height.
		super.contentHeight = getIntAttributeOrDefault("line-height", -1);
		if (super.contentHeight < 0) {
			super.contentHeight = super.font.getFontHeight();
		}
	}

	public final String getText() {
		if (text != null) {
			return text;
		} else {
			return "";
		}
	}

	public final ContainerNode setText(String data) {
		this.text = data;
		return this;
	}

	public final Node copy(Model model) {
		TextRun clone = (TextRun) super.copy(model);
		clone.setText(text);
		return clone;
	}

}
