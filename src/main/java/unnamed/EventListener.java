package unnamed;

/**
 * DOMイベントリスナーのインタフェースです。
 */
public interface EventListener {
	boolean handleEvent(UiEvent e);
	boolean canFocus(UiEvent e);
	String[] getEventNames();
}
