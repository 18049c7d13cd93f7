// Stand-in for the statistics gRPC service "Bonnie": the Statistics methods that
// BonnieDataStatisticService calls, each computed from the accounting records it is given.
package org.cyberix.wifi.customer.standin.bonnie;

import com.google.protobuf.ByteString;
import com.google.protobuf.Duration;
import com.google.protobuf.Timestamp;

import io.grpc.stub.StreamObserver;

import java.math.BigInteger;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.LongSummaryStatistics;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.ToLongFunction;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.cyberix.wifi.customer.proto.AccountStatisticResponse;
import org.cyberix.wifi.customer.proto.AccountStatistics;
import org.cyberix.wifi.customer.proto.AccountStatisticsResponse;
import org.cyberix.wifi.customer.proto.AcctStats;
import org.cyberix.wifi.customer.proto.ActiveUser;
import org.cyberix.wifi.customer.proto.ApDomainStatistic;
import org.cyberix.wifi.customer.proto.ApDomainStatisticResponse;
import org.cyberix.wifi.customer.proto.ApDomainTimeActionDiagram;
import org.cyberix.wifi.customer.proto.ApDomainTimeActionValue;
import org.cyberix.wifi.customer.proto.ApStatisticsResponse;
import org.cyberix.wifi.customer.proto.ApStatsEntry;
import org.cyberix.wifi.customer.proto.BInteger;
import org.cyberix.wifi.customer.proto.BigIntegerResponse;
import org.cyberix.wifi.customer.proto.DomainSsidTypeStatItem;
import org.cyberix.wifi.customer.proto.DomainSsidTypeStatRequest;
import org.cyberix.wifi.customer.proto.DomainSsidTypeStatResponse;
import org.cyberix.wifi.customer.proto.DomainTime;
import org.cyberix.wifi.customer.proto.DomainTimeSsid;
import org.cyberix.wifi.customer.proto.DomainTree;
import org.cyberix.wifi.customer.proto.DomainTreeWithSsid;
import org.cyberix.wifi.customer.proto.DomainWithCategory;
import org.cyberix.wifi.customer.proto.DoubleResponse;
import org.cyberix.wifi.customer.proto.FunctionParam;
import org.cyberix.wifi.customer.proto.GraphResponse;
import org.cyberix.wifi.customer.proto.GuestStatisticResponse;
import org.cyberix.wifi.customer.proto.ItemGraphSingle;
import org.cyberix.wifi.customer.proto.NameDomain;
import org.cyberix.wifi.customer.proto.OrderType;
import org.cyberix.wifi.customer.proto.Parameter;
import org.cyberix.wifi.customer.proto.SSIDStatisticsItem;
import org.cyberix.wifi.customer.proto.SSIDType;
import org.cyberix.wifi.customer.proto.Ssid;
import org.cyberix.wifi.customer.proto.SsidDomain;
import org.cyberix.wifi.customer.proto.SsidStatisticResponse;
import org.cyberix.wifi.customer.proto.StatisticItemArray;
import org.cyberix.wifi.customer.proto.StatisticResponse;
import org.cyberix.wifi.customer.proto.StatisticsGrpc;
import org.cyberix.wifi.customer.proto.TopActiveUsersResponse;
import org.cyberix.wifi.customer.proto.UserDomain;
import org.cyberix.wifi.customer.proto.UserDomainTimePage;
import org.cyberix.wifi.customer.proto.UserSessionItem;
import org.cyberix.wifi.customer.proto.UserSessionRequest;
import org.cyberix.wifi.customer.proto.UserSessionResponse;
import org.cyberix.wifi.customer.standin.bonnie.BonnieStandIn.Acct;

/**
 * Graphs spread a session's bytes and time over its length; tables count whole sessions that
 * overlap the period. A time of 0 in a request leaves that end of the period open.
 */
class BonnieStatisticsService extends StatisticsGrpc.StatisticsImplBase {

    /** A figure computed from records over the period [from, to). */
    private interface Metric {
        double of(List<Acct> records, long from, long to);
    }

    private static final List<String> ACTIVE_USER_COLUMNS = List.of("octets_total", "octets_in", "octets_out",
            "octets_total_avg", "octets_in_avg", "octets_out_avg");

    private static final Metric ONLINE = (r, f, t) -> distinct(r.stream().filter(a -> overlaps(a, f, t)), Acct::userKey);
    private static final Metric CLIENTS = (r, f, t) -> distinct(r.stream().filter(a -> overlaps(a, f, t)), Acct::userMac);
    private static final Metric UPDATED = (r, f, t) -> distinct(r.stream().filter(a -> started(a, f, t)), Acct::userKey);
    private static final Metric SESSIONS = (r, f, t) -> r.stream().filter(a -> started(a, f, t)).count();
    private static final Metric TIME = (r, f, t) -> r.stream().mapToLong(a -> overlap(a, f, t)).sum();

