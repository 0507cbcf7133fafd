package prepay;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;

/**
 * Stand-in for WeChat Pay's unified-order (prepay) server, not the real one: an HTTP server on
 * 127.0.0.1 that checks the sign and the fields of an order and gives a good one a prepay id.
 */
public class PrepayServer {

	private static final String[] REQUIRED = { "appid", "mch_id", "nonce_str", "body", "out_trade_no",
			"total_fee", "spbill_create_ip", "notify_url", "trade_type" };

	private final String apiKey;
	private final HttpServer server;
	/** the fields of each order accepted */
	public final List<Map<String, String>> orders = new CopyOnWriteArrayList<>();

	public PrepayServer(String apiKey) throws IOException {
		this.apiKey = apiKey;
		// This stub serves plain HTTP on a loopback port picked by the system, unlike WeChat Pay's
		// unified-order API, which is served over HTTPS.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/pay/unifiedorder", this::unifiedOrder);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/pay/unifiedorder";
	}

	public void stop() {
		server.stop(0);
	}

	private void unifiedOrder(HttpExchange exchange) throws IOException {
		Map<String, String> reply = new TreeMap<>();
		try {
			Map<String, String> order = parse(exchange.getRequestBody().readAllBytes());
			String error = check(order);
			if (error == null) {
				orders.add(order);
				// A successful reply in this stub holds only return_code, result_code and
				// prepay_id. WeChat Pay's reply also carries appid, mch_id, nonce_str, sign and
				// trade_type.
				reply.put("return_code", "SUCCESS");
				reply.put("result_code", "SUCCESS");
				reply.put("prepay_id", "wx" + UUID.randomUUID().toString().replace("-", ""));
			} else {
				reply.put("return_code", "FAIL");
				reply.put("return_msg", error);
			}
		} catch (Exception e) {
			reply.put("return_code", "FAIL");
			reply.put("return_msg", "bad XML: " + e.getMessage());
		}
		StringBuilder xml = new StringBuilder("<xml>");
		reply.forEach((k, v) -> xml.append('<').append(k).append("><![CDATA[").append(v)
				.append("]]></").append(k).append('>'));
		byte[] body = xml.append("</xml>").toString().getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(exchange.getRequestMethod().equals("POST") ? 200 : 405, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> parse(byte[] xml) throws Exception {
		Map<String, String> fields = new TreeMap<>();
		Node root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml)).getDocumentElement();
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				fields.put(n.getNodeName(), n.getTextContent());
			}
		}
		return fields;
	}

	private String check(Map<String, String> order) throws Exception {
		for (String name : REQUIRED) {
			String value = order.get(name);
			if (value == null || value.isEmpty()) {
				return "missing " + name;
			}
		}
		if (!order.get("total_fee").matches("[1-9][0-9]*")) {
			return "bad total_fee";
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> field : order.entrySet()) {
			if (!field.getKey().equals("sign") && !field.getValue().isEmpty()) {
				sb.append(field.getKey()).append('=').append(field.getValue()).append('&');
			}
		}
		sb.append("key=").append(apiKey);
		StringBuilder sign = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) {
			sign.append(String.format("%02X", b));
		}
		return sign.toString().equals(order.get("sign")) ? null : "bad sign";
	}
}
