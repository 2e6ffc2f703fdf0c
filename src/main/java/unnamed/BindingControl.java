package unnamed;

public abstract class BindingControl extends ElementTemplate {

  public BindingControl(final String localName) {
    super(localName);
  }

  // binding

  public ExprBlock model;
  public Node boundNode;
  public Node[] boundNodes;
  public Binding binding;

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
    if (binding == null && this.model != null) {
      if (!this.model.hasChanges()) {
        return;
      }
      ModelElement lastModel = (ModelElement) model.getBinding(getAttribute("model"));
      if (lastModel != null) {
        model.pushPage(lastModel);
      }
      boundNode = model.getCurrentNode();
      boundNodes = XPath.evaluate(boundNode, this.model).nodeSet();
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
    if (model != null) {
      model.markDirty();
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
    } else if (model != null && boundNodes != null) {
      return boundNodes;
    }
    return new Node[0];
  }

  public final Node primaryNode() {
    if (boundNodes().length == 0) {
      return null;
    }
    return boundNodes()[0];
  }

  public void setModel(final String prefix, final ExprBlock model) {
    this.model = model;
    if (model != null) {
      model.parent = this;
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

  public Node copy(final Model model) {
    BindingControl res = (BindingControl) super.copy(model);
    if (this.model != null) {
      res.model = this.model; // the expression is shared and keeps its first owner as parent
    }
    return res;
  }

}
