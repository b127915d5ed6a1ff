// Stand-in for Google's calendar server (Calendar API v3) the schedule sync calls: plain HTTP on 127.0.0.1.
package calendarserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import localserver.LocalServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * A small working replacement of the calendar server for the calls the app's client makes:
 * events.insert (POST calendar/v3/calendars/&lt;calendarId&gt;/events) stores the event sent
 * under its calendar, gives it an id and answers it back. Any other call is answered 404. Its
 * url() is the client's root URL (the app preference calendar_url).
 */
public class CalendarServer extends LocalServer {

	private static final Pattern EVENTS = Pattern.compile("/calendar/v3/calendars/([^/]+)/events");

	private final Map<String, List<JsonObject>> calendars = new HashMap<String, List<JsonObject>>();
	private int lastId;

	/** The events stored in a calendar, in the order inserted. */
	public synchronized List<JsonObject> events(String calendarId) {
		List<JsonObject> events = calendars.get(calendarId);
		return events == null ? new ArrayList<JsonObject>() : new ArrayList<JsonObject>(events);
	}

	@Override
	protected void handle(HttpExchange exchange) throws IOException {
		Matcher events = EVENTS.matcher(exchange.getRequestURI().getPath());
		int status = 404;
		JsonObject reply = new JsonObject();
		// Only events.insert is served, and no Authorization header is checked, while the real
		// Calendar API also answers list, get, update and delete and refuses unauthenticated
		// calls.
		if (events.matches() && exchange.getRequestMethod().equals("POST")) {
			InputStream in = exchange.getRequestBody();
			if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
				in = new GZIPInputStream(in);
			}
			JsonObject event = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
			synchronized (this) {
				// The real API also returns fields such as etag, htmlLink, created and updated.
				event.addProperty("kind", "calendar#event");
				event.addProperty("id", "event" + (++lastId));
				event.addProperty("status", "confirmed");
				calendars.computeIfAbsent(events.group(1), k -> new ArrayList<JsonObject>()).add(event);
			}
			status = 200;
			reply = event;
		} else {
			JsonObject error = new JsonObject();
			error.addProperty("code", 404);
			error.addProperty("message", "Not Found");
			reply.add("error", error);
		}
		byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
