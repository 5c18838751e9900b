/*
 * Stand-in for the cloud server's IR library search (HTTP 127.0.0.3:10003, /jsp/StandardIR.jsp): a form
 * POST of IrType (0 air, 1 TV), Brand, Order (the learned key's command) and IR (the learned code in hex),
 * each value URL-encoded by the app before the form encodes it again,
 * is compared with the codes of IrCodeLibrary's files; the answer lists the files that match, best first:
 * {"standardIR":{"errorcode":"0","irLists":[{"company":<model>,"match":<percent>,"order":<Order>,"url":<file>}]}}
 * (control/LoadInfrared parses it). A request without a code gets errorcode "1" and an errorMessage.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class StandardIrHandler implements HttpHandler {

	public static final String HOST = CloudStandIn.HOST;
	public static final int PORT = 10003;

	/** The IR code file server that the answered urls point at (irhost.ircode). */
	private final String fileServer;

	public StandardIrHandler(String fileServer) {
		this.fileServer = fileServer;
	}

	/** Starts the search on 127.0.0.3:10003 with urls into fileServer; stop() it after. */
	public static HttpStandIn start(String fileServer) throws IOException {
		return new HttpStandIn(HOST, PORT).handle("/jsp/StandardIR.jsp", new StandardIrHandler(fileServer)).start();
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> form = HttpStandIn.form(ex);
		form.replaceAll((k, v) -> URLDecoder.decode(v, StandardCharsets.UTF_8)); // the app encodes each value before the form does
		String ir = form.getOrDefault("IR", ""), order = form.getOrDefault("Order", "");
		String json;
		if (ir.isEmpty() || ir.length() % 2 != 0) {
			json = "{\"standardIR\":{\"errorcode\":\"1\",\"errorMessage\":\"no IR code\"}}";
		} else {
			int irType = form.getOrDefault("IrType", "0").equals("1") ? 1 : 0;
			StringBuilder list = new StringBuilder();
			for (Map.Entry<String, Integer> m : IrCodeLibrary.match(irType, Frames.unhex(ir.toUpperCase())).entrySet()) {
				String url = fileServer + (irType == 0 ? "/irCode/" + m.getKey() : "/irCode/tv/TV_" + m.getKey()) + ".db";
				list.append(list.length() == 0 ? "" : ",").append("{\"company\":\"").append(m.getKey())
						.append("\",\"match\":\"").append(m.getValue()).append("\",\"order\":\"").append(order)
						.append("\",\"url\":\"").append(url).append("\"}");
			}
			json = "{\"standardIR\":{\"errorcode\":\"0\",\"irLists\":[" + list + "]}}";
		}
		HttpStandIn.reply(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
	}

	/** Runs the search alone: the argument is the IR code file server's url. */
	public static void main(String[] a) throws Exception {
		start(a.length > 0 ? a[0] : HttpStandIn.shared().url());
		System.out.println("StandardIR.jsp on http://" + HOST + ":" + PORT);
	}
}
