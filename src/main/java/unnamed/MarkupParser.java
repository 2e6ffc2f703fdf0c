/*
 * Builds a node tree from markup as a SAX handler. Each start tag creates a node, links it to the
 * parent at the top of the stack and records any id binding. Each end tag sets non-blank text and
 * calls accept, then onChildChanged, on the parent. In form mode a parallel tree of
 * ElementTemplate nodes keeps the markup as written, with each InstanceElement placed in it as
 * itself. The nodes, texts and sources stacks each get one entry per open element and are pushed
 * and popped together.
 */
package unnamed;

import java.io.IOException;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * フォームまたはインスタンスの文書を解析してノードの木を作ります。
 * フォームの解析では登録された要素名に対応するクラスのノードを、
 * それ以外の要素にはBindItemを作ります。
 */
public final class MarkupParser extends DefaultHandler {
	/** 要素名をキーとするノードのクラス。 */
	private static Hashtable elements = new Hashtable();

	private String text;
	private String baseUrl;
	private boolean form;
	private FormModel document;
	private Stack nodes = new Stack();
	private Stack texts = new Stack();
	/**
	 * Source templates of the open elements. A null entry marks the inside of an instance, so
	 * nothing below it is copied again.
	 */
	private Stack sources = new Stack();
	/**
	 * Namespace declarations reported since the last start tag. They are copied as xmlns
	 * properties onto that element.
	 */
	private Vector declarations = new Vector();

	public static final void registerElement(String name, Class c) {
		elements.put(name, c);
	}

	public MarkupParser(String text, String baseUrl, boolean form) {
		this.text = text;
		this.baseUrl = baseUrl;
		this.form = form;
	}

	public final void parse() throws MarkupException {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			// a document's DTD and external entities are not read
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.newSAXParser().parse(new InputSource(new StringReader(this.text)), this);
		} catch (SAXException e) {
			throw new MarkupException(e.getMessage());
		} catch (IOException e) {
			throw new MarkupException(e.toString());
		} catch (ParserConfigurationException e) {
			throw new MarkupException(e.toString());
		}
		// Every root start tag either sets document or throws, so null here means no element was
		// reported.
		if (this.document == null) {
			throw new MarkupException("no form element");
		}
	}

	public final Model getRoot() {
		return this.document;
	}

	public final void startPrefixMapping(String prefix, String uri) {
		// The default namespace gives "xmlns", and a prefix p gives "xmlns:p".
		this.declarations.addElement(new String[] { prefix.length() == 0 ? "xmlns" : "xmlns:" + prefix, uri });
	}

	public final void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
		Node node;
		try {
			node = create(uri, localName, qName);
		} catch (Exception e) {
			throw new SAXException(e.toString());
		}
		// For the root element: a FormModel becomes the document. Any other root throws in form
		// mode. In instance mode a new FormModel is created to wrap that root.
		if (this.nodes.isEmpty()) {
			if (node instanceof FormModel) {
				this.document = (FormModel) node;
				this.document.baseUrl = this.baseUrl;
			} else if (this.form) {
				throw new SAXException("not a form: " + qName);
			} else {
				this.document = new FormModel();
			}
		}
		// Top-level nodes get document as their parent, so the root of instance data is also
		// attached.
		if (node != this.document) {
			node.parent = this.nodes.isEmpty() ? this.document : (Node) this.nodes.peek();
		}
		if (node instanceof ContainerNode) {
			ContainerNode e = (ContainerNode) node;
			addAttributes(e, attrs);
			if (e.getAttribute("id") != null) {
				this.document.addBinding(e.getAttribute("id"), e);
			}
		}
		// the form as written is kept beside the tree for saving it; an instance stands as itself
		ContainerNode source = null;
		// Copying happens only in form mode, and only while no enclosing instance has pushed null
		// onto sources.
		if (this.form && (this.sources.isEmpty() || this.sources.peek() != null)) {
			source = node instanceof InstanceElement ? (ContainerNode) node : new ElementTemplate(localName, prefixOf(qName), uri.length() == 0 ? null : uri);
			if (this.sources.isEmpty()) {
				this.document.source = source;
			} else {
				// added without taking it as its child: an instance keeps its own parent
				ContainerNode up = (ContainerNode) this.sources.peek();
				if (up.children == null) {
					up.children = new Vector();
				}
				up.children.addElement(source);
			}
			if (source != node) {
				addAttributes(source, attrs);
			}
		}
		// An InstanceElement pushes null, so its contents stay out of the source tree.
		this.sources.push(source instanceof InstanceElement ? null : source);
		// The declarations belong to this start tag only. Clearing them keeps them off the child
		// elements.
		this.declarations.removeAllElements();
		if (this.form && node instanceof EventListener) {
			this.document.addListener((EventListener) node);
		}
		this.nodes.push(node);
		this.texts.push(new StringBuffer());
	}

	private void addAttributes(ContainerNode e, Attributes attrs) {
		for (int i = 0; i < attrs.getLength(); i++) {
			String ns = attrs.getURI(i).length() == 0 ? null : attrs.getURI(i);
			e.addAttribute(attrs.getLocalName(i), prefixOf(attrs.getQName(i)), ns, attrs.getValue(i).intern());
		}
		for (int i = 0; i < this.declarations.size(); i++) {
			String[] d = (String[]) this.declarations.elementAt(i);
			e.addProperty(d[0], d[1]);
		}
	}

	private Node create(String uri, String localName, String qName) throws Exception {
		Object top = this.nodes.isEmpty() ? null : this.nodes.peek();
		// In instance mode no class is looked up, so every element becomes a BindItem.
		Class c = this.form ? (Class) elements.get(localName) : null;
		// instance data holds plain elements whatever their names
		if (c == null || top instanceof InstanceElement || top instanceof BindItem) {
			// Children of a BindItem stay BindItems too. For example, a label under an
			// unregistered wrapper becomes a BindItem and not a LabelElement.
			return new BindItem(localName, prefixOf(qName), uri.length() == 0 ? null : uri);
		}
		try {
			return (Node) c.getConstructor(new Class[0]).newInstance(new Object[0]);
		} catch (NoSuchMethodException e) {
			// a class with no default constructor takes the element name
			return (Node) c.getConstructor(new Class[] { String.class }).newInstance(new Object[] { localName });
		}
	}

	private static String prefixOf(String qName) {
		int colon = qName.indexOf(':');
		// For example, "ev:event" gives "ev", and "event" gives null.
		return colon < 0 ? null : qName.substring(0, colon);
	}

	public final void characters(char[] ch, int start, int length) {
		((StringBuffer) this.texts.peek()).append(ch, start, length);
	}

	public final void endElement(String uri, String localName, String qName) {
		Node node = (Node) this.nodes.pop();
		// Each element has its own buffer, so a child's text is not merged into its parent's text.
		String value = this.texts.pop().toString();
		ContainerNode source = (ContainerNode) this.sources.pop();
		// text that is only white space between elements is left out
		if (value.trim().length() > 0) {
			if (node instanceof ContainerNode) {
				((ContainerNode) node).setText(value);
			}
			if (source != null) {
				source.setText(value);
			}
		}
		if (node != this.document) {
			Node parent = this.nodes.isEmpty() ? this.document : (Node) this.nodes.peek();
			// Both calls run at the end tag, after all of the child's own children are complete.
			// accept lets the child attach itself, for example a Binding adding itself to its
			// ModelElement.
			node.accept(parent);
			parent.onChildChanged(node);
		}
	}
}
