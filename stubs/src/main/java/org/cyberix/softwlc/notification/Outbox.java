// Stand-in for the notification gateway itself: the one in-JVM store of every message the gateway
// accepted, with its status. Nothing leaves the machine; statistics and lists are answered from here.
// At start it holds the SMS that the hotspot portal sent through it, from ngw-sms.csv on the classpath.
package org.cyberix.softwlc.notification;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cyberix.softwlc.notification.sms.SmsItem;
import org.cyberix.softwlc.notification.stats.Domain;

public final class Outbox {
    private static final Outbox INSTANCE = new Outbox();

    /** One accepted e-mail. */
    public record Email(Instant time, String address, String subject, String body,
                        List<EmailAttachment> attachments, MessageStatus status) {
    }

    private final List<SmsItem> sms = new CopyOnWriteArrayList<>();
    private final List<Email> emails = new CopyOnWriteArrayList<>();

    private Outbox() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                Outbox.class.getResourceAsStream("/ngw-sms.csv"), StandardCharsets.UTF_8))) {
            sms.addAll(read(in, Instant.now()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Reads the comma-separated SMS after the header line: time, phone, domain, SSID, status, type.
     * A time written as an ISO-8601 duration (e.g. -PT2H) is taken relative to now; otherwise it is
     * an ISO-8601 instant.
     */
    static List<SmsItem> read(BufferedReader in, Instant now) throws IOException {
        List<SmsItem> result = new ArrayList<>();
        in.readLine();
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split(",", -1);
            Instant time = f[0].startsWith("P") || f[0].startsWith("-P") ? now.plus(Duration.parse(f[0])) : Instant.parse(f[0]);
            result.add(new SmsItem(f[1], new ClientInfo().setDomain(Domain.fromDomainString(f[2])).setSsid(f[3]), f[5],
                    time, MessageStatus.valueOf(f[4]), 1));
        }
        return result;
    }

    public static Outbox get() {
        return INSTANCE;
    }

    public void add(SmsItem item) {
        sms.add(item);
    }

    public void add(Email email) {
        emails.add(email);
    }

    /** Snapshot of the SMS kept, oldest first. */
    public List<SmsItem> sms() {
        return new ArrayList<>(sms);
    }

    /** Snapshot of the e-mails kept, oldest first. */
    public List<Email> emails() {
        return new ArrayList<>(emails);
    }
}
