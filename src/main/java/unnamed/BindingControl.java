/*
 * BindingControl is the base for controls tied to model data. It reaches that data either through
 * a "bind" attribute naming a Binding registered in the FormModel, or through a ref expression
 * evaluated at the model's current node. bindModel resolves the link and pushes the first bound
 * node as context for the subclass's bindContent, then pops it again. getValue and setValue read
 * and write through that primary node. refreshModel marks ref expressions dirty throughout the
 * BindingControl subtree, so the next bindModel evaluates them again.
 */
package unnamed;

public abstract class BindingControl extends ElementTemplate {

  public BindingControl(final String localName) {
    super(localName);
  }

  // binding

  public ExprBlock refExpr;
  public Node boundNode;
  public Node[] boundNodes;
  public Binding binding;

  /**
   * Without a bind attribute the existing binding is left as it is. An id that is unknown or names
   * a non-Binding node throws RuntimeException.
   */
  public void resolveBinding(final FormModel model) {
    String attr = getAttribute("bind");
    if (attr == null) {
      return;
    }
    Node node = model.getBinding(attr);
    if (node == null || !(node instanceof Binding)) {
      throw new RuntimeException("xforms-binding-exception" + ": id=" + attr);
    }
    this.binding = (Binding) node;
  }

  public void bindModel(final FormModel model) {
    resolveBinding(model);
    // The ref is evaluated only when no bind attribute resolved. An unchanged ref returns early,
    // skipping bindContent entirely.
    if (binding == null && this.refExpr != null) {
      if (!this.refExpr.hasChanges()) {
        return;
      }
      // The optional model attribute selects a model element that is pushed as the page for
      // evaluation and popped afterwards; pushes and pops must stay paired.
      ModelElement lastModel = (ModelElement) model.getBinding(getAttribute("model"));
      if (lastModel != null) {
        model.pushPage(lastModel);
      }
      boundNode = model.getCurrentNode();
      boundNodes = XPath.evaluate(boundNode, this.refExpr).nodeSet();
      // Because binding is null on this path, primaryNode yields the first node just evaluated, or
      // null when the node set is empty.
      Node instancedNode = primaryNode();
      model.pushNode(instancedNode);
      bindContent(model);
      model.popNode();
      if (lastModel != null) {
        model.popPage();
      }
    } else {
      bindContent(model);
    }
  }

  public void refreshModel() {
    // binding
    if (refExpr != null) {
      refExpr.markDirty();
    }
    // recurse
    for (int i = 0; i < getChildCount(); i++) {
      if ((this.getChildElement(i)) instanceof BindingControl) {
        ((BindingControl) this.getChildElement(i)).refreshModel();
      }
    }
  }

  public abstract void bindContent(final FormModel model);

  // nodes

  public final Node[] boundNodes() {
    if (binding != null) {
      return binding.boundNodes();
    } else if (refExpr != null && boundNodes != null) {
      return boundNodes;
    }
    return new Node[0];
  }

  /**
   * With no bound nodes the result is null, so the value accessors below return "" and ignore
   * writes.
   */
  public final Node primaryNode() {
    if (boundNodes().length == 0) {
      return null;
    }
    return boundNodes()[0];
  }

  public void setExpression(final String name, final ExprBlock expr) {
    this.refExpr = expr;
    if (expr != null) {
      expr.parent = this;
    }
  }

  public final String getValue() {
    if (primaryNode() == null) {
      return "";
    }
    return primaryNode().getValue();
  }

  public final void setValue(final String value) {
    if (primaryNode() == null) {
      return;
    }
    primaryNode().setValue(value);
  }

  /**
   * The copy holds the same ExprBlock instance, not a fresh expression.
   */
  public Node copy(final Model model) {
    BindingControl res = (BindingControl) super.copy(model);
    if (this.refExpr != null) {
      res.refExpr = this.refExpr; // the expression is shared and keeps its first owner as parent
    }
    return res;
  }

}
