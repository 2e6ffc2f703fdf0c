/*
 * Evaluates a path step by step. Starting from the context node, each row maps the current item
 * list to a new list, through NodeFilter for most axes, and the last list is the result. Reading
 * the children of a BindItem also registers the expression as its dependent. The result is read as
 * a node array, a string or an integer, and a literal row's value takes precedence for the string.
 */
package unnamed;

import java.util.Vector;

/**
 * &lt;expr&gt;の行をたどってパス式を評価します。
 * 行は {axis, name, type} で、axis は root、child、attribute、parent、self、literal のいずれかです。
 */
public final class XPath {
	/** 選ばれたノード(テキストはString)。 */
	private Vector items = new Vector();

	/** literal行の値。 */
	private String literal;

	public static final XPath evaluate(Node context, ExprBlock expr) {
		XPath result = new XPath();
		// A null expression gives an empty result: no nodes, an empty string and a null integer.
		if (expr == null) {
			return result;
		}
		if (context != null) {
			result.items.addElement(context);
		}
		Object[] rows = expr.takeRows();
		for (int i = 0; i < rows.length; i++) {
			Object[] row = (Object[]) rows[i];
			String axis = (String) row[0];
			// Rows shorter than three values leave name and type null.
			String name = row.length > 1 ? (String) row[1] : null;
			String type = row.length > 2 ? (String) row[2] : null;
			Vector next = new Vector();
			// A literal step matches none of the axis branches below, so it also empties the item
			// list; its value still wins in stringValue.
			if ("literal".equals(axis)) {
				result.literal = name;
			}
			// A name of "*" reaches NodeFilter as null.
			NodeFilter filter = new NodeFilter(next, "*".equals(name) ? null : name, type);
			for (int j = 0; j < result.items.size(); j++) {
				if (!(result.items.elementAt(j) instanceof Node)) {
					continue;
				}
				Node n = (Node) result.items.elementAt(j);
				if ("root".equals(axis)) {
					Model doc = n instanceof Model ? (Model) n : n.getModel();
					if (doc != null && !next.contains(doc)) {
						next.addElement(doc);
					}
				} else if ("parent".equals(axis)) {
					if (n.parent != null && !next.contains(n.parent)) {
						filter.add(n.parent);
					}
				} else if ("self".equals(axis)) {
					filter.add(n);
				} else if ("attribute".equals(axis) && n instanceof ContainerNode) {
					ContainerNode e = (ContainerNode) n;
					for (int k = 0; e.attributes != null && k < e.attributes.size(); k++) {
						filter.add(e.attributes.elementAt(k));
					}
				} else if ("child".equals(axis)) {
					if (n instanceof BindItem) {
						((BindItem) n).addDependent(expr);
					}
					// A model's only child is its root element.
					if (n instanceof Model) {
						if (((Model) n).root != null) {
							filter.add(((Model) n).root);
						}
					} else if (n instanceof ContainerNode) {
						ContainerNode e = (ContainerNode) n;
						for (int k = 0; k < e.getChildCount(); k++) {
							filter.add(e.getChild(k));
						}
					}
				}
			}
			// For the rows {child, a} then {attribute, id}, the first step keeps the children of
			// the context that pass the filter for a, and the second keeps their attributes that
			// pass the filter for id.
			result.items = next;
		}
		return result;
	}

	public final Node[] nodeSet() {
		Vector nodes = new Vector();
		for (int i = 0; i < this.items.size(); i++) {
			if (this.items.elementAt(i) instanceof Node) {
				nodes.addElement(this.items.elementAt(i));
			}
		}
		Node[] result = new Node[nodes.size()];
		nodes.copyInto(result);
		return result;
	}

	public final String stringValue() {
		if (this.literal != null) {
			return this.literal;
		}
		if (this.items.isEmpty()) {
			return "";
		}
		Object first = this.items.elementAt(0);
		return first instanceof Node ? ((Node) first).getValue() : (String) first;
	}

	public final Integer integerValue() {
		try {
			// Surrounding spaces are trimmed, so " 42 " gives 42, while "4x" or "" gives null.
			return new Integer(Integer.parseInt(stringValue().trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
