package vendorsite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;

/**
 * Stand-in for the vendor's web site, which can't be had: takes the forms the console posts
 * (licence terms, registration, bug reports) and keeps each body in a file of its folder.
 * The console reaches it as an HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so a
 * request names the vendor's host in its absolute URI or, failing that, in its Host header.
 * POSTs to the pages below answer 200; other pages 404; other methods on them 405.
 *
 * Usage: java vendorsite.VendorSite [folder [port]]   (defaults: vendorsite 8080)
 */
public class VendorSite implements HttpHandler {
	/** The pages the console posts to: host and path. */
	public static final String[] PAGES = {
		"www.license-vendor.example/ezlm/ezlmAccept.php",
		"www.license-vendor.example/ezlm/ezlmDecline.php",
		"www.vendor.example/registration/register.php",
		"www.vendor-site.example/ezlm/ezlmAccept.php",
		"www.vendor-site.example/ezlm/ezlmRegister.php",
		"www.vendor-site.example/ezlm/ezlmBugreport.php"
	};

	private File folder;

	public VendorSite(File folder) {
		this.folder = folder;
	}

	/** Starts the site on 127.0.0.1:port (0 picks a free port), keeping posts in folder. */
	public static HttpServer start(String folder, int port) throws IOException {
		File dir = new File(folder);
		dir.mkdirs();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new VendorSite(dir));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		String folder = args.length > 0 ? args[0] : "vendorsite";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
		HttpServer server = start(folder, port);
		System.out.println("vendor site stand-in: proxy 127.0.0.1:" + server.getAddress().getPort()
			+ ", posts kept in " + new File(folder).getAbsolutePath());
	}

	public synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String host = ex.getRequestURI().getHost();
			if (host == null) {
				host = ex.getRequestHeaders().getFirst("Host");
				if (host == null)
					host = "";
				if (host.indexOf(':') >= 0)
					host = host.substring(0, host.indexOf(':'));
			}
			String page = host.toLowerCase() + ex.getRequestURI().getPath();
			String line = ex.getRequestMethod() + " http://" + page;
			int status = HttpURLConnection.HTTP_NOT_FOUND;
			for (int i = 0; i < PAGES.length; i++) {
				if (PAGES[i].equals(page))
					status = "POST".equals(ex.getRequestMethod()) ? HttpURLConnection.HTTP_OK : HttpURLConnection.HTTP_BAD_METHOD;
			}
			if (status == HttpURLConnection.HTTP_OK) {
				byte[] body = ex.getRequestBody().readAllBytes();
				File file = newFile(page.replace('/', '_'));
				OutputStream out = new FileOutputStream(file);
				out.write(body);
				out.close();
				line += " -> " + file.getName() + " (" + body.length + " bytes)";
			} else if (status == HttpURLConnection.HTTP_BAD_METHOD) {
				ex.getResponseHeaders().set("Allow", "POST");
			}
			System.out.println(line + " " + status);
			byte[] reply = (status == HttpURLConnection.HTTP_OK ? "OK\n" : status == HttpURLConnection.HTTP_BAD_METHOD ? "Method Not Allowed\n" : "Not Found\n").getBytes();
			ex.sendResponseHeaders(status, reply.length);
			ex.getResponseBody().write(reply);
		} finally {
			ex.close();
		}
	}

	/** A new file "N-page.txt" in the folder, N counting up from 1 past the files kept. */
	private File newFile(String page) {
		int n = 1;
		File file = new File(folder, n + "-" + page + ".txt");
		while (file.exists()) {
			n++;
			file = new File(folder, n + "-" + page + ".txt");
		}
		return file;
	}
}
