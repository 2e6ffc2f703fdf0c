/*
 * Supplies Item choices, whole or by index, from a source BindItem.
 */
package unnamed;

/**
 * 選択コントロールに選択肢を与えるインタフェースです。
 */
public interface ItemProvider {
	Item[] getItems();
	Item getItem(int index);
	void reload();
	void setSource(BindItem item);
}
