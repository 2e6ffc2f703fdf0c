package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import com.nttdocomo.ui.Dialog;
import com.nttdocomo.ui.Display;

import phone.Runner;
import server.FormServer;

/**
 * The program as a user has it: the form server stand-in on a folder of forms,
 * and GrainApp started by the phone's runner on one of them.
 */
final class Phone {
	static FormServer server;
	static File root;

	/** A form: the model's content and the root block's content. */
	static String form(String model, String body) {
		// The ev namespace is declared here so that the ev:event attribute written by trigger()
		// resolves in every form.
		return "<form xmlns:ev='http://www.w3.org/2001/xml-events'><model id='m'>" + model + "</model><block><inline-block>" + body + "</inline-block></block></form>";
	}

	/** An expression of child steps (".." for parent, "@a" for an attribute, "=v" for a literal). */
	static String expr(String name, String... path) {
		StringBuilder sb = new StringBuilder("<expr name='" + name + "'>");
		for (String p : path) {
			sb.append(p.equals("..") ? "<step axis='parent'/>" : p.startsWith("@") ? "<step axis='attribute' name='" + p.substring(1) + "'/>"
					: p.startsWith("=") ? "<step axis='literal' value='" + p.substring(1) + "'/>" : "<step axis='child' name='" + p + "'/>");
		}
		return sb.append("</expr>").toString();
	}

	static String input(String label, String node) {
		return "<input><label>" + label + "</label>" + expr("ref", node) + "</input>";
	}

	static String trigger(String label, String actions) {
		return "<trigger><label>" + label + "</label><action ev:event='DOMActivate' name='action'>" + actions + "</action></trigger>";
	}

	/** Serves these files (name, text, name, text...) from a new folder. */
	static void serve(String... files) throws IOException {
		// Only one server runs at a time, so the one from an earlier serve is stopped first.
		if (server != null) {
			server.stop();
		}
		root = Files.createTempDirectory("forms").toFile();
		// Each serve gets a fresh folder, and the program's scratchpad moves with it.
		System.setProperty("grain.scratchpad", root.getPath());
		for (int i = 0; i < files.length; i += 2) {
			File f = new File(root, files[i]);
			f.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(f)) {
				// Written as Shift_JIS, the same charset submitted() decodes with.
				out.write(files[i + 1].getBytes("SJIS"));
			}
		}
		// url() asks the server for its port instead of assuming one.
		server = FormServer.start(root, 0);
	}

	static String url(String path) {
		return "http://127.0.0.1:" + server.getPort() + "/" + path;
	}

	/** Starts the program on a served form and waits until the form is shown. */
	static AppCanvas start(String path) {
		// Cleared so that a dialog text left by an earlier start is not taken for this one.
		Dialog.lastText = null;
		Runner.launch("jp.grain.sprout.platform.doja.GrainApp", new String[] { url(path) });
		final AppCanvas canvas = canvas();
		await(() -> canvas.form != null && canvas.form.source != null && !canvas.loading);
		return canvas;
	}

	static AppCanvas canvas() {
		return (AppCanvas) Display.getCurrent();
	}

	/** Waits for the program's own threads (loading, submitting) to get there. */
	static void await(java.util.function.BooleanSupplier done) {
		long end = System.currentTimeMillis() + 5000;
		// done alone is not enough: a loader thread that is still alive keeps the wait going, for
		// up to 5000 ms.
		while (!done.getAsBoolean() || canvas().loader != null && canvas().loader.isAlive()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early and skips Runner.waitIdle().
				return;
			}
		}
		Runner.waitIdle();
	}

	static void key(String... keys) {
		for (String k : keys) {
			Runner.command("key " + k);
		}
	}

	/** The default instance's data of the shown form. */
	static ContainerNode data() {
		return canvas().form.getPage(0).getDefaultInstance().getInstanceData();
	}

	/** The value of the first instance node of that name. */
	static String value(String name) {
		ContainerNode n = find(data(), name);
		return n == null ? null : n.getValue();
	}

	static ContainerNode find(ContainerNode e, String name) {
		if (name.equals(e.localName)) {
			return e;
		}
		for (int i = 0; i < e.getChildCount(); i++) {
			// Searches depth-first in document order, and children that getChildElement gives as
			// null are skipped.
			ContainerNode c = e.getChildElement(i) == null ? null : find(e.getChildElement(i), name);
			if (c != null) {
				return c;
			}
		}
		return null;
	}

	static String submitted(String path) throws IOException {
		byte[] body = server.lastSubmission(path);
		// A null body from the server gives null, not an empty string.
		return body == null ? null : new String(body, "SJIS");
	}
}
