/*
 * Stand-in for the IR code file server (irhost.ircode setting): GET /irCode/<model>.db (air) and
 * /irCode/tv/TV_<model>.db (TV) answer the code file that IrCodeLibrary builds; any other file is 404.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IrCodeFileHandler implements HttpHandler {

	private static final Pattern AIR = Pattern.compile("/irCode/(\\d{3})\\.db");
	private static final Pattern TV = Pattern.compile("/irCode/tv/TV_(\\d{3})\\.db");

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Matcher air = AIR.matcher(path), tv = TV.matcher(path);
		byte[] file = air.matches() ? IrCodeLibrary.airFile(air.group(1))
				: tv.matches() ? IrCodeLibrary.tvFile(tv.group(1)) : null;
		if (file == null) {
			HttpStandIn.reply(ex, 404, "text/plain", new byte[0]);
		} else {
			HttpStandIn.reply(ex, 200, "application/octet-stream", file);
		}
	}
}
