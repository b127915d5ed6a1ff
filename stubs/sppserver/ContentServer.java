// Stand-in for the content server (and licence server) the app calls: plain HTTP on 127.0.0.1.
package sppserver;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;

import localserver.LocalServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A small working replacement of the content server: each POST to /&lt;endpoint&gt; carries a
 * form body and is answered with the envelope {result, code, message, response}, where response
 * is the Base64 of the JSON payload. Each endpoint is one method registered by name in the
 * constructor; the replies are computed from the request and this server's own data.
 * As licence server it always refuses.
 */
public class ContentServer extends LocalServer {

	/** One endpoint: reads the decoded form, answers an envelope. */
	public interface Endpoint {
		Reply answer(Map<String, String> form);
	}

	/** The reply envelope the app parses (entity.SPPResponse). */
	public static class Reply {
		public String result;
		public String code;
		public String message;
		public String response;

		Reply(String result, String code, String message, String response) {
			this.result = result;
			this.code = code;
			this.message = message;
			this.response = response;
		}
	}

	/** A pull message as getNewestMessage sends it. */
	public static class Message {
		public String id;
		public String message;
		public String created_datetime;
	}

	/** A licence as the app sends it (entity.License). */
	public static class License {
		public String clientIdentifierNo;
		public String licenseCode;
		public String[] contentList;
	}

	/** A content of the store's catalogue, as getContentList and getContentBySetId send it. */
	public static class Product {
		public String productId;
		public String name;
		public int version = 1;
		public int purchaseType;
		public int productType;
		public String parentId;
		transient String description;

		public Product(String productId, String name, int purchaseType, int productType, String parentId, String description) {
			this.productId = productId;
			this.name = name;
			this.purchaseType = purchaseType;
			this.productType = productType;
			this.parentId = parentId;
			this.description = description;
		}
	}

	/** The store's catalogue by product id; a test may change it. Set members name their set. */
	public final Map<String, Product> catalogue = new LinkedHashMap<String, Product>();
	/** While set, the store answers getContentList with NG and this message. */
	public String storeClosedMessage;
	/** Where each content's files stand: &lt;id&gt;/content.db and its html folders. */
	private static final java.io.File CONTENT_FILES = new java.io.File("stubs/sppserver/contents");

	private final Gson gson = new Gson();
	/** The endpoints by name; a test may replace one. */
	public final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	private final List<Message> messages = new ArrayList<Message>();
	private final List<String> deviceTokens = new ArrayList<String>();
	private final List<String> requests = new ArrayList<String>();

	public ContentServer() {
		endpoints.put("getNewestMessage", this::getNewestMessage);
		endpoints.put("checklicense", this::checklicense);
		endpoints.put("checkListLicense", this::checkListLicense);
		endpoints.put("checkListLicense_Expire", this::checkListLicenseExpire);
		endpoints.put("sendDeviceToken", this::sendDeviceToken);
		endpoints.put("getContentList", this::getContentList);
		endpoints.put("getContentBySetId", this::getContentBySetId);
		endpoints.put("getDescriptionByPurchaseStatus", this::getDescriptionByPurchaseStatus);
		endpoints.put("downloadContentFiles", this::downloadContentFiles);
		for (Product product : new Product[] {
				new Product("free_boiler", "ボイラー入門", 0, 0, null, "ボイラーの基礎を学ぶ無料の問題集です。"),
				new Product("store_piping", "配管の設計", 1, 0, null, "配管の設計を学ぶ問題集です。"),
				new Product("set_vessels", "容器セット", 0, 1, null, "タンクと熱交換器の二冊のセットです。"),
				new Product("set_vessels_tank", "タンク", 0, 0, "set_vessels", "貯槽の問題集です。"),
				new Product("set_vessels_exchanger", "熱交換器", 0, 0, "set_vessels", "熱交換器の問題集です。") }) {
			catalogue.put(product.productId, product);
		}
		addMessage("<b>ようこそ</b> 新しい問題集を追加しました。");
	}

	/** Adds a message newer than every other one; returns its id. */
	public synchronized String addMessage(String html) {
		Message message = new Message();
		message.id = String.valueOf(messages.size() + 1);
		message.message = html;
		message.created_datetime = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
		messages.add(message);
		return message.id;
	}

	/** The device tokens received, one per request. */
	public synchronized List<String> deviceTokens() {
		return new ArrayList<String>(deviceTokens);
	}

	/** The endpoint names requested so far, in order. */
	public synchronized List<String> requests() {
		return new ArrayList<String>(requests);
	}