    private final List<Acct> records;
    /** First session start of each user, taken as the time the user was created. */
    private final Map<String, Long> firstSeen = new HashMap<>();
    private final Metric created;
    private final ZoneId zone = ZoneId.systemDefault();

    BonnieStatisticsService(List<Acct> records) {
        this.records = records;
        records.forEach(a -> firstSeen.merge(a.userKey(), a.start(), Math::min));
        created = (r, f, t) -> distinct(r.stream().filter(a -> started(a, f, t) && a.start() == firstSeen.get(a.userKey())),
                Acct::userKey);
    }

    @Override
    public void getRadiusCountValue(ApDomainTimeActionValue q, StreamObserver<DoubleResponse> out) {
        Map<String, String> p = params(q.getParamsList());
        List<Acct> r = select(q.getApDomain(), p);
        long from = from(q.getTimeStart()), to = to(q.getTimeEnd());
        Metric traffic = traffic(p.get("traffic_type"));
        Metric returns = returns(p);
        double value = switch (q.getAction()) {
            case TOTAL_TRAFFIC -> traffic.of(r, from, to);
            case AVERAGE_USER_TRAFFIC_PER_DAY -> perUserDay(r, from, to, traffic);
            case AVERAGE_USER_TIME_PER_DAY -> perUserDay(r, from, to, TIME);
            case TOTAL_UNIQUE_USERS_AT_RADACCT -> ONLINE.of(r, from, to);
            case TOTAL_UNIQUE_USERS_RETURNED -> group(r, from, to, Acct::userKey, returns).values().stream()
                    .filter(v -> v > 0).count();
            case UNIQUE_MACS_AT_RADACCT -> CLIENTS.of(r, from, to);
            case TOTAL_USER_MAYBE_RETURN -> SESSIONS.of(r, from, to);
            case TOTAL_USER_RETURN -> returns.of(r, from, to);
            case AVERAGE_USER_RETURN_PER_DAY -> returns.of(r, from, to) / Math.max(1, slots(from, to, false).size());
            default -> throw new IllegalArgumentException("unknown action " + q.getAction());
        };
        reply(out, DoubleResponse.newBuilder().setValue(value).build());
    }

    @Override
    public void getRadiusKeyValueDiagram(ApDomainTimeActionDiagram q, StreamObserver<GraphResponse> out) {
        Map<String, String> p = params(q.getParamsList());
        List<Acct> r = select(q.getApDomain(), p);
        long from = from(q.getTimeStart()), to = to(q.getTimeEnd());
        Metric traffic = traffic(p.get("traffic_type"));
        Metric returns = returns(p);
        int count = Integer.parseInt(p.getOrDefault("COUNT", "10"));
        Map<String, Double> values = switch (q.getAction()) {
            case AVERAGE_ONLINE_USERS_BY_DAY_OF_WEEK -> average(r, from, to, ONLINE, false);
            case AVERAGE_ONLINE_USERS_BY_HOUR_OF_DAY -> average(r, from, to, ONLINE, true);
            case AVERAGE_CREATED_USERS_BY_DAY_OF_WEEK -> average(r, from, to, created, false);
            case AVERAGE_CREATED_USERS_BY_HOUR_OF_DAY -> average(r, from, to, created, true);
            case AVERAGE_UPDATED_USERS_BY_DAY_OF_WEEK -> average(r, from, to, UPDATED, false);
            case AVERAGE_UPDATED_USERS_BY_HOUR_OF_DAY -> average(r, from, to, UPDATED, true);
            case AVERAGE_SESSIONS_BY_DAY_OF_WEEK -> average(r, from, to, SESSIONS, false);
            case AVERAGE_SESSIONS_BY_HOUR_OF_DAY -> average(r, from, to, SESSIONS, true);
            case AVERAGE_TRAFFIC_PER_DAY_BY_DAY_OF_WEEK -> average(r, from, to, traffic, false);
            case AVERAGE_TRAFFIC_PER_HOUR_BY_HOUR_OF_DAY -> average(r, from, to, traffic, true);
            case AVERAGE_USER_TRAFFIC_PER_DAY_BY_DAY_OF_WEEK -> average(r, from, to, perUser(traffic), false);
            case AVERAGE_USER_TRAFFIC_PER_HOUR_BY_HOUR_OF_DAY -> average(r, from, to, perUser(traffic), true);
            case AVERAGE_USER_TIME_PER_DAY_BY_DAY_OF_WEEK -> average(r, from, to, perUser(TIME), false);
            case AVERAGE_USER_TIME_PER_HOUR_BY_HOUR_OF_DAY -> average(r, from, to, perUser(TIME), true);
            case AVERAGE_USER_RETURN_BY_DAY_OF_WEEK -> average(r, from, to, returns, false);
            case AVERAGE_USER_RETURN_BY_HOUR_OF_DAY -> average(r, from, to, returns, true);
            case TOP_TOTAL_SESSIONS_BY_APDOMAIN -> group(r, from, to, Acct::apDomain, SESSIONS);
            case TOP_TOTAL_SESSION_TRAFFIC_BY_APDOMAIN -> group(r, from, to, Acct::apDomain, traffic);
            case TOP_TOTAL_USER_RETURN_BY_APDOMAIN -> group(r, from, to, Acct::apDomain, returns);
            case USER_RETURN_COUNT_STAT -> {
                // How many users came back once, twice, ...
                Map<String, Double> users = new TreeMap<>();
                group(r, from, to, Acct::userKey, returns).values().stream().filter(v -> v > 0)
                        .forEach(v -> users.merge(String.valueOf(v.longValue()), 1.0, Double::sum));
                yield users;
            }
            case TOTAL_UPDATED_USER_BY_AUTH_TYPE -> group(r, from, to, Acct::auth, UPDATED);
            case TOTAL_UPDATED_USERS_BY_DEV_TYPE -> largest(group(r, from, to, Acct::devType, UPDATED), count);
            case TOTAL_UPDATED_USERS_BY_OS -> largest(group(r, from, to, Acct::os, UPDATED), count);
            case TOTAL_UPDATED_USERS_BY_BROWSER -> largest(group(r, from, to, Acct::browser, UPDATED), count);
            case TOTAL_UPDATED_USERS_BY_VENDOR -> largest(group(r, from, to, Acct::vendor, UPDATED), count);
            case TOTAL_UPDATED_USERS_BY_LANGUAGE -> largest(group(r, from, to, Acct::language, UPDATED), count);
            default -> throw new IllegalArgumentException("unknown action " + q.getAction());
        };
        // The pies take the detail as the number of users their slices are shares of.
        GraphResponse.Builder b = GraphResponse.newBuilder().setDetail(String.valueOf((long) UPDATED.of(r, from, to)));
        values.forEach((name, value) -> b.addItem(item(name, value)));
        reply(out, b.build());
    }

