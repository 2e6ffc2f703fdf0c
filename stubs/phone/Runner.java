// Stand-in for the DoJa phone platform: the phone's part, running an i-appli and feeding it commands.
package phone;

import com.nttdocomo.device.Camera;
import com.nttdocomo.device.CodeReader;
import com.nttdocomo.ui.Canvas;
import com.nttdocomo.ui.Display;
import com.nttdocomo.ui.Frame;
import com.nttdocomo.ui.IApplication;
import com.nttdocomo.ui.Panel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Vector;

import javax.imageio.ImageIO;

/**
 * java -cp target/classes:target/lib/* phone.Runner ApplicationClass [params...]
 * then commands on standard input, one a line: press|release|key KEY, ime TEXT, ime-cancel,
 * camera FILE, qr TEXT, select N, sleep MS, shot FILE.png, quit.
 * KEY is up, down, left, right, select, soft1, soft2 or a key code.
 */
public final class Runner {
	/** The start parameters given to the application (IApplication.getArgs()). */
	public static String[] args = new String[0];
	/** Set when the application called terminate(). */
	public static boolean terminated;
	/** The text of the open IME (set by Canvas.imeOn), null when closed. */
	public static String ime;

	private static final Vector queue = new Vector();
	private static boolean busy;
	private static final Thread thread = new Thread("event") {
		public void run() {
			for (;;) {
				Runnable r;
				synchronized (queue) {
					while (queue.isEmpty()) {
						try {
							queue.wait();
						} catch (InterruptedException e) {
							return;
						}
					}
					r = (Runnable) queue.elementAt(0);
					queue.removeElementAt(0);
					busy = true;
				}
				try {
					r.run();
				} catch (Throwable t) {
					t.printStackTrace();
				} finally {
					synchronized (queue) {
						busy = false;
						queue.notifyAll();
					}
				}
			}
		}
	};
	private static String lastState;

	static {
		thread.setDaemon(true);
		thread.start();
	}

	/** Runs r later on the event thread. */
	public static void post(Runnable r) {
		synchronized (queue) {
			queue.addElement(r);
			queue.notifyAll();
		}
	}

