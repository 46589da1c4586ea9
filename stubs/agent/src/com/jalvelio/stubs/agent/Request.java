// Part of the stand-in for the backup agent service: one HTTP request as a handler sees it.
package com.jalvelio.stubs.agent;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JavaType;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Request {

    private final HttpExchange exchange;
    private final Map<String, String> variables;
    private final Map<String, String> query = new HashMap<>();

    Request(HttpExchange exchange, Map<String, String> variables) {
        this.exchange = exchange;
        this.variables = variables;
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty()) {
                    query.put(Router.decode(eq < 0 ? pair : pair.substring(0, eq)),
                            eq < 0 ? "" : Router.decode(pair.substring(eq + 1)));
                }
            }
        }
    }

    /** A {name} segment of the route's path. */
    public String variable(String name) {
        return variables.get(name);
    }

    /** A query parameter, null if absent. */
    public String query(String name) {
        return query.get(name);
    }

    public String requireQuery(String name) {
        String value = query.get(name);
        if (value == null) {
            throw HttpError.badRequest("Missing query parameter: " + name);
        }
        return value;
    }

    public int queryInt(String name, int defaultValue) {
        String value = query.get(name);
        try {
            return value == null ? defaultValue : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw HttpError.badRequest("Query parameter " + name + " is not a number: " + value);
        }
    }

    public byte[] bodyBytes() throws IOException {
        return exchange.getRequestBody().readAllBytes();
    }

    public <T> T body(Class<T> type) throws IOException {
        return body(AgentStub.JSON.getTypeFactory().constructType(type));
    }

    public <T> T body(TypeReference<T> type) throws IOException {
        return body(AgentStub.JSON.getTypeFactory().constructType(type));
    }

    private <T> T body(JavaType type) throws IOException {
        T value;
        try {
            value = AgentStub.JSON.readValue(bodyBytes(), type);
        } catch (JsonProcessingException e) {
            throw HttpError.badRequest("Invalid JSON body: " + e.getOriginalMessage());
        }
        if (value == null) {
            throw HttpError.badRequest("A JSON body is required");
        }
        return value;
    }
}
