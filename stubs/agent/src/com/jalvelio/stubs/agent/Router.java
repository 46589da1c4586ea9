// Part of the stand-in for the backup agent service: maps method + path pattern to a handler.
package com.jalvelio.stubs.agent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Paths are literal except for {name} (one segment) and {name:regex}. A handler's return value is the answer:
 * null = 204, a String = text/plain, a Response = that status and body, anything else = JSON.
 */
public class Router implements HttpHandler {

    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    public record Response(int status, Object body) {
    }

    private record Route(String method, Pattern pattern, List<String> names, Handler handler) {
    }

    private static final Pattern VARIABLE = Pattern.compile("\\{([a-zA-Z][a-zA-Z0-9]*)(?::([^}]+))?}");

    private final List<Route> routes = new CopyOnWriteArrayList<>();

    public Router get(String path, Handler handler) {
        return add("GET", path, handler);
    }

    public Router post(String path, Handler handler) {
        return add("POST", path, handler);
    }

    public Router put(String path, Handler handler) {
        return add("PUT", path, handler);
    }

    public Router add(String method, String path, Handler handler) {
        StringBuilder regex = new StringBuilder();
        List<String> names = new ArrayList<>();
        Matcher m = VARIABLE.matcher(path);
        int end = 0;
        while (m.find()) {
            regex.append(Pattern.quote(path.substring(end, m.start())));
            regex.append("(?<").append(m.group(1)).append('>').append(m.group(2) == null ? "[^/]+" : m.group(2)).append(')');
            names.add(m.group(1));
            end = m.end();
        }
        regex.append(Pattern.quote(path.substring(end)));
        routes.add(new Route(method, Pattern.compile(regex.toString()), names, handler));
        return this;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            Object result;
            try {
                result = dispatch(exchange);
            } catch (HttpError e) {
                result = new Response(e.status, e.body);
            } catch (Exception e) {
                e.printStackTrace();
                result = new Response(500, String.valueOf(e));
            }
            write(exchange, result);
        } finally {
            exchange.close();
        }
    }

    private Object dispatch(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getRawPath();
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(path);
            if (!m.matches()) {
                continue;
            }
            pathKnown = true;
            if (route.method.equals(exchange.getRequestMethod())) {
                Map<String, String> variables = new HashMap<>();
                for (String name : route.names) {
                    variables.put(name, decode(m.group(name)));
                }
                return route.handler.handle(new Request(exchange, variables));
            }
        }
        throw pathKnown ? new HttpError(405, "Method not allowed: " + exchange.getRequestMethod() + " " + path)
                : HttpError.notFound("No such endpoint: " + path);
    }

    /** Percent-decoding only: a '+' stays a '+' (Spring's RestTemplate leaves it as it is in query values). */
    static String decode(String text) {
        return URLDecoder.decode(text.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static void write(HttpExchange exchange, Object result) throws IOException {
        int status = result == null ? 204 : 200;
        Object body = result;
        if (result instanceof Response response) {
            status = response.status();
            body = response.body();
        }
        byte[] bytes = new byte[0];
        if (body instanceof String text) {
            bytes = text.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        } else if (body != null) {
            bytes = AgentStub.JSON.writeValueAsBytes(body);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            exchange.getResponseBody().write(bytes);
        }
    }
}