	@Override
	protected void handle(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring(1);
		Endpoint endpoint = endpoints.get(name);
		byte[] body;
		if (endpoint == null) {
			body = new byte[0];
			exchange.sendResponseHeaders(404, -1);
		} else {
			Reply reply;
			synchronized (this) {
				requests.add(name);
				reply = endpoint.answer(parseForm(exchange.getRequestBody().readAllBytes()));
			}
			body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
		}
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	// ---- endpoints ----

	/** The newest message after message_id; ERR0002 when there is none. */
	private Reply getNewestMessage(Map<String, String> form) {
		long after;
		try {
			after = Long.parseLong(form.getOrDefault("message_id", "0"));
		} catch (NumberFormatException e) {
			return ng("ERR0001", "message_id が正しくありません: " + form.get("message_id"));
		}
		Message newest = null;
		for (Message message : messages) {
			if (Long.parseLong(message.id) > after) {
				newest = message;
			}
		}
		return newest == null ? ng("ERR0002", "新しいお知らせはありません。") : ok(newest);
	}

	/** Activating a licence code: always refused. */
	private Reply checklicense(Map<String, String> form) {
		return ng("ERR0003", "ライセンスコード「" + form.getOrDefault("licenseCode", "") + "」は登録できません。");
	}

	/** Refreshing the stored licences: none of those sent is accepted. */
	private Reply checkListLicense(Map<String, String> form) {
		License[] licenses = licenses(form);
		return licenses == null ? ng("ERR0004", "ライセンス情報が正しくありません。") : ok(new License[0]);
	}

	/** Every licence sent is expired, with its contents. */
	private Reply checkListLicenseExpire(Map<String, String> form) {
		License[] licenses = licenses(form);
		return licenses == null ? ng("ERR0004", "ライセンス情報が正しくありません。") : ok(licenses);
	}

	/** Records the device token. */
	private Reply sendDeviceToken(Map<String, String> form) {
		String token = form.get("deviceToken");
		if (token == null || token.isEmpty()) {
			return ng("ERR0005", "deviceToken がありません。");
		}
		deviceTokens.add(token);
		return ok(null);
	}

	/** The catalogue's sets and single contents; set members come through getContentBySetId. */
	private Reply getContentList(Map<String, String> form) {
		if (storeClosedMessage != null) {
			return ng("ERR0006", storeClosedMessage);
		}
		List<Product> contents = new ArrayList<Product>();
		for (Product product : catalogue.values()) {
			if (product.parentId == null) {
				contents.add(product);
			}
		}
		Map<String, Object> payload = new HashMap<String, Object>();
		payload.put("contents", contents);
		return contents.isEmpty() ? ng("ERR0002", "コンテンツがありません。") : ok(payload);
	}

	/** The members of the sets named in productId, a JSON array of {"productId": id}. */
	private Reply getContentBySetId(Map<String, String> form) {
		List<Product> members = new ArrayList<Product>();
		for (Product set : gson.fromJson(form.getOrDefault("productId", "[]"), Product[].class)) {
			for (Product product : catalogue.values()) {
				if (set.productId.equals(product.parentId)) {
					members.add(product);
				}
			}
		}
		return ok(members);
	}

	/** The content's description, with what its purchase status lets the user do. */
	private Reply getDescriptionByPurchaseStatus(Map<String, String> form) {
		Product product = catalogue.get(form.get("productId"));
		if (product == null) {
			return ng("ERR0007", "コンテンツ「" + form.get("productId") + "」はありません。");
		}
		String[] status = { "未購入です。", "購入済みです。ダウンロードできます。", "ダウンロード済みです。", "更新があります。" };
		int purchaseStatus = Integer.parseInt(form.getOrDefault("purchaseStatus", "0"));
		Map<String, String> payload = new HashMap<String, String>();
		payload.put("productId", product.productId);
		payload.put("description", "<p>" + product.description + "</p><p>" + status[purchaseStatus < status.length ? purchaseStatus : 0] + "</p>");
		return ok(payload);
	}

	/**
	 * The content's files as a zip: content.db at its root and the html under &lt;id&gt;/, where
	 * its pages' paths point. The response is the Base64 of the zip.
	 */
	private Reply downloadContentFiles(Map<String, String> form) {
		String productId = form.getOrDefault("productId", "");
		java.io.File dir = new java.io.File(CONTENT_FILES, productId);
		if (!catalogue.containsKey(productId) || !dir.isDirectory()) {
			return ng("ERR0008", "コンテンツ「" + productId + "」のファイルはありません。");
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
			for (java.nio.file.Path path : (Iterable<java.nio.file.Path>) java.nio.file.Files.walk(dir.toPath())::iterator) {
				if (java.nio.file.Files.isRegularFile(path)) {
					String name = dir.toPath().relativize(path).toString();
					zip.putNextEntry(new java.util.zip.ZipEntry(name.equals("content.db") ? name : productId + "/" + name));
					zip.write(java.nio.file.Files.readAllBytes(path));
				}
			}
		} catch (IOException e) {
			return ng("ERR0009", e.getMessage());
		}
		return new Reply("OK", "", "", Base64.getEncoder().encodeToString(bytes.toByteArray()));
	}

	// ---- helpers for endpoints ----

	/** OK with payload as Base64 of its JSON; a null payload sends an empty response. */
	protected Reply ok(Object payload) {
		String response = payload == null ? ""
				: Base64.getEncoder().encodeToString(gson.toJson(payload).getBytes(StandardCharsets.UTF_8));
		return new Reply("OK", "", "", response);
	}

	protected Reply ng(String code, String message) {
		return new Reply("NG", code, message, "");
	}

	/** The "licenses" parameter: Base64 of a JSON array of licences; null when it is not one. */
	protected License[] licenses(Map<String, String> form) {
		try {
			String json = new String(Base64.getDecoder().decode(form.getOrDefault("licenses", "")), StandardCharsets.UTF_8);
			return gson.fromJson(json, License[].class);
		} catch (IllegalArgumentException | JsonParseException e) {
			return null;
		}
	}

	private static Map<String, String> parseForm(byte[] body) throws UnsupportedEncodingException {
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (String pair : new String(body, StandardCharsets.US_ASCII).split("&")) {
			if (!pair.isEmpty()) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				form.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
		}
		return form;
	}
}
