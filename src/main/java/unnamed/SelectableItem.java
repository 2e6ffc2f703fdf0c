/*
 * Event listeners that take focus and carry a settable focus serial.
 */
package unnamed;

/**
 * フォーカスを受け取れるコントロールのインタフェースです。
 */
public interface SelectableItem extends EventListener {
	int getFocusSerial();
	void setFocusSerial(int serial);
}
