/*
 * BindItem is a container node holding six binding properties: type, readonly, required, relevant,
 * constraint and calculate. Each setter accepts a property only while the field still holds
 * Binding.NONE. Readonly and relevant are resolved against the chain of BindItem parents, so an
 * ancestor can force a child readonly or irrelevant. Before any structural change (insert, append,
 * addText, remove, setChildren), the item marks its dependent expressions dirty, and those of its
 * BindItem descendants. copy rebuilds the subtree for a target model and registers every
 * un-namespaced id attribute with that model.
 */
package unnamed;

import java.util.Vector;

public final class BindItem extends ContainerNode {

  public int kind() {
    return 0;
  }

  public BindItem(final String localName, final String prefix, final String ns) {
    super(localName, prefix, ns);
  }

  public void onChildChanged(final Node node) {}

  /**
   * A ContainerNode adopts this item as its last child, and a Model takes it as its root; any
   * other node type is ignored.
   */
  public void accept(final Node node) {
    if (node instanceof ContainerNode) {
      ((ContainerNode) node).appendChild(this);
    } else if (node instanceof Model) {
      Model model = (Model) node;
      model.setRoot(this);
    }
  }

  /**
   * Binding.NONE marks an unset property, and the setters below detect duplicates by identity
   * comparison against it.
   */
  public Binding typeProperty = Binding.NONE;
  public Binding readonlyProperty = Binding.NONE;
  public Binding requiredProperty = Binding.NONE;
  public Binding relevantProperty = Binding.NONE;
  public Binding constraintProperty = Binding.NONE;
  public Binding calculateProperty = Binding.NONE;

  public BindItem getParentBindItem() {
    if (parent instanceof BindItem) {
      return (BindItem) parent;
    }
    return null;
  }

  /**
   * A calculated item is always readonly. Otherwise the check recurses up the BindItem parents
   * first, so any readonly ancestor makes this item readonly whatever its own readonlyProperty
   * says.
   */
  public boolean isReadonly() {
    if (calculateProperty != Binding.NONE) {
      return true;
    }
    BindItem item = getParentBindItem();
    if (item == null || !item.isReadonly()) {
      if (readonlyProperty.readonly) {
        return true;
      } else {
        return false;
      }
    } else {
      return true;
    }
  }

  public boolean isRequired() {
    return requiredProperty.required;
  }

  /**
   * Relevance is inherited downwards: one irrelevant ancestor makes the whole subtree false, and
   * only when every ancestor is relevant does the item's own enabled flag decide.
   */
  public boolean isRelevant() {
    BindItem item = getParentBindItem();
    if (item == null || item.isRelevant()) {
      return relevantProperty.enabled;
    } else {
      return false;
    }
  }

  /**
   * A second call throws RuntimeException. Passing Binding.NONE leaves the property unset, so a
   * later call is still accepted; the other five setters follow the same rule.
   */
  public void setTypeProperty(final Binding binding) {
    if (typeProperty == Binding.NONE) {
      typeProperty = binding;
    } else {
      throw new RuntimeException("Duplicate Type Property!");
    }
  }

  public void setReadonlyProperty(final Binding binding) {
    if (readonlyProperty == Binding.NONE) {
      readonlyProperty = binding;
    } else {
      throw new RuntimeException("Duplicate Readonly Property!");
    }
  }

  public void setRequiredProperty(final Binding binding) {
    if (requiredProperty == Binding.NONE) {
      requiredProperty = binding;
    } else {
      throw new RuntimeException("Duplicate Required Property!");
    }
  }

  public void setRelevantProperty(final Binding binding) {
    if (relevantProperty == Binding.NONE) {
      relevantProperty = binding;
    } else {
      throw new RuntimeException("Duplicate Relevant Property!");
    }
  }

