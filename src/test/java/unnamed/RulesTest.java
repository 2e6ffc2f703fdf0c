/*
 * Checks the core pieces one by one, without the phone runner: path evaluation over parsed data,
 * which structural changes mark an expression as changed, the parser's element classes and its
 * refusals, written documents parsing back the same, inherited bind properties, focus order, keys
 * turned into events, colour parsing, and the divided transfer of request bodies. The static block
 * registers element classes once, before any test parses. The helpers data, expr and names build
 * inputs and flatten results to text, so each assertion compares strings.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.junit.Test;

import com.nttdocomo.ui.IApplication;

import server.FormServer;

/**
 * The rules the jobs rest on: paths, parsing and writing back, binds, focus, keys and the X-Divide transfer.
 */
public class RulesTest {
	static {
		// A static initializer runs once when the class loads, ahead of every test, so all parsing
		// here sees these registrations.
		FormModel.register();
		ModelElement.register();
		InstanceElement.registerElement();
		MarkupParser.registerElement("label", LabelElement.class);
	}

	/**
	 * With false as the third argument, a root that is not a form is accepted: data("<x/>")
	 * parses, while "<data/>" fails when parsed with true.
	 */
	static Model data(String xml) throws MarkupException {
		MarkupParser parser = new MarkupParser(xml, "http://h/f.xml", false);
		parser.parse();
		return parser.getRoot();
	}

	/**
	 * Each row is split on its first two spaces into at most three words, and missing words become
	 * null: "child * text" gives child, *, text, while "root" gives tripleArgs("root", null,
	 * null).
	 */
	static ExprBlock expr(String... rows) {
		ExprBlock e = new ExprBlock();
		for (String r : rows) {
			String[] v = r.split(" ", 3);
			e.addRow(ExprBlock.tripleArgs(v[0], v.length > 1 ? v[1] : null, v.length > 2 ? v[2] : null));
		}
		return e;
	}

