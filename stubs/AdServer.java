/*
 * Stand-in for the ad server, an outside service that is not part of this project. It serves the
 * banners of stubs/banners.json at GET /1/<appId>/get, answers POST /usage with a user id (a new
 * one where the posted user_id is 0), answers the statistics and error statistics posts with
 * "success", and prints each request's method, path and body.
 *
 * Run: java stubs/AdServer.java [port]   (port 80 by default, as the code's URLs name it)
 */
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdServer {

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		Path banners = Path.of("stubs", "banners.json");
		AtomicInteger lastUserId = new AtomicInteger();
		Pattern userId = Pattern.compile("\"user_id\"\\s*:\\s*(\\d+)");

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String method = exchange.getRequestMethod();
			String path = exchange.getRequestURI().getPath();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			System.out.println(method + " " + path + (body.isEmpty() ? "" : " " + body));

			int status = 200;
			String answer;
			if (method.equals("GET") && path.matches("/1/\\d+/get")) {
				answer = Files.readString(banners);
			} else if (method.equals("POST") && path.equals("/usage")) {
				Matcher matcher = userId.matcher(body);
				int id = matcher.find() ? Integer.parseInt(matcher.group(1)) : 0;
				if (id == 0) {
					id = lastUserId.incrementAndGet();
				}
				answer = "{\"result\":\"success\",\"user_id\":" + id + "}";
			} else if (method.equals("POST") && (path.equals("/statistics") || path.equals("/error_statistics"))) {
				answer = "success";
			} else {
				status = 404;
				answer = "not found";
			}
			byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		System.out.println("Stand-in ad server on 127.0.0.1:" + port);
	}
}