    @Override
    public void retrieveTimeStatistic(FunctionParam q, StreamObserver<StatisticResponse> out) {
        Map<String, String> p = params(q.getParamsList());
        List<Acct> r = select("", p);
        long from = time(p.get("from")), to = time(p.get("to"));
        long step = Math.max(1, Long.parseLong(p.getOrDefault("step", "3600")));
        String caption = "radius.stats.type." + q.getFunction().name();
        StatisticResponse.Builder b = StatisticResponse.newBuilder().setTitle(caption);
        if (q.getFunction() == FunctionParam.Function.COMMON_RADIUS_STATISTIC) {
            b.addArray(common(r, from, to));
        } else {
            Map<String, Metric> series = switch (q.getFunction()) {
                case TRAFFIC_RADIUS_STAT, TRAFFIC_RADIUS_STAT_DASHBOARD_STRICT ->
                        Map.of("acctinputoctets", traffic("in"), "acctoutputoctets", traffic("out"));
                case USER_RADIUS_PRESENT, TOTAL_ONLINE_USERS_TIME_STAT -> Map.of(caption, ONLINE);
                case USER_RADIUS_STAT, TOTAL_UPDATED_USERS_TIME_STAT -> Map.of(caption, UPDATED);
                case CLIENT_RADIUS_PRESENT -> Map.of(caption, CLIENTS);
                case SESSTIME_RADIUS_STAT -> Map.of(caption, TIME);
                case TOTAL_CREATED_USERS_TIME_STAT -> Map.of(caption, created);
                case TOTAL_TRAFFIC_TIME_STAT -> Map.of(caption, traffic(p.get("traffic_type")));
                case TOTAL_SESSION_TIME_STAT -> Map.of(caption, SESSIONS);
                case TOTAL_USER_RETURN_TIME_STAT -> Map.of(caption, returns(p));
                // One series per auth type code: the sessions authorized with it.
                case TOTAL_AUTH_TYPE_TIME_STAT -> r.stream().map(Acct::auth).distinct().collect(Collectors.toMap(
                        auth -> auth, auth -> (rr, f, t) -> SESSIONS.of(rr.stream().filter(a -> a.auth().equals(auth)).toList(), f, t)));
                default -> throw new IllegalArgumentException("unknown function " + q.getFunction());
            };
            for (long t = from; t < to; t += step) {
                long start = t, end = Math.min(t + step, to);
                StatisticItemArray.Builder array = StatisticItemArray.newBuilder().setTime(start);
                series.forEach((name, metric) -> array.addItem(item(name, metric.of(r, start, end))));
                b.addArray(array);
            }
        }
        reply(out, b.build());
    }

