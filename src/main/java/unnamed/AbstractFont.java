/*
 * Keeps one shared font, made on first use from the platform's default font as a TextFont.
 * forControl asks that shared font to pick the font for a given control, and subclasses measure
 * line breaks, text widths and height.
 */
package unnamed;

/**
 * コントロールの文字を測るフォントの基底クラスです。
 */
public abstract class AbstractFont {
	private static AbstractFont instance;

	public static final AbstractFont getInstance() {
		if (instance == null) {
			instance = new TextFont(com.nttdocomo.ui.Font.getDefaultFont());
		}
		return instance;
	}

	public static final AbstractFont forControl(AbstractControl control) {
		return getInstance().resolveFont(control);
	}

	public abstract int measureLineBreak(String text, int startIndex, int maxWidth);

	public abstract int measureTextWidth(String text);

	public abstract int getFontHeight();

	public abstract AbstractFont resolveFont(AbstractControl control);
}
