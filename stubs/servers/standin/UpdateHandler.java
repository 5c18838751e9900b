/*
 * Stand-in for the app's update server (irhost.update): GET /software/android/smartControl.xml
 * describes the published release (version, name, url of its apk, message, message_en, the keys
 * that update.ParseXmlService reads), and GET /software/android/<name>.apk serves that apk with its
 * Content-Length. One release is published at a time; the tests publish another (publish) and put
 * the first back (reset). Registered in HttpStandIn.shared().
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class UpdateHandler implements HttpHandler {

	public static final String DIR = "/software/android/";

	/** The release published until a test publishes another: version 1, the app's own versionCode. */
	private static final Release FIRST = new Release(1, "smartControl", "Version 1", apk(1, 4096));

	private static volatile Release release = FIRST;

	/** A release; apk null: the file it names is missing on the server. */
	public static final class Release {
		public final int version;
		public final String name;
		public final String message;
		public final byte[] apk;

		Release(int version, String name, String message, byte[] apk) {
			this.version = version;
			this.name = name;
			this.message = message;
			this.apk = apk;
		}
	}

	public static Release publish(int version, String name, String message, byte[] apk) {
		release = new Release(version, name, message, apk);
		return release;
	}

	public static void reset() {
		release = FIRST;
	}

	/** Bytes of an apk file of the given size (their content differs by version). */
	public static byte[] apk(int version, int size) {
		byte[] b = new byte[size];
		b[0] = 'P';
		b[1] = 'K';
		for (int i = 2; i < size; i++) {
			b[i] = (byte) (i * 31 + version);
		}
		return b;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Release r = release;
		String path = ex.getRequestURI().getPath();
		if (!"GET".equals(ex.getRequestMethod())) {
			HttpStandIn.reply(ex, 405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
		} else if (path.equals(DIR + "smartControl.xml")) {
			String url = "http://" + ex.getRequestHeaders().getFirst("Host") + DIR + r.name + ".apk";
			String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<update>\n"
					+ "  <version>" + r.version + "</version>\n"
					+ "  <name>" + r.name + "</name>\n"
					+ "  <url>" + url + "</url>\n"
					+ "  <message>" + r.message + "</message>\n"
					+ "  <message_en>" + r.message + "</message_en>\n"
					+ "</update>\n";
			HttpStandIn.reply(ex, 200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
		} else if (path.equals(DIR + r.name + ".apk") && r.apk != null) {
			HttpStandIn.reply(ex, 200, "application/vnd.android.package-archive", r.apk);
		} else {
			HttpStandIn.reply(ex, 404, "text/plain", ("no file " + path).getBytes(StandardCharsets.UTF_8));
		}
	}
}