    @Override
    public void retrieveAPDomainTimeStatistics(DomainTreeWithSsid q, StreamObserver<ApDomainStatisticResponse> out) {
        List<Acct> r = records.stream()
                .filter(a -> overlaps(a, q.getTimeStart(), until(q.getTimeEnd())) && ofSsid(a, q.getSsid())).toList();
        reply(out, ApDomainStatisticResponse.newBuilder().addStatistic(apDomain(r, q.getDomains(), q.getIsNested())).build());
    }

    @Override
    public void retrieveApTimeStatistics(DomainTimeSsid q, StreamObserver<ApStatisticsResponse> out) {
        ApStatisticsResponse.Builder b = ApStatisticsResponse.newBuilder();
        records.stream()
                .filter(a -> within(a.apDomain(), q.getDomain()) && ofSsid(a, q.getSsid())
                        && overlaps(a, q.getTimeStart(), until(q.getTimeEnd())))
                .collect(Collectors.groupingBy(a -> a.apMac() + " " + a.nasIp(), TreeMap::new, Collectors.toList()))
                .values().forEach(g -> b.addStats(ApStatsEntry.newBuilder()
                        .setAp(g.get(0).apMac())
                        .setNas(g.get(0).nasIp())
                        .setStats(AcctStats.newBuilder()
                                .setInputOctets(big(sum(g, Acct::bytesIn)))
                                .setOutputOctets(big(sum(g, Acct::bytesOut)))
                                .setLostPackets(sum(g, Acct::lost))
                                .setConnections(g.size())
                                .setUniqueMac((int) distinct(g.stream(), Acct::userMac))
                                .setUniqueAccounts((int) distinct(g.stream(), Acct::userKey)))));
        reply(out, b.build());
    }

    /** Today's figures of the hotspot (guest) sessions. */
    @Override
    public void retrieveGuestStatistics(Ssid q, StreamObserver<GuestStatisticResponse> out) {
        List<Acct> r = records.stream().filter(a -> a.ssidType().equals("hotspot") && ofSsid(a, q.getSsid())).toList();
        reply(out, GuestStatisticResponse.newBuilder()
                .setOnline(r.stream().filter(a -> a.stop() == 0).count())
                .setUpstreamTraffic(big((long) traffic("out").of(r, today(), now() + 1)))
                .setDownstreamTraffic(big((long) traffic("in").of(r, today(), now() + 1)))
                .build());
    }

    @Override
    public void retrieveRadiusSSIDGroupStatistics(DomainTime q, StreamObserver<SsidStatisticResponse> out) {
        List<Acct> r = records.stream()
                .filter(a -> within(a.ssidDomain(), q.getDomain()) && overlaps(a, q.getTimeStart(), until(q.getTimeEnd())))
                .toList();
        Map<String, List<Acct>> groups = r.stream()
                .collect(Collectors.groupingBy(a -> a.ssid() + "@" + a.ssidDomain(), TreeMap::new, Collectors.toList()));
        SsidStatisticResponse.Builder b = SsidStatisticResponse.newBuilder().setTotalCount(groups.size());
        groups.values().stream().skip(q.getOffset()).limit(q.getCount() > 0 ? q.getCount() : Long.MAX_VALUE)
                .forEach(g -> b.addItem(ssidItem(g, false)));
        reply(out, b.addItem(ssidItem(r, true)).build());
    }

    @Override
    public void retrieveRadiusUserAccountsTimeStatistics(UserDomainTimePage q, StreamObserver<AccountStatisticsResponse> out) {
        Pattern name = like(q.getUsername());
        List<List<Acct>> users = new ArrayList<>(records.stream()
                .filter(a -> name.matcher(a.user()).matches() && within(a.userDomain(), q.getDomain())
                        && overlaps(a, q.getTimeStart(), until(q.getTimeEnd())))
                .collect(Collectors.groupingBy(Acct::userKey, LinkedHashMap::new, Collectors.toList()))
                .values());
        Comparator<List<Acct>> order = switch (q.getOrderBy()) {
            case "domain" -> Comparator.comparing(g -> g.get(0).userDomain());
            case "acctstarttime", "min(acctstarttime)" -> Comparator.comparingLong(g -> g.stream().mapToLong(Acct::start).min().orElse(0));
            case "acctstoptime" -> Comparator.comparingLong(g -> g.stream().mapToLong(a -> a.end(now())).max().orElse(0));
            default -> Comparator.comparing(g -> g.get(0).user());
        };
        users.sort("DESC".equalsIgnoreCase(q.getOrderType()) ? order.reversed() : order);
        AccountStatisticsResponse.Builder b = AccountStatisticsResponse.newBuilder().setTotalCount(users.size());
        // Pages count from 1; a count of 0 asks for the total only.
        users.stream().skip((long) Math.max(0, q.getPage() - 1) * q.getCount()).limit(q.getCount())
                .forEach(g -> b.addAccount(account(g.get(0).user(), g.get(0).userDomain(), g)));
        reply(out, b.build());
    }