  public void setConstraintProperty(final Binding binding) {
    if (constraintProperty == Binding.NONE) {
      constraintProperty = binding;
    } else {
      throw new RuntimeException("Duplicate Constraint Property!");
    }
  }

  public void setCalculateProperty(final Binding binding) {
    if (calculateProperty == Binding.NONE) {
      calculateProperty = binding;
    } else {
      throw new RuntimeException("Duplicate Calculate Property!");
    }
  }

  /**
   * copyShell carries over the property bindings. Each id attribute without a namespace is
   * registered with the model against the clone before it is added. Node children are copied
   * recursively with the same model, and String children become the clone's text.
   */
  public Node copy(final Model model) {
    BindItem clone = (BindItem) copyShell();
    if (attributes != null) {
      for (int i = 0; i < attributes.size(); i++) {
        AttributeEntry entry = (AttributeEntry) attributes.elementAt(i);
        if ("id".equals(entry.name) && entry.namespaceUri == null) {
          model.addBinding(entry.value, clone);
        }
        clone.addAttribute(entry.name, entry.prefix, entry.namespaceUri,
            entry.value);
      }
    }
    for (int i = 0; i < getChildCount(); i++) {
      Object child = getChild(i);
      if (child instanceof Node) {
        Node node = (Node) child;
        clone.appendChild(node.copy(model));
      } else if (child instanceof String) {
        clone.setText((String) child);
      }
    }
    return clone;
  }

  /**
   * The clone shares the same Binding objects by reference. Its fields all start as NONE, so none
   * of these setter calls can throw.
   */
  public ContainerNode copyShell() {
    BindItem clone =
      new BindItem(this.localName, this.prefix, this.namespaceUri);
    clone.setTypeProperty(typeProperty);
    clone.setReadonlyProperty(readonlyProperty);
    clone.setRequiredProperty(requiredProperty);
    clone.setRelevantProperty(relevantProperty);
    clone.setCalculateProperty(calculateProperty);
    clone.setConstraintProperty(constraintProperty);
    return clone;
  }

  /**
   * ExprBlock instances whose results depend on this item. addDependent skips any entry that
   * Vector.contains already finds.
   */
  public Vector dependents = new Vector();

  public void addDependent(final ExprBlock expr) {
    if (!dependents.contains(expr)) {
      dependents.addElement(expr);
    }
  }

  /**
   * Only BindItem child elements are descended into, so dependents below a non-BindItem element
   * are not marked.
   */
  public void refreshDependents() {
    // binding
    for (int i = 0; i < dependents.size(); i++) {
      ((ExprBlock) dependents.elementAt(i)).markDirty();
    }
    // recurse
    for (int i = 0; i < getChildCount(); i++) {
      // Positions where getChildElement returns null carry no element and are passed over.
      if (getChildElement(i) != null) {
        ContainerNode node = getChildElement(i);
        if (node instanceof BindItem) {
          ((BindItem) node).refreshDependents();
        }
      }
    }
  }

  /**
   * Each structural mutator marks dependents dirty before delegating to the superclass, so
   * expressions are flagged even if the delegated change then throws.
   */
  public ContainerNode insertChild(int index, Node node) {
    refreshDependents();
    return super.insertChild(index, node);
  }

  public ContainerNode appendChild(Node node) {
    refreshDependents();
    return super.appendChild(node);
  }

  public ContainerNode addText(String text) {
    refreshDependents();
    return super.addText(text);
  }

  public void removeChildAt(int index) {
    refreshDependents();
    super.removeChildAt(index);
  }

  public void removeChild(Node node) {
    refreshDependents();
    super.removeChild(node);
  }

  public void setChildren(Vector children) {
    refreshDependents();
    super.setChildren(children);
  }

  /**
   * setValue and setText delegate without refreshing dependents, unlike the structural mutators
   * above.
   */
  public void setValue(final String value) {
    super.setValue(value);
  }

  public ContainerNode setText(final String value) {
    return super.setText(value);
  }

}
