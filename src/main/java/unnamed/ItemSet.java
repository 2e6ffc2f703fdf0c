/*
 * Builds select items from the nodes bound to this control and writes the user's selection back
 * into a bound item. bindContent creates one Item per bound node. Each Item gets a name and a
 * value LabelElement, evaluated while that node is pushed onto the document's context. setSource
 * then does one of two things: in copy mode it attaches a resolved copy of each selected item's
 * node to the target, and in value mode it stores the selected values joined by spaces. Only one
 * of copyRef and valueRef can be set, because whichever setter runs first blocks the other.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class ItemSet extends BindingControl implements ItemProvider {
	private BindingControl valueRef;
	public BindingControl nameRef;
	private BindingControl copyRef;
	private Item[] items;
	private Hashtable itemBindings = new Hashtable();

	public ItemSet() {
		super("itemset");
	}

	public final void bindContent(FormModel document) {
		// With no bound nodes the item list becomes an empty array rather than null, so getItems
		// returns an array after any bindContent.
		if (this.boundNodes() != null && this.boundNodes().length != 0) {
			Node[] nodes = this.boundNodes();
			Vector vec = new Vector(nodes.length);

			for(int i = 0; i < nodes.length; ++i) {
				// The node is pushed so the name and value expressions evaluate relative to it,
				// and it is popped at the end of the iteration.
				document.pushNode(nodes[i]);
				Item item = new Item();
				LabelElement nameElem = null;
				if (this.nameRef != null) {
					(nameElem = new LabelElement("name")).setExpression("ref", this.nameRef.refExpr);
					nameElem.setText(this.nameRef.getValue());
				}

				LabelElement valueElem = new LabelElement("value");
				if (this.valueRef != null) {
					valueElem.setExpression("ref", this.valueRef.refExpr);
					valueElem.setText(this.valueRef.getValue());
				} else if (this.copyRef != null) {
					valueElem.setExpression("ref", this.copyRef.refExpr);
					valueElem.setText(this.copyRef.getValue());
				}

				// without a name reference the item is labelled with its value
				if (nameElem == null) {
					(nameElem = new LabelElement("name")).setExpression("ref", valueElem.refExpr);
					nameElem.setText(valueElem.getText());
				}

				// The labels are refreshed and bound while the node is still the current context.
				nameElem.refreshModel();
				valueElem.refreshModel();
				nameElem.bindModel(document);
				valueElem.bindModel(document);
				item.nameRef = nameElem;
				item.valueRef = valueElem;
				vec.addElement(item);
				document.popNode();
			}

			this.items = new Item[vec.size()];
			vec.copyInto(this.items);
		} else {
			this.items = new Item[0];
		}
	}

	public final void onChildChanged(Node child) {
	}

	public final void accept(Node parent) {
		if (parent instanceof SelectControl) {
			this.parent = parent;
			SelectControl sel;
			(sel = (SelectControl)parent).appendChild(this);
			sel.options = this;
		}

	}

	public final void setSource(BindItem source) {
		// Nothing happens until bindContent has built the items.
		if (this.items == null) {
			return;
		}

		int i;
		if (this.copyRef != null) {
			// attach a resolved copy of each selected item's node, detaching the previous one
			for(i = 0; i < this.items.length; ++i) {
				Item v;
				Node ref = (v = this.items[i]).valueRef.primaryNode();
				// A previously attached copy is removed first. Repeated calls therefore leave
				// exactly one copy for each selected item and none for deselected ones.
				if (this.itemBindings.containsKey(v)) {
					source.removeChild((Node)this.itemBindings.get(v));
					this.itemBindings.remove(v);
				}

				if (v.selected) {
					Node resolved = ref.resolve(ref.getModel());
					this.itemBindings.put(v, resolved);
					source.appendChild(resolved);
				}
			}

		} else {
			if (this.valueRef != null) {
				Vector values = new Vector();

				for(i = 0; i < this.items.length; ++i) {
					Item v;
					if ((v = this.items[i]).selected) {
						values.addElement(v.getValueText());
					}
				}

				// For example, selected values a and b are stored as "a b", and no selection
				// stores an empty string.
				source.setValue(this.joinValues(values));
			}

		}
	}

	private String joinValues(Vector values) {
		StringBuffer sb = new StringBuffer(values.size());

		for(int i = 0; i < values.size(); ++i) {
			sb.append(i > 0 ? " " : "").append(values.elementAt(i).toString());
		}

		return sb.toString();
	}

	public final void reload() {
		for(int i = 0; i < this.items.length; ++i) {
			this.items[i].selected = false;
		}

	}

	public final Item getItem(int index) {
		return this.items[index];
	}

	public final Item[] getItems() {
		return this.items;
	}

	public final void setCopyRef(BindingControl copy) {
		if (this.valueRef != null) {
			return;
		} else {
			this.copyRef = copy;
		}
	}

	public final void setValueRef(BindingControl valuer) {
		if (this.copyRef != null) {
			return;
		} else {
			this.valueRef = valuer;
		}
	}
}