    @Override
    public void retrieveTodayUsersCount(SsidDomain q, StreamObserver<BigIntegerResponse> out) {
        long users = (long) ONLINE.of(ofDomains(q), today(), now() + 1);
        reply(out, BigIntegerResponse.newBuilder().setBigint(big(users)).build());
    }

    /** Today's downstream traffic. */
    @Override
    public void retrieveTodayTraffic(SsidDomain q, StreamObserver<BigIntegerResponse> out) {
        long bytes = (long) traffic("in").of(ofDomains(q), today(), now() + 1);
        reply(out, BigIntegerResponse.newBuilder().setBigint(big(bytes)).build());
    }

    @Override
    public void retrieveRadiusUserAccountTimeStatistics(UserDomain q, StreamObserver<AccountStatisticResponse> out) {
        List<Acct> g = records.stream()
                .filter(a -> a.user().equals(q.getUsername()) && a.userDomain().equals(q.getDomain())
                        && overlaps(a, q.getTimeStart(), until(q.getTimeEnd())))
                .toList();
        reply(out, AccountStatisticResponse.newBuilder().setStat(account(q.getUsername(), q.getDomain(), g)).build());
    }

    /** Users of the category by octets, largest first. */
    @Override
    public void getTopActiveUsers(DomainWithCategory q, StreamObserver<TopActiveUsersResponse> out) {
        List<List<Acct>> users = new ArrayList<>(records.stream()
                .filter(a -> within(a.apDomain(), q.getDomain()) && is(a.category(), q.getUserCategory())
                        && overlaps(a, q.getTimeStart(), until(q.getTimeEnd())))
                .collect(Collectors.groupingBy(Acct::userKey, LinkedHashMap::new, Collectors.toList()))
                .values());
        int column = Math.max(0, ACTIVE_USER_COLUMNS.indexOf(q.getOrderBy()));
        users.sort(Comparator.comparingDouble((List<Acct> g) -> octets(g)[column]).reversed());
        TopActiveUsersResponse.Builder b = TopActiveUsersResponse.newBuilder().setTotalCount(users.size());
        users.stream().skip(q.getOffset()).limit(q.getCount() > 0 ? q.getCount() : Long.MAX_VALUE).forEach(g -> {
            double[] o = octets(g);
            b.addArray(ActiveUser.newBuilder()
                    .setUsername(g.get(0).user())
                    .setDomain(g.get(0).userDomain())
                    .setOctetsTotal(big((long) o[0]))
                    .setOctetsIn(big((long) o[1]))
                    .setOctetsOut(big((long) o[2]))
                    .setOctetsTotalAvg(o[3])
                    .setOctetsInAvg(o[4])
                    .setOctetsOutAvg(o[5]));
        });
        reply(out, b.build());
    }

    @Override
    public void retrieveUserSessions(UserSessionRequest q, StreamObserver<UserSessionResponse> out) {
        Pattern name = like(q.getUsername());
        Comparator<Acct> order = Comparator.comparingLong(Acct::start);
        List<Acct> r = records.stream()
                .filter(a -> name.matcher(a.user()).matches() && is(a.userMac(), q.getMac())
                        && within(a.apDomain(), q.getApDomain()) && a.ssidType().equalsIgnoreCase(q.getSsidType().name())
                        && overlaps(a, q.getStartTime().getSeconds(), until(q.getEndTime().getSeconds())))
                .sorted(q.getOrderType() == OrderType.DESC ? order.reversed() : order)
                .toList();
        UserSessionResponse.Builder b = UserSessionResponse.newBuilder().setTotal(r.size());
        if (!q.getQueryTotal()) {
            r.stream().skip(q.getOffset()).limit(q.getCount() > 0 ? q.getCount() : Long.MAX_VALUE).forEach(a -> {
                UserSessionItem.Builder item = UserSessionItem.newBuilder()
                        .setUsername(a.user())
                        .setUserMac(a.userMac())
                        .setUserIp(a.userIp())
                        .setApDomain(a.apDomain())
                        .setSsid(a.ssid())
                        .setNasMac(a.apMac())
                        .setNasIp(a.nasIp())
                        .setStartTime(Timestamp.newBuilder().setSeconds(a.start()))
                        .setSessionTime(Duration.newBuilder().setSeconds(a.end(now()) - a.start()))
                        .setInputOctets(big(a.bytesIn()))
                        .setOutputOctets(big(a.bytesOut()));
                if (a.stop() != 0) {
                    item.setEndTime(Timestamp.newBuilder().setSeconds(a.stop()));
                }
                b.addItems(item);
            });
        }
        reply(out, b.build());
    }

