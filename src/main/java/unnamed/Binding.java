/*
 * Holds the model item properties of one bind element. nodeset and ref go to the inherited
 * binding, and every other expression is stored by its property name. bindContent offers this
 * Binding to each bound BindItem for each property it defines. initialize and the update methods
 * evaluate properties against the first bound node into the four flags. recalculate writes the
 * calculate result into every bound node.
 */
package unnamed;

import java.util.Hashtable;

/**
 * &lt;bind&gt;要素です。nodesetで選ばれたインスタンスノードにreadonly、required、
 * relevant、constraint、calculateの各プロパティとして自身を与えます。
 */
public final class Binding extends BindingControl {
	/** プロパティが指定されていないことを表します。 */
	public static final Binding NONE = new Binding();

	public boolean readonly;
	public boolean required;
	/**
	 * Unlike readonly and required, enabled and valid start true, which matches test's default
	 * when relevant or constraint is absent.
	 */
	public boolean enabled = true;
	public boolean valid = true;

	/** プロパティ名をキーとする式。 */
	private Hashtable properties = new Hashtable();

	public Binding() {
		super("bind");
	}

	public final void setExpression(String name, ExprBlock expr) {
		if ("nodeset".equals(name) || "ref".equals(name)) {
			super.setExpression(name, expr);
		} else {
			this.properties.put(name, expr);
			// The expression is kept outside the inherited expressions, yet its parent is still
			// set to this Binding.
			expr.parent = this;
		}
	}

	public final void accept(Node parent) {
		if (parent instanceof ModelElement) {
			((ModelElement) parent).addBind(this);
		}
	}

	public final void bindContent(FormModel model) {
		Node[] nodes = boundNodes();
		for (int i = 0; i < nodes.length; i++) {
			if (!(nodes[i] instanceof BindItem)) {
				continue;
			}
			BindItem item = (BindItem) nodes[i];
			// A property is taken only while the item still has NONE for it. So the first bind to
			// reach a node keeps that property, and a later bind naming the same property for that
			// node is ignored.
			if (this.properties.containsKey("readonly") && item.readonlyProperty == NONE) {
				item.setReadonlyProperty(this);
			}
			if (this.properties.containsKey("required") && item.requiredProperty == NONE) {
				item.setRequiredProperty(this);
			}
			if (this.properties.containsKey("relevant") && item.relevantProperty == NONE) {
				item.setRelevantProperty(this);
			}
			if (this.properties.containsKey("constraint") && item.constraintProperty == NONE) {
				item.setConstraintProperty(this);
			}
			if (this.properties.containsKey("calculate") && item.calculateProperty == NONE) {
				item.setCalculateProperty(this);
			}
		}
	}

	public final void initialize() {
		updateReadonly();
		updateRequired();
		updateEnabled();
		updateValid();
	}

	public final void recalculate() {
		ExprBlock calculate = (ExprBlock) this.properties.get("calculate");
		Node[] nodes = boundNodes();
		// With no calculate expression the loop never runs. Otherwise each node is used as the
		// context for its own evaluation.
		for (int i = 0; calculate != null && i < nodes.length; i++) {
			nodes[i].setValue(XPath.evaluate(nodes[i], calculate).stringValue());
		}
	}

	public final void updateReadonly() {
		this.readonly = test("readonly", false);
	}

	public final void updateRequired() {
		this.required = test("required", false);
	}

	public final void updateEnabled() {
		this.enabled = test("relevant", true);
	}

	public final void updateValid() {
		this.valid = test("constraint", true);
	}

	/**
	 * プロパティの式を最初のノードについて評価し、値が"true"ならtrueを返します。
	 */
	private boolean test(String name, boolean def) {
		ExprBlock expr = (ExprBlock) this.properties.get(name);
		if (expr == null || primaryNode() == null) {
			return def;
		}
		// Only the exact string "true" counts; a result of "1" or "TRUE" gives false.
		return "true".equals(XPath.evaluate(primaryNode(), expr).stringValue());
	}
}
