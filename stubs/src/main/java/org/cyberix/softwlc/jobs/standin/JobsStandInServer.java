// Stand-in for the job executor service's HTTP side: serves the result files kept by JobStore at
// GET /executor/download/?filename=NAME on 127.0.0.1, and GET /metrics for Prometheus' up check. Usage: JobsStandInServer [port, default 9696].
package org.cyberix.softwlc.jobs.standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class JobsStandInServer {

    private JobsStandInServer() {
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9696;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/executor/download", JobsStandInServer::download);
        server.createContext("/metrics", exchange -> {
            try (exchange) {
                byte[] body = "jobs_standin_up 1\n".getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/plain; version=0.0.4");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
        });
        server.start();
        System.out.println("Jobs stand-in serving " + JobStore.DIR + " on 127.0.0.1:" + port);
    }

    private static void download(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            if (!"GET".equals(exchange.getRequestMethod())
                    || !path.equals("/executor/download") && !path.equals("/executor/download/")) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            String name = filename(exchange.getRequestURI().getRawQuery());
            if (name == null || name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")) {
                exchange.sendResponseHeaders(400, -1);
                return;
            }
            Path file = JobStore.DIR.resolve(name);
            if (!Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = Files.readAllBytes(file);
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + name + "\"");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static String filename(String rawQuery) {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.startsWith("filename=")) {
                return URLDecoder.decode(pair.substring("filename=".length()), StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