    /** Totals per SSID type; the type is given by its SSIDType number. */
    @Override
    public void retrieveDomainSsidTypeStatistic(DomainSsidTypeStatRequest q, StreamObserver<DomainSsidTypeStatResponse> out) {
        DomainSsidTypeStatResponse.Builder b = DomainSsidTypeStatResponse.newBuilder();
        records.stream()
                .filter(a -> within(a.apDomain(), q.getApDomain())
                        && overlaps(a, q.getStartTime().getSeconds(), until(q.getEndTime().getSeconds())))
                .collect(Collectors.groupingBy(Acct::ssidType, TreeMap::new, Collectors.toList()))
                .forEach((type, g) -> b.addItems(DomainSsidTypeStatItem.newBuilder()
                        .setSsidtype(SSIDType.valueOf(type.toUpperCase()).getNumber())
                        .setInputOctets(big(sum(g, Acct::bytesIn)))
                        .setOutputOctets(big(sum(g, Acct::bytesOut)))
                        .setUnicMac(distinct(g.stream(), Acct::userMac))
                        .setUnicLogin(distinct(g.stream(), Acct::userKey))));
        reply(out, b.build());
    }

    /** The figures of the "common statistic" text, over the sessions started in the period. */
    private static StatisticItemArray common(List<Acct> r, long from, long to) {
        List<Acct> s = r.stream().filter(a -> started(a, from, to)).toList();
        Map<String, Double> v = new LinkedHashMap<>();
        v.put("connections", (double) s.size());
        v.put("finishedConnections", (double) s.stream().filter(a -> a.stop() != 0 && a.stop() <= to).count());
        v.put("users", (double) distinct(s.stream(), Acct::userKey));
        v.put("clients", (double) distinct(s.stream(), Acct::userMac));
        v.put("wrong", (double) s.stream().filter(a -> a.userMac().isEmpty() || a.apMac().isEmpty() || a.nasIp().isEmpty()).count());
        v.put("notdetected.callingstationid", (double) s.stream().filter(a -> a.userMac().isEmpty()).count());
        v.put("notdetected.calledstationid", (double) s.stream().filter(a -> a.apMac().isEmpty()).count());
        v.put("notdetected.nasipaddress", (double) s.stream().filter(a -> a.nasIp().isEmpty()).count());
        summary(v, "inputoctets", s.stream().mapToLong(Acct::bytesOut).summaryStatistics());
        summary(v, "outputoctets", s.stream().mapToLong(Acct::bytesIn).summaryStatistics());
        summary(v, "sessions", s.stream().mapToLong(a -> a.end(now()) - a.start()).summaryStatistics());
        StatisticItemArray.Builder b = StatisticItemArray.newBuilder().setTime(from);
        v.forEach((name, value) -> b.addItem(item("bonnie.statistic.common." + name, value)));
        return b.build();
    }

    private static void summary(Map<String, Double> v, String name, LongSummaryStatistics s) {
        v.put("totalValue." + name, (double) s.getSum());
        v.put("min." + name, (double) (s.getCount() == 0 ? 0 : s.getMin()));
        v.put("max." + name, (double) (s.getCount() == 0 ? 0 : s.getMax()));
        v.put("avg." + name, s.getAverage());
    }

    private static ApDomainStatistic apDomain(List<Acct> r, DomainTree node, boolean nested) {
        List<Acct> in = r.stream()
                .filter(a -> nested ? within(a.apDomain(), node.getDomain()) : a.apDomain().equals(node.getDomain()))
                .toList();
        ApDomainStatistic.Builder b = ApDomainStatistic.newBuilder()
                .setDomain(node.getDomain())
                .setApCount((int) distinct(in.stream(), Acct::apMac))
                .setConnections(in.size())
                .setUniqueAccount((int) distinct(in.stream(), Acct::userKey))
                .setUniqueMAC((int) distinct(in.stream(), Acct::userMac))
                .setLostPackets(sum(in, Acct::lost))
                .setInputOctets(big(sum(in, Acct::bytesIn)))
                .setOutputOctets(big(sum(in, Acct::bytesOut)));
        node.getLeafsList().forEach(leaf -> b.addLeaf(apDomain(r, leaf, nested)));
        return b.build();
    }

    private static SSIDStatisticsItem ssidItem(List<Acct> g, boolean summary) {
        SSIDStatisticsItem.Builder b = SSIDStatisticsItem.newBuilder()
                .setSummary(summary)
                .setBytesIn(sum(g, Acct::bytesIn))
                .setBytesOut(sum(g, Acct::bytesOut))
                .setConnectionsCount(g.size())
                .setUniqMacCount(distinct(g.stream(), Acct::userMac))
                .setUniqUsersCount(distinct(g.stream(), Acct::userKey))
                .setPcktsLost(sum(g, Acct::lost))
                .setActiveAPs((int) distinct(g.stream(), Acct::apMac));
        if (!summary) {
            b.setSsidName(g.get(0).ssid()).setSsidDomain(g.get(0).ssidDomain());
        }
        return b.build();
    }

