package unnamed;

import java.util.Vector;

/**
 * Implements the &lt;instance&gt; element, which holds the instance data
 * of a model, optionally loaded from the URL given in its src attribute.
 */
public final class InstanceElement extends ElementTemplate implements LoadListener {

	/** Extra attributes added to the document element of this instance. */
	private Vector extraAttributes;

	/** The root node of this instance. */
	public Model instanceRoot;

	/**
	 * Creates an &lt;instance&gt; element.
	 */
	public InstanceElement() {
		super("instance");
	}

	/**
	 * Build the instance document from the inline content, then start
	 * loading the data from the URL specified in <code>src</code> (if present).
	 */
	public final void load(AppCanvas canvas) {
		buildInstance();
		// The inline content is already built when the transfer for src starts.
		if (this.getAttribute("src") != null) {
			Transfer trans = canvas.createInstanceRequest(this);
			canvas.execute(trans);
		}
	}

	/**
	 * Replace the instance document; the expressions that were evaluated
	 * over the old one are marked for evaluation again.
	 */
	public final void setInstanceRoot(Model root) {
		// Expressions that depended on the old document are marked for evaluation again before it
		// is replaced; this only happens when the old root is a BindItem.
		if (instanceRoot != null && instanceRoot.root instanceof BindItem)
			((BindItem) instanceRoot.root).refreshDependents();
		instanceRoot = root;
	}

	private void buildInstance() {
		setInstanceRoot(new Model());
		if (getChildCount() == 0) {
			return;
		}
		// Only the first child becomes the document element. Properties of this element are copied
		// onto it, then extra attributes in reverse order of addition: added a, b gives b then a.
		ContainerNode element = (ContainerNode) getChildElement(0).copy(instanceRoot);
		for (int i = 0; i < getPropertyCount(); i++) {
			element.addProperty(getPropertyName(i), getPropertyValue(i));
		}
		for (int i = extraAttributes == null? -1 : extraAttributes.size() - 1; i >= 0; i--) {
			String[] attrib = (String[]) extraAttributes.elementAt(i);
			element.addProperty(attrib[0], attrib[1]);
		}
		instanceRoot.setRoot(element);
	}

	/**
	 * Return the URL (if any) of the external data to load.
	 */
	public final String getSrc() {
		return getAttribute("src");
	}

	/**
	 * Get the root node of this instance,
	 * creating an empty one if this instance doesn't have one.
	 */
	public final ContainerNode getInstanceData() {
		if (instanceRoot == null)
			instanceRoot = new Model();
		// Created on demand, so this never returns null.
		if (this.instanceRoot.root == null)
			instanceRoot.setRoot(new BindItem("instanceData", null, null));
		return instanceRoot.root;
	}

	/**
	 * Register this InstanceElement with the given model.
	 */
	public final void accept(Node node) {
		if (node instanceof ModelElement)
			((ModelElement) node).addInstance(this);
	}

	/**
	 * Register this class in the markup parser for the element
	 * named &quot;instance&quot;.
	 */
	public static final void registerElement() {
		MarkupParser.registerElement("instance", new InstanceElement().getClass());
	}

	/**
	 * Test whether a specified node belongs to this instance's document.
	 */
	public final boolean matchesRoot(Node p) {
		// Identity of the model is compared, not its content.
		if (p.getModel() == instanceRoot)
			return true;
		return false;
	}

	public final void onLoaded(Transfer l) {
		;
	}

	public final void onLoadFailed(Transfer l, Exception e) {
		;
	}

	/**
	 * Add an extra attribute to this instance.
	 */
	public final void addAttribute(String name, String value) {
		if (extraAttributes == null)
			extraAttributes = new Vector();
		String[] attrib = new String[] { name, value };
		extraAttributes.addElement(attrib);
	}
}
