/*
 * Drives the application through its user-facing jobs with the helpers from Phone and with Runner
 * commands for the IME, the QR reader, the camera, menu choices and timing. Each test builds a
 * form from string helpers, starts it to get the AppCanvas, and presses keys. It then checks the
 * instance data, the laid-out tree, dialog text or pixels of a copied screen. stop quits the
 * runner after each test.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.awt.image.BufferedImage;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

import com.nttdocomo.ui.Dialog;
import com.nttdocomo.ui.Display;

import phone.Runner;

/**
 * The jobs of the program, each tried as a user would: the form served by the
 * server stand-in, the program started by the phone's runner, the keys pressed.
 */
public class BrowserTest {
	/**
	 * Shared instance data: name starts as Taro, color as red and fruits as apple. opts holds two
	 * o entries, Small/s and Large/l, which serve as itemset choices. code, size, photo and log
	 * start empty.
	 */
	static final String PERSON = "<instance><data><name>Taro</name><code/><color>red</color><fruits>apple</fruits>"
			+ "<size/><opts><o><n>Small</n><v>s</v></o><o><n>Large</n><v>l</v></o></opts><photo/><log/></data></instance>";

	/**
	 * JUnit runs this after failing tests too, so the runner is quit even when an assertion fails.
	 */
	@After
	public void stop() {
		Runner.command("quit");
	}

	/**
	 * Draws the screen into a new image of the same size and type, so the captured pixels do not
	 * share storage with the screen image.
	 */
	static BufferedImage shot() {
		BufferedImage s = Display.getScreen();
		BufferedImage copy = new BufferedImage(s.getWidth(), s.getHeight(), s.getType());
		copy.getGraphics().drawImage(s, 0, 0, null);
		return copy;
	}