    private static AccountStatistics account(String user, String domain, List<Acct> g) {
        return AccountStatistics.newBuilder()
                .setUsername(user)
                .setDomain(domain)
                .setInputOctets(big(sum(g, Acct::bytesIn)))
                .setOutputOctets(big(sum(g, Acct::bytesOut)))
                .setSessionTime(big(sum(g, a -> a.end(now()) - a.start())))
                .setOutputPacketLost(big(sum(g, Acct::lost)))
                .addAllMac(g.stream().map(Acct::userMac).filter(m -> !m.isEmpty()).distinct().toList())
                .setSessionCount(g.size())
                .build();
    }

    /** Total, in and out octets of a user's sessions, then the same per day with sessions. */
    private double[] octets(List<Acct> g) {
        double in = sum(g, Acct::bytesOut), out = sum(g, Acct::bytesIn);
        double days = g.stream().map(a -> LocalDate.ofInstant(Instant.ofEpochSecond(a.start()), zone)).distinct().count();
        return new double[]{in + out, in, out, (in + out) / days, in / days, out / days};
    }

    /** Records that pass the filter parameters of a request, under the names the program sends. */
    private List<Acct> select(String apDomain, Map<String, String> p) {
        String roles = p.get("role_domains");
        return records.stream()
                .filter(a -> within(a.apDomain(), apDomain) && within(a.apDomain(), p.get("filter_ap_domain"))
                        && is(a.ssidType(), p.get("client_type")) && is(a.nasIp(), p.get("filter_nas_ip"))
                        && (is(a.user(), p.get("filter_user")) || is(a.userKey(), p.get("filter_user")))
                        && ofSsid(a, p.get("filter_ssid"))
                        && (inAny(a.apDomain(), roles) || inAny(a.userDomain(), roles)))
                .toList();
    }

    private List<Acct> ofDomains(SsidDomain q) {
        return records.stream().filter(a -> inAny(a.apDomain(), q.getDomain()) && ofSsid(a, q.getSsid())).toList();
    }

    /** Mean of the metric per day of week (ISO numbers, Monday is 1) or per hour of day. */
    private Map<String, Double> average(List<Acct> r, long from, long to, Metric m, boolean hours) {
        Map<String, Double> sum = new TreeMap<>();
        Map<String, Integer> n = new HashMap<>();
        for (long[] s : slots(from, to, hours)) {
            sum.merge(String.valueOf(s[2]), m.of(r, s[0], s[1]), Double::sum);
            n.merge(String.valueOf(s[2]), 1, Integer::sum);
        }
        sum.replaceAll((key, value) -> value / n.get(key));
        return sum;
    }

    /** Metric per user and day: the total over the sum of each day's users. */
    private double perUserDay(List<Acct> r, long from, long to, Metric m) {
        double userDays = slots(from, to, false).stream().mapToDouble(s -> ONLINE.of(r, s[0], s[1])).sum();
        return userDays == 0 ? 0 : m.of(r, from, to) / userDays;
    }

    /** Days or hours of the local zone covering [from, to), cut to it: {start, end, day of week or hour}. */
    private List<long[]> slots(long from, long to, boolean hours) {
        List<long[]> result = new ArrayList<>();
        ZonedDateTime z = Instant.ofEpochSecond(from).atZone(zone).truncatedTo(hours ? ChronoUnit.HOURS : ChronoUnit.DAYS);
        while (z.toEpochSecond() < to) {
            ZonedDateTime next = hours ? z.plusHours(1) : z.plusDays(1);
            result.add(new long[]{Math.max(from, z.toEpochSecond()), Math.min(to, next.toEpochSecond()),
                    hours ? z.getHour() : z.getDayOfWeek().getValue()});
            z = next;
        }
        return result;
    }

    private static Map<String, Double> group(List<Acct> r, long from, long to, Function<Acct, String> key, Metric m) {
        Map<String, Double> result = new TreeMap<>();
        r.stream().filter(a -> overlaps(a, from, to)).collect(Collectors.groupingBy(key))
                .forEach((k, g) -> result.put(k, m.of(g, from, to)));
        return result;
    }

    /** The count largest entries, the rest summed as other_count. */
    private static Map<String, Double> largest(Map<String, Double> values, int count) {
        Map<String, Double> result = new TreeMap<>();
        values.entrySet().stream().sorted(Map.Entry.<String, Double>comparingByValue().reversed())
                .forEachOrdered(e -> result.merge(result.size() < count ? e.getKey() : "other_count", e.getValue(), Double::sum));
        return result;
    }

    private static Metric traffic(String trafficType) {
        return (r, f, t) -> r.stream().mapToDouble(a -> bytes(a, trafficType) * share(a, f, t)).sum();
    }

    private static Metric perUser(Metric m) {
        return (r, f, t) -> {
            double users = ONLINE.of(r, f, t);
            return users == 0 ? 0 : m.of(r, f, t) / users;
        };
    }