	/** Waits until the event thread has nothing to do. */
	public static void waitIdle() {
		if (Thread.currentThread() == thread)
			return;
		synchronized (queue) {
			while (busy || !queue.isEmpty()) {
				try {
					queue.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	/** Runs r on the event thread and waits for it; what it throws is thrown here. */
	public static void invokeAndWait(final Runnable r) {
		final Throwable[] failure = new Throwable[1];
		post(new Runnable() {
			public void run() {
				try {
					r.run();
				} catch (Throwable t) {
					failure[0] = t;
				}
			}
		});
		waitIdle();
		if (failure[0] instanceof RuntimeException)
			throw (RuntimeException) failure[0];
		if (failure[0] instanceof Error)
			throw (Error) failure[0];
		if (failure[0] != null)
			throw new RuntimeException(failure[0]);
	}

	/** Creates the application with these start parameters and starts it, on the event thread. */
	public static IApplication launch(final String className, String[] params) {
		args = params;
		terminated = false;
		ime = null;
		lastState = null;
		invokeAndWait(new Runnable() {
			public void run() {
				try {
					((IApplication) Class.forName(className).getDeclaredConstructor().newInstance()).start();
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException(e);
				}
			}
		});
		printState();
		return IApplication.getCurrentApp();
	}

	/** Does one command line and waits until the event thread is idle. */
	public static void command(String line) {
		line = line.trim();
		if (line.length() == 0 || line.startsWith("#"))
			return;
		int sp = line.indexOf(' ');
		String cmd = sp < 0 ? line : line.substring(0, sp);
		final String arg = sp < 0 ? "" : line.substring(sp + 1);
		try {
			if (cmd.equals("press") || cmd.equals("release") || cmd.equals("key")) {
				final int code = keyCode(arg);
				final Canvas c = canvas();
				if (!cmd.equals("release"))
					event(c, 0, code);
				if (!cmd.equals("press"))
					event(c, 1, code);
				System.out.println("[" + cmd + "] " + arg + " (" + code + ")");
			} else if (cmd.equals("ime") || cmd.equals("ime-cancel")) {
				final Canvas c = canvas();
				final boolean commit = cmd.equals("ime");
				if (ime == null)
					System.out.println("[ime] note: the IME was not open");
				// a canceled IME hands back the text it was opened with
				final String before = ime;
				ime = null;
				invokeAndWait(new Runnable() {
					public void run() {
						c.processIMEEvent(commit ? 0 : 1, commit ? arg : before);
						// the IME screen closes and the phone shows the canvas again
						c.repaint();
					}
				});
				System.out.println(commit ? "[ime] committed \"" + arg + "\"" : "[ime] canceled");
			} else if (cmd.equals("camera")) {
				byte[] bytes = Files.readAllBytes(new File(arg).toPath());
				Camera.setPicture(bytes);
				System.out.println("[camera] " + arg + " (" + bytes.length + " bytes)");
			} else if (cmd.equals("qr")) {
				CodeReader.setText(arg);
				System.out.println("[qr] " + arg);
			} else if (cmd.equals("select")) {
				final int n = Integer.parseInt(arg.trim());
				Frame f = Display.getCurrent();
				if (!(f instanceof Panel))
					throw new IllegalStateException("no Panel shown");
				final Panel p = (Panel) f;
				invokeAndWait(new Runnable() {
					public void run() {
						p.select(n);
					}
				});
				System.out.println("[select] " + n);
			} else if (cmd.equals("sleep")) {
				Thread.sleep(Long.parseLong(arg.trim()));
				System.out.println("[sleep] " + arg);
			} else if (cmd.equals("shot")) {
				waitIdle();
				ImageIO.write(Display.getScreen(), "png", new File(arg));
				System.out.println("[shot] " + arg);
			} else if (cmd.equals("quit")) {
				final IApplication app = IApplication.getCurrentApp();
				invokeAndWait(new Runnable() {
					public void run() {
						if (app != null && !terminated)
							app.terminate();
						terminated = true;
					}
				});
			} else {
				System.out.println("[error] unknown command: " + line);
			}
		} catch (Exception e) {
			System.out.println("[error] " + line + ": " + e);
		}
		waitIdle();
		printState();
	}

	private static void event(final Canvas c, final int type, final int code) {
		invokeAndWait(new Runnable() {
			public void run() {
				c.processEvent(type, code);
			}
		});
	}

	private static Canvas canvas() {
		Frame f = Display.getCurrent();
		if (!(f instanceof Canvas))
			throw new IllegalStateException("no Canvas shown");
		return (Canvas) f;
	}

	private static int keyCode(String key) {
		String[] names = { "left", "up", "right", "down", "select", "soft1", "soft2" };
		for (int i = 0; i < names.length; i++)
			if (names[i].equals(key.trim()))
				return 16 + i;
		return Integer.parseInt(key.trim());
	}

	/** Prints the shown frame and its soft labels when they changed. */
	private static void printState() {
		Frame f = Display.getCurrent();
		String s = f == null ? "none" : (f instanceof Panel ? f.toString() : f.getClass().getName())
				+ " soft1=" + label(f.getSoftLabel(0)) + " soft2=" + label(f.getSoftLabel(1));
		if (!s.equals(lastState))
			System.out.println("[screen] " + s);
		lastState = s;
	}

	private static String label(String s) {
		return s == null ? "-" : s;
	}

	public static void main(String[] a) throws Exception {
		System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
		if (a.length < 1) {
			System.err.println("usage: java -cp target/classes:target/lib/* phone.Runner ApplicationClass [params...] < commands");
			System.exit(2);
		}
		String[] params = new String[a.length - 1];
		System.arraycopy(a, 1, params, 0, params.length);
		launch(a[0], params);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while (!terminated && (line = in.readLine()) != null)
			command(line);
		if (!terminated)
			command("quit");
		System.exit(0);
	}
}