	/**
	 * Counts pixels whose low (blue) byte is below 0x80. Black text at 0x000000 counts; white at
	 * 0xffffff does not.
	 */
	static int darkPixels(BufferedImage image) {
		int n = 0;
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				n += (image.getRGB(x, y) & 0xff) < 0x80 ? 1 : 0;
			}
		}
		return n;
	}

	@Test
	public void startShowsTheFormAndTheKeysScrollIt() throws Exception {
		StringBuilder body = new StringBuilder("<char-seq id='long' break='true'>a line of text too long for one row of the phone's screen</char-seq>"
				+ "<inline-group><char-seq id='grouped' break='true'>a line of text too long for one row of the phone's screen</char-seq></inline-group>");
		for (int i = 0; i < 30; i++) {
			body.append("<char-seq break='true'>line ").append(i).append("</char-seq>");
		}
		serve("start.xml", form("<instance><data/></instance>", body.toString()));
		AppCanvas canvas = start("start.xml");
		BufferedImage before = shot();
		assertTrue(darkPixels(before) > 100);
		assertTrue(canvas.form.getRoot().getOuterHeight() > 30 * 12);
		// 34 rows: each of the two long lines wraps into two rows, plus the 30 short lines, giving
		// 2 + 2 + 30.
		assertEquals("the long text is wrapped", 34, ((InlineBlock) canvas.form.getRoot().getChildElement(0)).rows.size());
		assertEquals(2, ((TextRun) canvas.form.getBinding("long")).subRuns.size());
		assertEquals("so is the one in a group", 2, ((TextRun) canvas.form.getBinding("grouped")).subRuns.size());
		// Holding down for 700 ms must scroll the view, so the later screen differs.
		Runner.command("press down");
		Runner.command("sleep 700");
		Runner.command("release down");
		BufferedImage after = shot();
		assertTrue(darkPixels(after) > 100);
		// The top-left pixel and the dark count are joined into one string, so a change in either
		// one passes.
		assertNotEquals(before.getRGB(5, 5) + "" + darkPixels(before), after.getRGB(5, 5) + "" + darkPixels(after));
		assertNull(Dialog.lastText);

		// Selecting this trigger writes a value too long for one row into v, so the output bound
		// to v must wrap.
		String go = trigger("Go", "<action name='setvalue'>" + expr("ref", "v") + expr("value", "=a long value that wraps over the row of the phone") + "</action>");
		// Two copies of the trigger get ids t1 and t2 by string replacement, one before and one
		// after the bold groups.
		serve("b.xml", form("<instance><data><v>short</v><photo/></data></instance>", go.replace("<trigger>", "<trigger id='t1'>")
				+ "<inline-group font-weight='bold'><output id='out' break='true'>" + expr("ref", "v") + "</output></inline-group>"
				+ "<upload id='u'><label>Go</label>" + expr("ref", "photo") + "</upload><inline-group font-weight='bold'><char-seq>!</char-seq></inline-group>"
				+ go.replace("<trigger>", "<trigger id='t2'>")));
		canvas = start("b.xml");
		key("select");
		TextRun out = (TextRun) canvas.form.getBinding("out");
		assertTrue(out.subRuns.size() > 1);
		for (int i = 0; i < out.subRuns.size(); i++) {
			// Every wrapped piece of the output must carry the same font object as its bold group.
			assertSame("the wrapped output keeps the group's font", com.nttdocomo.ui.Font.getFont(0x70110000), ((TextFont) ((TextRun) out.subRuns.elementAt(i)).font).font);
		}
		BufferedImage screen = shot();
		int[] plain = label(screen, canvas.form.getBinding("t1"));
		// Labels after a bold group must have the same pixels as t1, showing that the group's font
		// does not reach later controls.
		assertArrayEquals("a label after a bold group is drawn in its own font", plain, label(screen, canvas.form.getBinding("u")));
		assertArrayEquals(plain, label(screen, canvas.form.getBinding("t2")));
	}

	/** The pixels of a control's content on the screen. */
	static int[] label(BufferedImage screen, Object control) {
		// Adds position and insets up the parent chain to get the content box's screen origin,
		// then reads contentWidth by contentHeight pixels.
		LayoutBox c = (LayoutBox) control;
		int x = 0, y = 0;
		for (LayoutBox b = c; b != null; b = (LayoutBox) b.getParentBlock()) {
			x += b.x + b.getLeftInset();
			y += b.y + b.getTopInset();
		}
		return screen.getRGB(x, y, c.contentWidth, c.contentHeight, null, 0, c.contentWidth);
	}

	@Test
	public void focusMovesWithDomFocusInAndOut() throws Exception {
		String log = "<action name='setvalue'>" + expr("ref", "log") + expr("value", "=X") + "</action>";
		// Turns the action into a template whose value String.format fills in.
		log = log.replace("value='X'", "value='%s'");
		// a's DOMFocusOut handler writes into color instead of log, so the two focus handlers can
		// be told apart.
		serve("f.xml", form(PERSON, "<input id='a'><label>A</label>" + expr("ref", "name")
				+ "<action ev:event='DOMFocusOut' name='action'>" + String.format(log, "left a").replace("'log'", "'color'") + "</action></input>"
				+ "<inline-group font-weight='bold'><input id='b'><label>B</label>" + expr("ref", "code")
				+ "<action ev:event='DOMFocusIn' name='action'>" + String.format(log, "in b") + "</action></input></inline-group>"));
		AppCanvas canvas = start("f.xml");
		FormControl a = (FormControl) canvas.form.getBinding("a"), b = (FormControl) canvas.form.getBinding("b");
		assertTrue(a.focused);
		// Moving down from a to b must run both a's focus-out handler and b's focus-in handler.
		key("down");
		assertEquals("in b", value("log"));
		assertEquals("left a", value("color"));
		assertTrue(b.focused && !a.focused && canvas.form.isFocused(b));
		assertSame("the group's font stays after the refresh", com.nttdocomo.ui.Font.getFont(0x70110000), ((TextFont) b.font).font);
		assertTrue("the row stays its parent, for the focus scrolling", b.parent instanceof Row);
		// log is reset so that any later focus event shows up as a change.
		find(data(), "log").setValue("-");
		key("select");
		// Entering text lays the form out again, and log must still read "-".
		Runner.command("ime Q");
		assertEquals("laying out again moves no focus", "-", value("log"));
		key("up");
		assertTrue(a.focused && !b.focused);
		// From a, the first control, up wraps round to the last one.
		key("up");
		assertTrue("the focus wraps round", b.focused);
	}

	@Test
	public void textComesFromTheImeAndTheQrReader() throws Exception {
		serve("f.xml", form(PERSON, input("Name", "name") + "<input type='qrcode'><label>QR</label>" + expr("ref", "code") + "</input>"));
		start("f.xml");
		key("select");
		// Selecting the input opens the IME with the node's current value.
		assertEquals("Taro", Runner.ime);
		Runner.command("ime Hanako");
		assertEquals("Hanako", value("name"));
		key("select");
		// Cancelling the IME leaves the value unchanged.
		Runner.command("ime-cancel");
		assertEquals("Hanako", value("name"));
		key("down");
		// The reading is queued first; selecting the QR input then stores it into code.
		Runner.command("qr HELLO-QR");
		key("select");
		assertEquals("HELLO-QR", value("code"));
	}

	@Test
	public void choicesAreSelectedAndCommitted() throws Exception {
		serve("f.xml", form(PERSON, "<select1 break='true'><label>Color</label>" + expr("ref", "color")
				+ "<item><name>Red</name><value>red</value></item><item><name>Blue</name><value>blue</value></item></select1>"
				+ "<select id='f'><label>Fruits</label>" + expr("ref", "fruits") + "<choices><item><name>Apple</name><value>apple</value></item>"
				+ "<item><name>Pear</name><value>pear</value></item><item><name>Plum</name><value>plum</value></item></choices></select>"
				+ "<select1><label>Size</label>" + expr("ref", "size") + "<itemset>" + expr("nodeset", "..", "opts", "o")
				+ "<name>" + expr("ref", "n") + "</name><value>" + expr("ref", "v") + "</value></itemset></select1>"));
		start("f.xml");
		SelectBox fruits = (SelectBox) canvas().form.getBinding("f");
		// The content width must fit the mark plus the name, as in "[x]Apple".
		assertTrue("the marks are inside the box", fruits.contentWidth >= fruits.font.measureTextWidth("[x]Apple"));
		// select opens the Color list and down moves its highlight to Blue.
		key("select", "down");
		BufferedImage open = shot();
		// Counts the highlight colour SelectBox fills behind the selected row of an open list.
		// More than 300 such pixels shows the open list was painted.
		long blue = java.util.Arrays.stream(open.getRGB(0, 0, open.getWidth(), open.getHeight(), null, 0, open.getWidth())).filter(p -> (p & 0xffffff) == 0x9999ff).count();
		assertTrue("the open list is painted over the box below it", blue > 300);
		key("select");
		assertEquals("blue", value("color"));
		key("down", "select", "down", "select", "right");
		// apple from the instance stays, pear is added, and the values are joined by a space.
		assertEquals("apple pear", value("fruits"));
		key("down", "select", "down", "select");
		// "l" is the v of the second o in opts, chosen through the itemset.
		assertEquals("l", value("size"));
		key("select", "up", "left");
		assertEquals("a side key closes the list and keeps the choice", "l", value("size"));
	}

	@Test
	public void triggersChangeTheInstance() throws Exception {
		String list = "<list><e>x</e><e>y</e></list>";
		// The list starts as [x, y].
		serve("f.xml", form("<instance><data><a>1</a>" + list + "</data></instance>",
				trigger("Set", "<action name='setvalue'>" + expr("ref", "a") + expr("value", "=2") + "</action>")
				+ trigger("Ins", "<action name='insert' position='before'>" + expr("nodeset", "list", "e") + expr("at", "=1") + "</action>")
				+ trigger("Del", "<action name='delete'>" + expr("nodeset", "list", "e") + expr("at", "=1") + "</action>")
				+ trigger("Reset", "<action name='reset'/>") + trigger("None", "<action name='insert'>" + expr("nodeset", "none") + "</action>")));
		start("f.xml");
		key("select");
		assertEquals("2", value("a"));
		key("down", "select");
		assertEquals(3, find(data(), "list").getChildCount());
		// After the insert, the first child holds y, so the copy was placed before x.
		assertEquals("at counts from 1: before x", "y", find(data(), "list").getChildElement(0).getValue());
		// Delete is pressed twice: [y, x, y] loses its first e twice, leaving [y].
		key("down", "select", "select");
		assertEquals(1, find(data(), "list").getChildCount());
		assertEquals("y", find(data(), "list").getChildElement(0).getValue());
		key("down", "select");
		// reset brings back a = 1 and the two-element list.
		assertEquals("1", value("a"));
		assertEquals(2, find(data(), "list").getChildCount());
		key("down", "select");
		assertNull("an insert over no nodes does nothing", Dialog.lastText);
	}

	@Test
	public void triggersFocusDispatchAndDriveTheModel() throws Exception {
		String set = "<action name='setvalue'>" + expr("ref", "log") + expr("value", "=%s") + "</action>";
		// b is calculated from a. Rebuild and refresh each show a message from m1 or m2, so
		// Dialog.lastText tells which event ran.
		String model = "<instance><data><a>1</a><b/><log/><m1>rebuilt</m1><m2>refreshed</m2></data></instance><bind>" + expr("nodeset", "b")
				+ expr("calculate", "..", "a") + "</bind><action ev:event='xforms-rebuild' name='action'><action name='message'>" + expr("ref", "m1")
				+ "</action></action><action ev:event='xforms-refresh' name='action'><action name='message'>" + expr("ref", "m2") + "</action></action>";
		serve("f.xml", form(model, trigger("Focus", "<action name='setfocus' control='b'/>")
				+ trigger("Dispatch", "<action name='dispatch' target='t' eventtype='DOMActivate'/>")
				+ "<trigger id='t'><label>T</label><action ev:event='DOMActivate' name='action'>" + String.format(set, "dispatched") + "</action></trigger>"
				+ trigger("Calc", "<action name='recalculate'/>") + trigger("Build", "<action name='rebuild'/>") + trigger("Fresh", "<action name='refresh'/>")
				+ "<input id='b'><label>B</label>" + expr("ref", "a") + "<action ev:event='DOMFocusIn' name='action'>" + String.format(set, "in b") + "</action></input>"));
		AppCanvas canvas = start("f.xml");
		// The Focus trigger's setfocus moves focus to b, which fires b's DOMFocusIn handler.
		key("select");
		assertTrue(canvas.form.isFocused((SelectableItem) canvas.form.getBinding("b")));
		assertEquals("in b", value("log"));
		// b is the last control, so two downs wrap round to the Dispatch trigger.
		key("down", "down", "select");
		assertEquals("dispatched", value("log"));
		// a is changed directly, with no recalculation. The Calc trigger must then bring b up to
		// 5.
		find(data(), "a").setValue("5");
		key("down", "down", "select");
		assertEquals("5", value("b"));
		key("down", "select");
		assertEquals("rebuilt", Dialog.lastText);
		key("down", "select");
		assertEquals("refreshed", Dialog.lastText);
	}

	@Test
	public void messagesShowAndLoadOpensAnotherForm() throws Exception {
		serve("f.xml", form(PERSON, trigger("Say", "<action name='message'>" + expr("ref", "name") + "</action>")
				+ trigger("Fetch", "<action name='message' src='msg.txt'/>") + trigger("Load", "<action name='load' resource='next.xml'/>")
				+ trigger("Bad", "<action name='load' resource='msg.txt'/>") + trigger("Gone", "<action name='load' resource='error/x.xml'/>")),
				"msg.txt", "Hello from the server", "next.xml", form("<instance src='person.xml'/>", input("Name", "name")), "person.xml", "<data><name>Jiro</name></data>");
		AppCanvas canvas = start("f.xml");
		key("select");
		assertEquals("Taro", Dialog.lastText);
		key("down", "select");
		assertEquals("Hello from the server", Dialog.lastText);
		key("down", "down", "select");
		// The Bad trigger loads a plain text file, which must give the parse error message.
		assertTrue(Dialog.lastText, Dialog.lastText.startsWith("取得したフォームの解析が解析できません。"));
		key("down", "select");
		// The Gone trigger's URL fails to fetch, giving the communication error message.
		assertTrue(Dialog.lastText, Dialog.lastText.startsWith("通信エラーによりフォームの取得に失敗しました。"));
		key("up", "up", "select");
		// The new form's instance comes from person.xml, so name becomes Jiro.
		await(() -> canvas.form.baseUrl.endsWith("next.xml") && "Jiro".equals(value("name")));
		assertEquals("the form is laid out once", 1, ((InlineBlock) canvas.form.getRoot().getChildElement(0)).rows.size());
		key("select");
		assertEquals("the instance's src is loaded into the form", "Jiro", Runner.ime);
	}

	@Test
	public void theCameraPictureGoesIntoTheUploadedNode() throws Exception {
		serve("f.xml", form(PERSON.replace("<photo/>", "<photo><o1/><o2/></photo>") + "<submission id='s' action='done.xml'/>", "<upload><label>Photo</label>" + expr("ref", "photo") + "</upload>"
				+ trigger("Send", "<action name='send' submission='s'/>")), "done.xml", form(PERSON, ""));
		AppCanvas canvas = start("f.xml");
		// With no picture set, selecting the upload must leave photo untouched.
		com.nttdocomo.device.Camera.setPicture(null);
		key("select");
		assertEquals("no picture taken, the node keeps its children", 2, find(data(), "photo").getChildCount());
		java.io.File picture = new java.io.File(root, "pic.jpg");
		java.nio.file.Files.write(picture.toPath(), new byte[] { (byte) 0xff, (byte) 0xd8, 1, 2 });
		Runner.command("camera " + picture);
		key("select");
		// The taken picture replaces o1 and o2 with a single binary child.
		assertEquals("the picture replaces all the old children", 1, find(data(), "photo").getChildCount());
		assertArrayEquals(new byte[] { (byte) 0xff, (byte) 0xd8, 1, 2 }, ((BinaryValue) find(data(), "photo").getChild(0)).data);
		key("down", "select");
		await(() -> canvas.form.baseUrl.endsWith("done.xml"));
		// The bytes ff d8 01 02 are sent base64-encoded as /9gBAg==.
		assertTrue(submitted("done.xml"), submitted("done.xml").contains("<photo>/9gBAg==</photo>"));
	}

	@Test
	public void submissionsSendTheInstanceAndTakeTheAnswer() throws Exception {
		StringBuilder big = new StringBuilder();
		// 500 entries make a large log, so the request body is long.
		for (int i = 0; i < 500; i++) {
			big.append("<e>").append(i).append(" abcdefghijklmnopqrstuvwxyz</e>");
		}
		String model = PERSON.replace("<log/>", "<log>" + big + "</log>") + "<submission id='all' action='next.xml'>" + expr("ref", "name") + "</submission>"
				+ "<submission id='inst' action='data.xml' replace='instance'/><submission id='bad' action='error/data.xml' replace='instance'/>"
				+ "<action ev:event='xforms-submit-error' name='action'><action name='setvalue'>" + expr("ref", "name") + expr("value", "=failed") + "</action></action>"
				+ "<action ev:event='xforms-submit-done' name='action'><action name='setvalue'>" + expr("ref", "size") + expr("value", "=done") + "</action></action>";
		serve("f.xml", form(model, input("Name", "name") + trigger("Next", "<action name='send' submission='all'/>")
				+ trigger("Data", "<action name='send' submission='inst'/>") + trigger("Bad", "<action name='send' submission='bad'/>")),
				"data.xml", "<data><name>Ken</name><size/><log>" + big.toString().replace("abc", "ABC") + "</log></data>",
				"next.xml", form(PERSON.replace("Taro", "Next"), input("Name", "name")), "error/data.xml", "<data/>");
		AppCanvas canvas = start("f.xml");
		// Order is Name, Next, Data, Bad; two downs reach Data, whose answer replaces the
		// instance.
		key("down", "down", "select");
		await(() -> "Ken".equals(value("name")));
		// The answer's log has ABC in upper case, so the first e shows it came from the answer.
		assertEquals("0 ABCdefghijklmnopqrstuvwxyz", value("e"));
		assertEquals("xforms-submit-done runs over the answer", "done", value("size"));
		assertTrue("the divided body arrives whole", submitted("data.xml").contains(big.toString()));
		key("down", "select");
		assertTrue(Dialog.lastText, Dialog.lastText.startsWith("通信エラー"));
		assertEquals("xforms-submit-error reaches the model", "failed", value("name"));
		// From Bad, down wraps to Name, where Ann is typed; down then reaches Next, whose
		// submission sends only the name node.
		key("down", "select");
		Runner.command("ime Ann");
		key("down", "select");
		await(() -> canvas.form.baseUrl.endsWith("next.xml"));
		assertEquals("Next", value("name"));
		assertEquals("the ref is taken in the answered instance", "<name>Ann</name>", submitted("next.xml"));
	}

	/**
	 * Depth-first search for the first RepeatBlock, skipping null children.
	 */
	static RepeatBlock repeat(ContainerNode e) {
		for (int i = 0; i < e.getChildCount(); i++) {
			ContainerNode c = e.getChildElement(i);
			RepeatBlock r = c instanceof RepeatBlock ? (RepeatBlock) c : c == null ? null : repeat(c);
			if (r != null) {
				return r;
			}
		}
		return null;
	}

	@Test
	public void tabsSwitchWithTheSideKeysAndRepeatsFollowTheirNodes() throws Exception {
		// The three %s slots are the tab title, the inline-block's content and any extra content.
		String tab = "<block><char-seq>Tab %s</char-seq><inline-block>%s</inline-block>%s</block>";
		String rows = "<repeat>" + expr("nodeset", "rows", "r") + "<inline-block><output>" + expr("ref", ".") + "</output></inline-block></repeat>";
		serve("f.xml", "<form xmlns:ev='http://www.w3.org/2001/xml-events'><model><instance><data><a>one</a><b>two</b><rows><r>1</r><r>2</r></rows></data></instance></model>"
				+ "<block><tab-bar tab='upper'>" + String.format(tab, "A", input("A", "a"), "") + String.format(tab, "B",
				input("B", "b") + trigger("More", "<action name='insert'>" + expr("nodeset", "rows", "r") + "</action>"),
				rows + rows.replace("<repeat>", "<repeat id='from2' startindex='2'>") + rows.replace("<repeat>", "<repeat id='one' startindex='2' number='1'>")) + "</tab-bar></block></form>");
		AppCanvas canvas = start("f.xml");
		key("down", "select");
		assertEquals("one", Runner.ime);
		Runner.command("ime-cancel");
		key("up", "right", "down", "select");
		assertEquals("two", Runner.ime);
		Runner.command("ime-cancel");
		// The first repeat shows both r rows.
		RepeatBlock repeat = repeat(canvas.form.getRoot());
		assertEquals(2, repeat.getChildCount());
		RepeatBlock from2 = (RepeatBlock) canvas.form.getBinding("from2"), one = (RepeatBlock) canvas.form.getBinding("one");
		// startindex 2 over two rows leaves one row.
		assertEquals("the rows from startindex, as many as there are", 1, from2.getChildCount());
		// More inserts an r, giving 3 rows in total: from2 then shows 2, and one stays capped at 1
		// by number.
		key("down", "select");
		assertEquals(3, repeat.getChildCount());
		assertEquals(2, from2.getChildCount());
		assertEquals("at most number of them", 1, one.getChildCount());
		// left switches back to tab A, whose input shows "one" again.
		key("up", "up", "left", "down", "select");
		assertEquals("one", Runner.ime);
	}

	@Test
	public void bindsMarkTheFieldsAndTellTheirChanges() throws Exception {
		String set = "<action name='setvalue'>" + expr("ref", "flag") + expr("value", "=%s") + "</action>";
		String say = "<action ev:event='xforms-invalid' name='action'><action name='message'>" + expr("ref", "%s") + "</action></action>";
		// flag starts false. a is readonly and valid when flag is true, b is required when it is
		// true, c is relevant only when it is true, and d is calculated from a.
		String model = "<instance><data><flag>false</flag><a>1</a><b/><c/><d/><m>a invalid</m><n>c invalid</n></data></instance><bind>" + expr("nodeset", "a")
				+ expr("readonly", "..", "flag") + expr("constraint", "..", "flag") + "</bind><bind>" + expr("nodeset", "b") + expr("required", "..", "flag")
				+ "</bind><bind>" + expr("nodeset", "c") + expr("relevant", "..", "flag") + "</bind><bind>" + expr("nodeset", "d") + expr("calculate", "..", "a") + "</bind>";
		serve("f.xml", form(model, trigger("On", String.format(set, "true")) + trigger("Off", String.format(set, "false"))
				+ "<input id='a'><label>A</label>" + expr("ref", "a") + String.format(say, "m") + "</input>" + input("B", "b")
				+ "<input id='c'><label>C</label>" + expr("ref", "c") + String.format(say, "n") + "</input>"
				+ "<output>" + expr("ref", "d") + "</output>"));
		AppCanvas canvas = start("f.xml");
		final Vector events = new Vector();
		// Records the type of each model property event in order, without handling it.
		canvas.form.addListener(new EventListener() {
			public boolean handleEvent(UiEvent e) {
				events.addElement(e.type);
				return false;
			}

			public boolean processEvent(UiEvent e) {
				return false;
			}

			public String[] getEventNames() {
				return new String[] { "xforms-readonly", "xforms-readwrite", "xforms-required", "xforms-optional", "xforms-enabled", "xforms-disabled", "xforms-valid", "xforms-invalid" };
			}
		});
		SelectableItem c = (SelectableItem) canvas.form.getBinding("c");
		key("up");
		// Order is On, Off, a, b, c, output. Up from On wraps past c, which is not relevant, to b
		// with its empty value.
		assertTrue("c is not relevant, so the focus goes round to b", ((FormControl) canvas.form.getFocused()).getValue().length() == 0);
		assertFalse(find(data(), "b").localName, ((BindItem) find(data(), "b")).isRequired());
		// From b, three ups reach On, whose select sets flag to true.
		key("up", "up", "up", "select");
		assertEquals("[xforms-readonly, xforms-valid, xforms-required, xforms-enabled]", events.toString());
		assertTrue(((BindItem) find(data(), "a")).isReadonly());
		assertTrue(((BindItem) find(data(), "b")).isRequired());
		assertTrue(((BindItem) find(data(), "c")).isRelevant());
		// From On, down goes to Off, then b, then c, skipping a as readonly.
		key("down", "down", "down");
		assertTrue("a is read only, c is relevant", canvas.form.isFocused(c));
		events.removeAllElements();
		// From c, two ups reach Off, skipping a; selecting it sets flag back to false.
		key("up", "up", "select");
		assertEquals("[xforms-readwrite, xforms-invalid, xforms-optional, xforms-disabled]", events.toString());
		assertEquals("only the handler of the control bound to a runs", "a invalid", Dialog.lastText);
		// With flag false, a is writable again; from Off, down reaches a, where 8 is typed.
		find(data(), "a").setValue("9");
		key("down", "select");
		Runner.command("ime 8");
		assertEquals("8", value("a"));
		assertEquals("calculated from a", "8", value("d"));
	}

	@Test
	public void theMenuSavesTheFormAndOpensItAgain() throws Exception {
		// f.xml's instance loads p.xml, so name starts as Server before Saved is typed.
		serve("f.xml", form(PERSON.replace("<instance>", "<instance src='p.xml'>"), input("Name", "name")), "g.xml", form(PERSON, ""), "p.xml", "<data><name>Server</name></data>");
		start("f.xml");
		key("select");
		Runner.command("ime Saved");
		// soft2 opens the menu; row 0 saves the form.
		key("soft2");
		Runner.command("select 0");
		AppCanvas other = start("g.xml");
		// A different form is started, then row 1 opens the saved form into it.
		key("soft2");
		Runner.command("select 1");
		await(() -> other.form.source.getAttribute("xmlns") == null && other.form.baseUrl.endsWith("f.xml"));
		// The saved form's instance is used as it is, so name is still Saved and not Server.
		assertEquals("the instance's src is not read again", "Saved", value("name"));
		assertNull(other.form.getPage(0).getDefaultInstance().getSrc());
		key("select");
		assertEquals("the saved form works as the served one", "Saved", Runner.ime);
	}
}