    /**
     * Returns: sessions of a user who had an earlier session that ended at most return_period_s
     * seconds before (any earlier session without that parameter).
     */
    private Metric returns(Map<String, String> p) {
        String value = p.get("return_period_s");
        long period = value == null || value.isEmpty() ? Long.MAX_VALUE : Long.parseLong(value);
        return (r, f, t) -> r.stream().filter(a -> started(a, f, t) && records.stream().anyMatch(b -> b != a
                && b.userKey().equals(a.userKey()) && b.start() < a.start() && a.start() - b.end(now()) <= period)).count();
    }

    private static long bytes(Acct a, String trafficType) {
        return "in".equals(trafficType) ? a.bytesOut() : "out".equals(trafficType) ? a.bytesIn() : a.bytesIn() + a.bytesOut();
    }

    private static boolean started(Acct a, long from, long to) {
        return a.start() >= from && a.start() < to;
    }

    private static boolean overlaps(Acct a, long from, long to) {
        return a.start() < to && (a.end(now()) > from || a.start() >= from);
    }

    private static long overlap(Acct a, long from, long to) {
        return Math.max(0, Math.min(a.end(now()), to) - Math.max(a.start(), from));
    }

    /** Part of a session that falls into the period, by time. */
    private static double share(Acct a, long from, long to) {
        long length = a.end(now()) - a.start();
        return length > 0 ? (double) overlap(a, from, to) / length : started(a, from, to) ? 1 : 0;
    }

    private static long distinct(Stream<Acct> records, Function<Acct, String> key) {
        return records.map(key).filter(k -> !k.isEmpty()).distinct().count();
    }

    private static long sum(List<Acct> records, ToLongFunction<Acct> value) {
        return records.stream().mapToLong(value).sum();
    }

    /** True when the filter is empty or equals the value. */
    private static boolean is(String value, String filter) {
        return filter == null || filter.isEmpty() || filter.equalsIgnoreCase(value);
    }

    /** True when the filter is empty or is the domain or a parent of it (child.parent). */
    private static boolean within(String domain, String filter) {
        if (filter == null || filter.isEmpty()) {
            return true;
        }
        String parent = filter.startsWith(".") ? filter.substring(1) : filter;
        return domain.equals(parent) || domain.endsWith("." + parent);
    }

    /** True when the list of domains is empty or holds the domain or a parent of it. */
    private static boolean inAny(String domain, String domains) {
        return domains == null || domains.isBlank()
                || Arrays.stream(domains.split("[,;\\s]+")).anyMatch(d -> !d.isEmpty() && within(domain, d));
    }

    /** The filter is an SSID name or name@domain. */
    private static boolean ofSsid(Acct a, String ssid) {
        return is(a.ssid(), ssid) || is(a.ssid() + "@" + a.ssidDomain(), ssid);
    }

    private static boolean ofSsid(Acct a, NameDomain ssid) {
        return is(a.ssid(), ssid.getName()) && (ssid.getName().isEmpty() || is(a.ssidDomain(), ssid.getDomain()));
    }

    /** A pattern for an SQL LIKE filter (% and _); an empty filter matches everything. */
    private static Pattern like(String filter) {
        StringBuilder regex = new StringBuilder(filter.isEmpty() ? ".*" : "");
        for (char c : filter.toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE);
    }

    private static Map<String, String> params(List<Parameter> list) {
        Map<String, String> result = new HashMap<>();
        list.forEach(p -> result.put(p.getName(), p.getValue()));
        return result;
    }

    /** A time parameter: epoch seconds, or yyyy-MM-dd HH:mm:ss in the local zone. */
    private long time(String value) {
        return value.matches("\\d+") ? Long.parseLong(value)
                : LocalDateTime.parse(value.replace(' ', 'T')).atZone(zone).toEpochSecond();
    }

    /** An open start of a diagram period begins with the first record. */
    private long from(long from) {
        return from > 0 ? from : records.stream().mapToLong(Acct::start).min().orElse(0);
    }

    private static long to(long to) {
        return to > 0 ? to : now() + 1;
    }

    private static long until(long to) {
        return to > 0 ? to : Long.MAX_VALUE;
    }

    private long today() {
        return LocalDate.now(zone).atStartOfDay(zone).toEpochSecond();
    }

    private static long now() {
        return Instant.now().getEpochSecond();
    }

    private static BInteger big(long value) {
        return BInteger.newBuilder().setValue(ByteString.copyFrom(BigInteger.valueOf(value).toByteArray())).build();
    }

    private static ItemGraphSingle item(String name, double value) {
        return ItemGraphSingle.newBuilder().setName(name).setValue(value).build();
    }

    private static <T> void reply(StreamObserver<T> out, T value) {
        out.onNext(value);
        out.onCompleted();
    }
}
