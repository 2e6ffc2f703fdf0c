package unnamed;

import com.nttdocomo.ui.Font;

import java.util.Hashtable;

/**
 * Text measuring implementation backed by Doja's Font class.
 *
 */
public final class TextFont extends AbstractFont {
	/** Table of Doja Fonts keyed by style code. */
	public Hashtable fontCache = new Hashtable();

	/** The Doja Font instance for this font. */
	public Font font;

	/**
	 * Creates a new TextFont object.
	 */
	public TextFont(Font font) {
		this.font = font;
	}

	/**
	 * Determine how many characters of the text, starting at startIndex,
	 * fit into the given pixel width.
	 */
	public final int measureLineBreak(String text, int startIndex, int maxWidth) {
		// getLineBreak returns an absolute index, so startIndex is subtracted to get a count.
		// Example: start 10 and break at 25 give 15 characters.
		return font.getLineBreak(text, startIndex, text.length() - startIndex, maxWidth) - startIndex;
	}

	/**
	 * Determine the pixel width of a given text string.
	 */
	public final int measureTextWidth(String text) {
		return font.getBBoxWidth(text);
	}

	/**
	 * Get the pixel height of text for this font.
	 */
	public final int getFontHeight() {
		return font.getHeight();
	}

	/**
	 * Converts the font specifications of a given XForms/XML control
	 * object into a TextFont wrapping the matching Doja Font.
	 */
	public final AbstractFont resolveFont(AbstractControl control) {
		// Size and weight codes are OR-ed together; missing or unknown style values add nothing.
		int style = 0;
		String fontSizeStr = control.getStyle("font-size");
		if ("medium".equals(fontSizeStr))
			style |= 0x70000200;
		else if ("large".equals(fontSizeStr))
			style |= 0x70000300;
		else if ("small".equals(fontSizeStr))
			style |= 0x70000100;
		else if ("x-small".equals(fontSizeStr))
			style |= 0x70000400;
		String fontWeight = control.getStyle("font-weight");
		String fontStyle = control.getStyle("font-style");
		// Bold together with italic has its own code, so it is checked before either alone.
		if ("bold".equals(fontWeight) && "italic".equals(fontStyle))
			style |= 0x70130000;
		else if ("bold".equals(fontWeight))
			style |= 0x70110000;
		else if ("italic".equals(fontStyle))
			style |= 0x70120000;
		// The cache belongs to this instance; the returned TextFont starts with an empty one of
		// its own.
		Font font = (Font) fontCache.get(new Integer(style));
		if (font == null) {
			font = Font.getFont(style);
			fontCache.put(new Integer(style), font);
		}
		return new TextFont(font);
	}
}
