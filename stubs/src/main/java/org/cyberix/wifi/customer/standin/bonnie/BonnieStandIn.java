// Stand-in for the statistics gRPC service "Bonnie": serves StatisticsGrpc on 127.0.0.1 and
// answers from the accounting records of a data file (bonnie-acct.csv on the classpath by default).
package org.cyberix.wifi.customer.standin.bonnie;

import io.grpc.Server;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

/**
 * Usage: BonnieStandIn [port [data-file]]; the port defaults to 9070.
 */
public class BonnieStandIn {

    /**
     * One accounting record (a session). Times are epoch seconds; stop is 0 while the session is
     * open. The ssid type is hotspot, enterprise or equipment; auth is the auth type code.
     */
    record Acct(String user, String userDomain, String category, String apDomain, String ssid,
                String ssidDomain, String ssidType, String apMac, String nasIp, String userMac,
                String userIp, long start, long stop, long bytesIn, long bytesOut, long lost,
                String auth, String devType, String os, String browser, String vendor, String language) {

        long end(long now) {
            return stop == 0 ? Math.max(now, start) : stop;
        }

        String userKey() {
            return user + "@" + userDomain;
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9070;
        Server server;
        try (BufferedReader in = args.length > 1
                ? Files.newBufferedReader(Path.of(args[1]), StandardCharsets.UTF_8)
                : new BufferedReader(new InputStreamReader(
                        BonnieStandIn.class.getResourceAsStream("/bonnie-acct.csv"), StandardCharsets.UTF_8))) {
            server = start(port, in);
        }
        System.out.println("Bonnie stand-in on 127.0.0.1:" + server.getPort());
        server.awaitTermination();
    }

    /** Starts the server on the port (0: a free one) with the records of the CSV text (header line first). */
    public static Server start(int port, BufferedReader csv) throws IOException {
        return NettyServerBuilder.forAddress(new InetSocketAddress("127.0.0.1", port))
                .addService(new BonnieStatisticsService(read(csv, Instant.now())))
                .build()
                .start();
    }

    /**
     * Reads the comma-separated records after the header line. A start or stop written as an
     * ISO-8601 duration (e.g. -P1DT2H) is taken relative to now; otherwise it is an ISO-8601
     * instant. An empty stop marks an open session.
     */
    static List<Acct> read(BufferedReader in, Instant now) throws IOException {
        List<Acct> result = new ArrayList<>();
        in.readLine();
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split(",", -1);
            result.add(new Acct(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8], f[9], f[10],
                    time(f[11], now), time(f[12], now), Long.parseLong(f[13]), Long.parseLong(f[14]),
                    Long.parseLong(f[15]), f[16], f[17], f[18], f[19], f[20], f[21]));
        }
        return result;
    }

    private static long time(String value, Instant now) {
        if (value.isEmpty()) {
            return 0;
        }
        boolean relative = value.startsWith("P") || value.startsWith("-P");
        return (relative ? now.plus(Duration.parse(value)) : Instant.parse(value)).getEpochSecond();
    }
}
