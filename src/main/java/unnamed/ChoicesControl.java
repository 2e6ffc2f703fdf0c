/*
 * Holds the selectable items of a SelectControl and writes the values of the selected ones into a
 * binding as one space-separated string; it measures and paints nothing itself.
 */
package unnamed;

import java.util.Vector;

public final class ChoicesControl extends AbstractControl implements ItemProvider {
	private Item[] items;
	
	public ChoicesControl() {
		super("choices");
	}

	public final void measure(FormModel form) {
	}
	
	public final void paint(Painter painter) {
	}
	
	public final void setSource(BindItem item) {
		Vector options = new Vector();
		// getItems() in the condition fills the items cache before items[i] is read; selected
		// values are joined with single spaces, so a and c give "a c" and no selection gives an
		// empty string.
		for(int i=0; i < getItems().length; i++) {
			Item el = items[i];
			if(el.selected) {
				options.addElement(el.getValueText());
			}
		}

		String value = join(options);
		item.setValue(value);
	}
	
	private String join(Vector src) {
		StringBuffer sb = new StringBuffer(src.size());
		for(int i=0; i < src.size(); i++) {
			sb.append(i > 0 ? " " : "").append(src.elementAt(i).toString());
		}
		return sb.toString();
	}
	
	public final void reload() {
		for(int i=0; i < getChildCount(); i++) {
			Item item = ((Item)getChild(i));
			item.selected = false;
		}
	}
	
	public final Item getItem(int i) {
		return (Item)getChild(i);
	}	
	
	public final Item[] getItems() {
		// Filled from the children once, so child changes made later do not reach the cache.
		if(items == null) {
			items = new Item[getChildCount()];
			children.copyInto(items);
		}
		return items;
	}
	
	public final void accept(Node child) {
		if(child instanceof SelectControl) {
			super.parent = child;
			SelectControl list = (SelectControl)child;
			list.appendChild(this);
			list.options = this;
		}
	}
	
	public final void onChildChanged(Node node) {
	}
}