	static String names(Node[] nodes) {
		StringBuilder sb = new StringBuilder();
		for (Node n : nodes) {
			sb.append(n instanceof ContainerNode ? ((ContainerNode) n).localName : n instanceof AttributeEntry ? "@" + ((AttributeEntry) n).name : "doc").append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void pathsWalkTheAxesFromTheContext() throws Exception {
		// d has the attribute k and the children a, b, a. b holds the text x and an empty element
		// c.
		Model doc = data("<d k='v'><a>1</a><b>x<c/></b><a>2</a></d>");
		Node root = doc.root, b = ((ContainerNode) root).getChildElement(1);
		assertEquals("a a", names(XPath.evaluate(root, expr("child a")).nodeSet()));
		assertEquals("a b a", names(XPath.evaluate(root, expr("child *")).nodeSet()));
		assertEquals("@k", names(XPath.evaluate(root, expr("attribute k")).nodeSet()));
		assertEquals("v", XPath.evaluate(root, expr("attribute k")).stringValue());
		assertEquals("d", names(XPath.evaluate(b, expr("parent")).nodeSet()));
		assertEquals("doc", names(XPath.evaluate(b, expr("root")).nodeSet()));
		assertEquals("d", names(XPath.evaluate(b, expr("root", "child d")).nodeSet()));
		assertEquals("", names(XPath.evaluate(b, expr("self a")).nodeSet()));
		// The third word picks the kind of node. With text, b's text child gives x. With node, the
		// next assertion gets only c, not the text.
		assertEquals("x", XPath.evaluate(b, expr("child * text")).stringValue());
		assertEquals("text is no node", "c", names(XPath.evaluate(b, expr("child * node")).nodeSet()));
		// integerValue reads the first a, 1. b's text x is no number, so the next check expects
		// null rather than an exception.
		assertEquals(new Integer(1), XPath.evaluate(root, expr("child a")).integerValue());
		assertNull(XPath.evaluate(root, expr("child b")).integerValue());
		assertEquals("7", XPath.evaluate(root, expr("literal 7")).stringValue());
		// A step that matches nothing gives an empty node set, whose string value is "" rather
		// than null.
		assertEquals("", XPath.evaluate(root, expr("child none")).stringValue());
	}

	@Test
	public void changesToTheDataMarkTheExpressionsThatWalkedIt() throws Exception {
		Model doc = data("<d><a>1</a><b/></d>");
		BindItem root = (BindItem) doc.root;
		ExprBlock e = expr("child a");
		// Evaluation records on the expression what it walked, here d's list of children.
		XPath.evaluate(root, e);
		assertFalse(e.hasChanges());
		((ContainerNode) root.getChildElement(1)).setValue("2");
		assertFalse("a value is not the structure", e.hasChanges());
		root.getChildElement(1).appendChild(new BindItem("c", null, null));
		assertFalse("b's children were not walked", e.hasChanges());
		// Removing b changes d's child list, which the child step walked. It is the only change in
		// this test that marks the expression.
		root.removeChildAt(1);
		assertTrue(e.hasChanges());
	}

	@Test
	public void theParserBuildsTheRegisteredClassesAndRefusesBadText() throws Exception {
		String form = "<form xmlns:ev='http://www.w3.org/2001/xml-events'><model id='m'><instance><data><label>l</label></data></instance></model>"
				+ "<block id='r' ev:event='e'/></form>";
		MarkupParser parser = new MarkupParser(form, "http://h/dir/f.xml", true);
		parser.parse();
		FormModel doc = (FormModel) parser.getRoot();
		// The relative name replaces the last segment of the base URL and keeps dir/.
		assertEquals("http://h/dir/next.xml", doc.resolveUrl("next.xml"));
		assertTrue(doc.getPage(0) instanceof ModelElement);
		// The model with id m is both page 0 and the binding registered under m.
		assertSame(doc.getPage(0), doc.getBinding("m"));
		InstanceElement instance = doc.getPage(0).getDefaultInstance();
		// Child 0 of the instance is data, and its child 0 is label. That label stays a BindItem
		// even though label is registered to LabelElement.
		assertTrue("instance data stays data whatever its names", instance.getChildElement(0).getChildElement(0) instanceof BindItem);
		// The attribute is looked up by local name and namespace URI, not by its ev prefix.
		assertEquals("e", ((ContainerNode) doc.getBinding("r")).getAttributeInNamespace("event", "http://www.w3.org/2001/xml-events"));
		// An unclosed a, a root that is not form, and empty text must each throw MarkupException.
		// fail() throws an AssertionError, which this catch does not take, so a parse that
		// succeeds still fails the test.
		for (String bad : new String[] { "<form><a></form>", "<data/>", "" }) {
			try {
				new MarkupParser(bad, null, true).parse();
				fail(bad);
			} catch (MarkupException expected) {
			}
		}
		assertEquals("x", data("<x/>").root.localName);
		new MarkupParser("<!DOCTYPE form SYSTEM 'none.dtd'><form/>", null, true).parse(); // the DTD is not read
	}

	@Test
	public void writtenDocumentsParseBackTheSame() throws Exception {
		// The text holds every escaped character, a prefixed element and attribute, and b written
		// as <b></b>, because the written output must match it byte for byte.
		String xml = "<d xmlns:p=\"urn:p\"><p:a p:k=\"&lt;&amp;&quot;&gt;\">t&lt;1</p:a><b></b></d>";
		Model doc = data(xml);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new DocumentSerializer(doc.root).serialize(out);
		assertEquals(xml, out.toString("SJIS"));
		BinaryValue picture = new BinaryValue();
		picture.data = new byte[] { 1, 2, 3, 4, 5 };
		doc.root.getChildElement(1).appendChild(picture);
		out.reset();
		new DocumentSerializer(doc.root).serialize(out);
		// The five bytes 1 to 5 are written inside b as their Base64 text, AQIDBAU=.
		assertTrue(out.toString("SJIS").endsWith("<b>AQIDBAU=</b></d>"));
		assertEquals("日本語", StreamUtils.decode(new ByteArrayInputStream("日本語".getBytes("SJIS")), "SJIS"));
	}

	@Test
	public void bindPropertiesAreSetOnceAndInherited() {
		BindItem parent = new BindItem("p", null, null), child = new BindItem("c", null, null);
		parent.appendChild(child);
		Binding off = new Binding();
		off.enabled = false;
		// enabled false on the relevant binding makes the parent irrelevant, and the child
		// inherits that.
		parent.setRelevantProperty(off);
		assertFalse("not relevant under an irrelevant parent", child.isRelevant());
		Binding readonly = new Binding();
		readonly.readonly = true;
		parent.setReadonlyProperty(readonly);
		assertTrue("read only under a read-only parent", child.isReadonly());
		// A second readonly binding on the same node must throw, since each property may be set
		// only once.
		try {
			parent.setReadonlyProperty(readonly);
			fail();
		} catch (RuntimeException expected) {
		}
		BindItem calculated = new BindItem("x", null, null);
		// An empty Binding given as calculate makes the node read only, without any readonly flag.
		calculated.setCalculateProperty(new Binding());
		assertTrue("a calculated node is read only", calculated.isReadonly());
	}

	@Test
	public void focusGoesRoundTheControlsInTheirOrder() {
		FormModel form = new FormModel();
		TextBox a = new TextBox(), b = new TextBox(), c = new TextBox();
		form.insertFocusable(-1, a);
		form.insertFocusable(-1, b);
		form.insertFocusable(-1, c);
		form.removeFocusable(b);
		form.insertFocusable(-1, b);
		// With focus starting on a, next gives b and then c, and then wraps to a. previous from a
		// wraps back to c. So reinserting b with -1 puts it back in the controls' order, not at
		// the end.
		assertSame("b goes back between a and c", b, form.nextFocus());
		assertSame(c, form.nextFocus());
		assertSame(a, form.nextFocus());
		assertSame(c, form.previousFocus());
		form.clearFocusables();
		// With no controls, focus is the shared NullControl.EMPTY rather than null.
		assertSame(NullControl.EMPTY, form.nextFocus());
	}

	@Test
	public void keysBecomeActionEvents() {
		// The index is the command code sent with type 1. Code 0 activates, codes 1 to 3 give no
		// event, and codes 4 to 8 give the navigation and cancel events.
		String[] types = { "DOMActivate", null, null, null, "xforms-next", "xforms-previous", "grain-right", "grain-left", "grain-cancel" };
		for (int cmd = 0; cmd < types.length; cmd++) {
			UiEvent e = UiEvent.create(null, 1, cmd);
			assertEquals(types[cmd], e == null ? null : e.original.type);
		}
		assertEquals("grain-ime-commited", UiEvent.create(null, 2, 2).original.type);
		assertNull(UiEvent.create(null, 0, 0));
		new AppCanvas(null).processEvent(0, 20); // a key before the form is set is passed over
		Painter painter = new Painter(com.nttdocomo.ui.Image.createImage(1, 1).getGraphics(), 0, 0);
		// #rrggbb gives its 24-bit RGB value, and a colour name gives -1.
		assertEquals(0xff0080, painter.parseColor("#ff0080"));
		assertEquals(-1, painter.parseColor("red"));
	}

	@Test
	public void bodiesAreDividedAtTheirLimitsAndJoinedWhole() throws Exception {
		// Naming the class loads IApplication and runs its static initializer. That initializer
		// registers the http and scratchpad schemes before any connection opens.
		IApplication.class.getName();
		java.io.File root = java.nio.file.Files.createTempDirectory("d").toFile();
		java.nio.file.Files.write(new java.io.File(root, "x.xml").toPath(), "<ok/>".getBytes());
		FormServer server = FormServer.start(root, 0);
		try {
			// 0 is the empty body. The pairs 10000/10001 and 19600/19601 differ by one byte, so
			// each pair probes both sides of a limit.
			for (int size : new int[] { 0, 10000, 10001, 19600, 19601 }) {
				byte[] body = new byte[size];
				for (int i = 0; i < size; i++) {
					// Bytes cycle through a to z, so a lost, repeated or misplaced part changes
					// the content and not only the length.
					body[i] = (byte) ('a' + i % 26);
				}
				DivideConnection c = new DivideConnection("http://127.0.0.1:" + server.getPort() + "/x.xml");
				c.setRequestProperty("Content-Type", "application/gbxml");
				OutputStream out = c.openOutputStream();
				out.write(body);
				out.close();
				// connect sends the body. The server must then hold the whole body joined back,
				// byte for byte.
				c.connect();
				assertArrayEquals("size " + size, body, server.lastSubmission("x.xml"));
				assertEquals("<ok/>", StreamUtils.decode(c.openInputStream(), "SJIS"));
				c.close();
			}
		} finally {
			// Stopping in finally frees the server even when an assertion fails partway through
			// the sizes.
			server.stop();
		}
	}
}
