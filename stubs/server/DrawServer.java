/*
 * Stand-in for the app's own server, which can't be had here. GET /draws?after=N: the draws of the
 * data file (a JSON draw a line) numbered above N, as a JSON array; POST /token keeps a push token.
 * Run: java stubs/server/DrawServer.java [port] [file]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DrawServer
{
	private static final Pattern DRAW_ID = Pattern.compile("\"drawID\"\\s*:\\s*(\\d+)");

	public final List<String> tokens = new CopyOnWriteArrayList<>();
	private final HttpServer http;

	public DrawServer(int port, Path draws) throws IOException
	{
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/draws", exchange ->
		{
			int after = Integer.parseInt(exchange.getRequestURI().getQuery().replace("after=", ""));
			List<String> newer = new ArrayList<>();
			for (String line : Files.readAllLines(draws))
			{
				Matcher m = DRAW_ID.matcher(line);
				if (m.find() && Integer.parseInt(m.group(1)) > after)
					newer.add(line.trim());
			}
			send(exchange, "[" + String.join(",", newer) + "]");
		});
		http.createContext("/token", exchange ->
		{
			tokens.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			send(exchange, "");
		});
		http.start();
	}

	public String address()
	{
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	private static void send(HttpExchange exchange, String body) throws IOException
	{
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	public static void main(String[] args) throws IOException
	{
		DrawServer server = new DrawServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				Path.of(args.length > 1 ? args[1] : "stubs/server/draws.json"));
		System.out.println("Serving on " + server.address());
	}
}
