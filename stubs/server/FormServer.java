/*
 * A stand-in for the Grain form server, which is not available here.
 * It serves the files of a folder over HTTP on 127.0.0.1 and speaks the
 * X-Divide protocol of unnamed.DivideConnection / DivideInputStream:
 * headers inside POST bodies, divided submissions and divided answers.
 * Paths under /error/ answer 500. Submissions are kept in memory and in
 * <root>/.submitted/.
 */
package server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class FormServer implements HttpHandler
{
	private static final int LIMIT = 10000;
	private static final int PIECE = 9800;
	private static final String VERSION = "1.0";

	private final File root;
	private final HttpServer http;
	/** the last whole submission by path */
	private final Map<String, byte[]> submissions = new HashMap<String, byte[]>();
	/** divided submissions being received, by session id */
	private final Map<String, Upload> uploads = new HashMap<String, Upload>();
	/** divided answers being sent, by session id */
	private final Map<String, byte[]> downloads = new HashMap<String, byte[]>();
	private int sessions;

	private static final class Upload
	{
		final ByteArrayOutputStream data = new ByteArrayOutputStream();
		int count;
	}

	private FormServer(File root, int port) throws IOException
	{
		this.root = root;
		this.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		this.http.createContext("/", this);
	}

	public static FormServer start(File root, int port) throws IOException
	{
		FormServer server = new FormServer(root, port);
		server.http.start();
		return server;
	}

	public int getPort()
	{
		return this.http.getAddress().getPort();
	}

	/** The joined body of the last whole submission to the path, or null. */
	public synchronized byte[] lastSubmission(String path)
	{
		return this.submissions.get(path.startsWith("/") ? path : "/" + path);
	}

	public void stop()
	{
		this.http.stop(0);
	}

	public static void main(String[] args) throws IOException
	{
		if (args.length < 1 || args.length > 2)
		{
			System.err.println("usage: java server.FormServer <folder> [port]");
			System.exit(2);
		}
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
		FormServer server = start(new File(args[0]), port);
		System.out.println("serving " + args[0] + " on http://127.0.0.1:" + server.getPort() + "/");
	}

	public synchronized void handle(HttpExchange ex) throws IOException
	{
		try
		{
			String method = ex.getRequestMethod();
			String path = ex.getRequestURI().getPath();
			byte[] body = readAll(ex.getRequestBody());
			if (path.startsWith("/error/"))
			{
				reply(ex, 500, new byte[0]);
				log(method + " " + path + ": 500");
				return;
			}
			if (!"POST".equals(method))
			{
				log(method + " " + path + ": " + answer(ex, path, false));
				return;
			}
			Map<String, String> h = new HashMap<String, String>();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/gbxml"))
				body = splitHeaders(body, h);
			String transfer = h.get("X-Divide-Transfer");
			String sid = h.get("X-Divide-Session-ID");
			int pieces = 1;
			if ("receive-request".equals(transfer))
			{
				sendPiece(ex, path, sid, h.get("X-Divide-Count"));
				return;
			}
			if (h.containsKey("X-Divide-Count"))
			{
				int k = parse(h.get("X-Divide-Count"));
				Upload u;
				if (k == 1)
				{
					sid = newSession();
					u = new Upload();
					this.uploads.put(sid, u);
				}
				else
				{
					u = this.uploads.get(sid);
					if (u == null || k != u.count + 1)
					{
						reply(ex, 400, new byte[0]);
						log("POST " + path + ": piece " + k + " of unknown session or out of order: 400");
						return;
					}
				}
				u.data.write(body);
				u.count = k;
				if (!"end".equals(transfer))
				{
					Headers rh = ex.getResponseHeaders();
					rh.set("X-Divide-Protocol-Version", VERSION);
					rh.set("X-Divide-Session-ID", sid);
					reply(ex, 200, new byte[0]);
					log("POST " + path + ": piece " + k + " of session " + sid);
					return;
				}
				this.uploads.remove(sid);
				body = u.data.toByteArray();
				pieces = k;
			}
			submitted(path, body, pieces);
			answer(ex, path, true);
		}
		finally
		{
			ex.close();
		}
	}

	/** Answers with the file at the path; a big one is divided if divide is set. */
	private int answer(HttpExchange ex, String path, boolean divide) throws IOException
	{
		File f = path.contains("..") ? null : new File(this.root, path.substring(1));
		if (f == null || !f.isFile())
		{
			reply(ex, 404, new byte[0]);
			return 404;
		}
		byte[] data = Files.readAllBytes(f.toPath());
		Headers rh = ex.getResponseHeaders();
		rh.set("Content-Type", "application/xml");
		if (divide && data.length > LIMIT)
		{
			String sid = newSession();
			this.downloads.put(sid, data);
			rh.set("X-Divide-Protocol-Version", VERSION);
			rh.set("X-Divide-Session-ID", sid);
			rh.set("X-Divide-Max-Count", String.valueOf((data.length + PIECE - 1) / PIECE));
			data = Arrays.copyOf(data, PIECE);
		}
		reply(ex, 200, data);
		return 200;
	}

	/** Answers a receive-request with piece n of a divided answer. */
	private void sendPiece(HttpExchange ex, String path, String sid, String count) throws IOException
	{
		byte[] data = sid == null ? null : this.downloads.get(sid);
		int n = parse(count);
		int from = (n - 1) * PIECE;
		if (data == null || n < 2 || from >= data.length)
		{
			reply(ex, 400, new byte[0]);
			log("POST " + path + ": receive-request " + count + " of session " + sid + ": 400");
			return;
		}
		int to = Math.min(data.length, from + PIECE);
		if (to == data.length)
			this.downloads.remove(sid);
		Headers rh = ex.getResponseHeaders();
		rh.set("Content-Type", "application/xml");
		rh.set("X-Divide-Protocol-Version", VERSION);
		rh.set("X-Divide-Count", String.valueOf(n));
		reply(ex, 200, Arrays.copyOfRange(data, from, to));
		log("POST " + path + ": receive-request " + n + " of session " + sid + ": " + (to - from) + " bytes");
	}

	private void submitted(String path, byte[] body, int pieces) throws IOException
	{
		this.submissions.put(path, body);
		File dir = new File(this.root, ".submitted");
		dir.mkdirs();
		OutputStream out = new FileOutputStream(new File(dir, path.substring(1).replace('/', '_')));
		try
		{
			out.write(body);
		}
		finally
		{
			out.close();
		}
		log("received POST " + path + ": " + body.length + " bytes in " + pieces + " piece(s)");
	}

	/** Reads the header lines up to the first empty line into h; returns the rest. */
	private static byte[] splitHeaders(byte[] b, Map<String, String> h)
	{
		int end = -1;
		for (int i = 0; i + 1 < b.length; i++)
		{
			if (b[i] == '\n' && b[i + 1] == '\n')
			{
				end = i;
				break;
			}
		}
		if (end < 0)
			return b;
		String[] lines = new String(b, 0, end, StandardCharsets.ISO_8859_1).split("\n");
		for (String line : lines)
		{
			int colon = line.indexOf(':');
			if (colon > 0)
				h.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
		}
		return Arrays.copyOfRange(b, end + 2, b.length);
	}

	private String newSession()
	{
		return Long.toString(System.currentTimeMillis(), 36) + "-" + (++this.sessions);
	}

	private static int parse(String s)
	{
		try
		{
			return Integer.parseInt(s.trim());
		}
		catch (RuntimeException e)
		{
			return -1;
		}
	}

	private static void reply(HttpExchange ex, int code, byte[] data) throws IOException
	{
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		if (data.length > 0)
		{
			OutputStream out = ex.getResponseBody();
			out.write(data);
			out.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; )
			out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}

	private static void log(String line)
	{
		System.out.println(line);
	}
}
