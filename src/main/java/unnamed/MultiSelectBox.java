/*
 * A SelectBox created with the element name "select", adding nothing else.
 */
package unnamed;

/**
 * select(いくつでも選ぶ)の一覧コントロールです。
 */
public final class MultiSelectBox extends SelectBox {

	public MultiSelectBox() {
		super("select");
	}
}
