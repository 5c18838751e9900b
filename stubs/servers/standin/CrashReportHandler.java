/*
 * Stand-in for the app's crash-report server (irhost.crash): POST /jsp/errormsg.jsp with the form
 * fields appName, version and errorMessage stores the report (400 when a field is missing) and
 * answers 200. The tests read what it stored (reports). Registered in HttpStandIn.shared().
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CrashReportHandler implements HttpHandler {

	public static final class Report {
		public final String appName;
		public final String version;
		public final String errorMessage;

		Report(String appName, String version, String errorMessage) {
			this.appName = appName;
			this.version = version;
			this.errorMessage = errorMessage;
		}
	}

	private static final List<Report> REPORTS = new ArrayList<>();

	/** The reports stored so far, oldest first. */
	public static synchronized List<Report> reports() {
		return new ArrayList<>(REPORTS);
	}

	public static synchronized void clear() {
		REPORTS.clear();
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		if (!"POST".equals(ex.getRequestMethod())) {
			HttpStandIn.reply(ex, 405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
			return;
		}
		Map<String, String> f = HttpStandIn.form(ex);
		if (f.get("appName") == null || f.get("version") == null || f.get("errorMessage") == null) {
			HttpStandIn.reply(ex, 400, "text/plain", "appName, version and errorMessage needed".getBytes(StandardCharsets.UTF_8));
			return;
		}
		synchronized (CrashReportHandler.class) {
			REPORTS.add(new Report(f.get("appName"), f.get("version"), f.get("errorMessage")));
		}
		HttpStandIn.reply(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
	}
}
