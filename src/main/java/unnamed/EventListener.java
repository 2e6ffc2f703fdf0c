/*
 * Receiver of named events; FormModel calls handleEvent or processEvent on it.
 */
package unnamed;

/**
 * DOMイベントリスナーのインタフェースです。
 */
public interface EventListener {
	boolean handleEvent(UiEvent e);
	boolean processEvent(UiEvent e);
	String[] getEventNames();
}
