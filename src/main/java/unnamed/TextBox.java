/*
 * Text input control. measure enforces a default and minimum size, and paint draws a bevelled box
 * containing the value. DOMActivate opens either a QR code reader or the text input mode,
 * depending on the type attribute. The shown value is cut at the first newline unless multiline is
 * set, and shown as asterisks when secret is "true". The box is shaded when the bound item is
 * read-only, and a "*" marker follows it when the item is required.
 */
package unnamed;

public final class TextBox extends FormControl {
	private String inputMode;
	private int type;
	private boolean masked;
	private boolean multiline;

	public TextBox() {
		super("textbox");
		this.border = 1;
		this.padding = 1;
		this.margin = 2;
	}

	public final void measure(FormModel context) {
		super.measure(context);
		// An unspecified (negative) width becomes 50, the width is at least 4, and the height is
		// at least one font line.
		if (this.contentWidth < 0) {
			this.contentWidth = 50;
		}

		if (this.contentWidth < 4) {
			this.contentWidth = 4;
		}

		if (this.contentHeight < this.font.getFontHeight()) {
			this.contentHeight = this.font.getFontHeight();
		}

	}

	public final void resolveBinding(FormModel model) {
		super.resolveBinding(model);
		this.inputMode = getAttribute("inputmode");
		this.type = "qrcode".equals(getAttribute("type")) ? 1 : 0;
		this.multiline = "true".equals(getAttribute("multiline"));
	}

	public final void paint(Painter g) {
		// Painting is skipped when the box lies wholly above y 0 or below the canvas height,
		// judged by the painter's absolute y.
		if (g.getOffsetY() + this.getOuterHeight() >= 0 && g.getOffsetY() <= this.getDocument().canvas.getHeight()) {
			g.setBorder(this.padding, 16777215, 3355443, 13421772, false);
			// The bevel uses padding as its edge width and covers the area inside the border. For
			// example, contentWidth 50 with margin 2 and padding 1 gives a bevel width of 56.
			g.drawBevel(this.border, this.border, this.contentWidth + (this.margin + this.padding) * 2, this.contentHeight + (this.margin + this.padding) * 2);
			if (this.focused) {
				g.setColor(16737894);
				g.drawRect(0, 0, this.getOuterWidth() - 1, this.getOuterHeight() - 1);
			}

			g.setColor(0);
			String v;
			String p = (v = this.getValue()) != null ? v : "";
			g.setFont(this.font);
			int index;
			if (!this.multiline && (index = p.indexOf("\n")) != -1) {
				p = p.substring(0, index);
			}

			if ((v = this.getAttribute("secret")) != null && v.equals("true")) {
				// Once secret has been seen, masked stays true for later paints and is passed on
				// to the input mode.
				this.masked = true;
			}

			if (this.masked) {
				int length = p.length();
				StringBuffer s = new StringBuffer(length);

				for(int i = 0; i < length; ++i) {
					s.append("*");
				}

				p = s.toString();
			}

			BindItem item = this.getBoundBinding();
			if (item != null && item.isReadonly()) {
				g.setColor(13816530);
				g.fillRect(0, 0, this.getOuterWidth(), this.getOuterHeight());
			}

			g.setColor(0);
			g.setClip(this.getLeftInset(), this.getTopInset(), this.contentWidth, this.getContentHeight());
			g.drawText(p != null ? p : "", this.getLeftInset(), this.getTopInset());
			g.clearClip();
			if (item != null && item.isRequired()) {
				g.setColor(16711680);
				g.drawText("*", this.contentWidth + (this.margin + this.padding) * 2 + this.border, this.getTopInset());
				g.setColor(0);
			}

		}
	}

	public final boolean handleEvent(UiEvent e) {
		// Events the superclass handles are consumed first. Any other event that is not
		// DOMActivate requests a repaint and returns false, and xforms-value-changed also copies
		// in the input text from the context.
		if (super.handleEvent(e)) {
			return true;
		} else {
			if (e.type == "DOMActivate") {
				if (this.type == 1) {
					e.context.readQrCode();
				} else {
					e.context.setImeMode(this.getValue(), this.inputMode, this.masked);
				}

				return true;
			} else {
				if (e.type == "xforms-value-changed") {
					this.setValue(e.context.imeText);
				}

				e.context.requestRepaint();
				return false;
			}
		}
	}
}
