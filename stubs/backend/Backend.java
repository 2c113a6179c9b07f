// Stand-in for the EcomLanka booking server (the PHP backend that can't be had).
// Plain JDK 17: com.sun.net.httpserver, state in memory, seeded from drivers.csv, rates.csv and
// cities.txt in stubs/backend/ (working directory: the project root). Spec: BACKEND.md.
// Never call System.currentTimeMillis/nanoTime or new Date() here (Robolectric fakes them); use java.time.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {
    static final String DIR = "stubs/backend/";
    static final String SHARED_OUTBOX = "ecomlanka.backend.outbox";

    /** Every "SMS" sent by the code tag, e.g. "SMS to 0771234567 from 555000111: Your activation code 1234".
     *  Shared through the system properties, so all class loaders of one JVM (Robolectric) see one list. */
    @SuppressWarnings("unchecked")
    public static final List<String> outbox = (List<String>) System.getProperties()
            .computeIfAbsent(SHARED_OUTBOX, k -> Collections.synchronizedList(new ArrayList<String>()));

    /** Every request answered, as its scheme and tag, e.g. "https booking_hire"; shared like the outbox. */
    @SuppressWarnings("unchecked")
    public static final List<String> requests = (List<String>) System.getProperties()
            .computeIfAbsent("ecomlanka.backend.requests", k -> Collections.synchronizedList(new ArrayList<String>()));

    static final DateTimeFormatter SHOW = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final Object LOCK = new Object();
    static final SecureRandom RANDOM = new SecureRandom();
    static boolean started;

    // ---- seed data and state (guarded by LOCK) ----
    static class Driver { String mobile, code, name, vno, vcolor; int vcat; Double lat, lng; double bear; Hire current; }
    static class Rate { int vcat, intKm; String name; double intRs, kmRs, waitRs, nightRate, minPay; }
    static class Customer { String mobile, name, email, referral, regId, deviceId; }
    static class Place { int id; String mobile, address; double lat, lng; boolean hidden; }
    static class Booking {
        int id, vcat, locId; String mobile, tittle, cname, xname, pickup, drop, state = "Waiting";
        double lat, lng; LocalDateTime pickTime, madeAt; Hire hire;
    }
    static class Hire {
        int id, points; Booking booking; Driver driver; String state = "Hired", rating = "", comment = "", reason = "";
        LocalDateTime startTime, dropTime; double amount;
    }

    static final List<Driver> drivers = new ArrayList<>();
    static final Map<Integer, Rate> rates = new LinkedHashMap<>();
    static final List<String> cities = new ArrayList<>();
    static final Map<String, String> pendingCodes = new HashMap<>();
    static final Map<String, Customer> customers = new HashMap<>();
    static final Map<String, Integer> points = new HashMap<>();
    static final List<Place> places = new ArrayList<>();
    static final Map<Integer, Booking> bookings = new LinkedHashMap<>();
    static final Map<Integer, Hire> hires = new LinkedHashMap<>();
    static int nextBooking = 100, nextHire = 500, nextPlace = 1;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("EcomLanka backend stand-in listening on 127.0.0.1:80 and 127.0.0.1:443");
        Thread.currentThread().join();
    }

    /** Starts both servers (idempotent). Server threads are daemons, so a test JVM can exit. */
    public static synchronized void start() {
        if (started) return;
        try {
            loadData();
            final HttpHandler handler = new Handler();
            final HttpServer http;
            try {
                http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 50);
            } catch (BindException e) {
                // Another class loader of this JVM (e.g. a Robolectric sandbox) already serves: reuse it.
                if (Boolean.getBoolean("ecomlanka.backend.running")) { started = true; return; }
                throw e;
            }
            HttpsServer https;
            try {
                https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 50);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            } catch (Exception e) {
                http.stop(0);
                throw e;
            }
            final HttpServer[] servers = { http, https };
            for (HttpServer s : servers) {
                s.createContext("/", handler);
                s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; }));
            }
            // Start from a daemon thread: the servers' dispatcher threads inherit its daemon status.
            Thread starter = new Thread(() -> { for (HttpServer s : servers) s.start(); }, "backend-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            System.setProperty("ecomlanka.backend.running", "true");
            started = true;
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in could not start: " + e, e);
        }
    }

    static SSLContext sslContext() throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(DIR + "server.p12")) { ks.load(in, pass); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    static List<String[]> csv(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(DIR + file), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split(",");
            for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
            rows.add(f);
        }
        return rows;
    }

    static void loadData() throws IOException {
        synchronized (LOCK) {
            drivers.clear(); rates.clear(); cities.clear();
            for (String[] f : csv("drivers.csv")) {
                Driver d = new Driver();
                d.mobile = f[0]; d.code = f[1]; d.name = f[2]; d.vcat = Integer.parseInt(f[3]); d.vno = f[4]; d.vcolor = f[5];
                drivers.add(d);
            }
            for (String[] f : csv("rates.csv")) {
                Rate r = new Rate();
                r.vcat = Integer.parseInt(f[0]); r.name = f[1]; r.intKm = Integer.parseInt(f[2]);
                r.intRs = Double.parseDouble(f[3]); r.kmRs = Double.parseDouble(f[4]); r.waitRs = Double.parseDouble(f[5]);
                r.nightRate = Double.parseDouble(f[6]); r.minPay = Double.parseDouble(f[7]);
                rates.put(r.vcat, r);
            }
            for (String[] f : csv("cities.txt")) cities.add(f[0]);
        }
    }

    // ---- HTTP plumbing ----
    static class Handler implements HttpHandler {
        public void handle(HttpExchange ex) throws IOException {
            try {
                byte[] body = ex.getRequestBody().readAllBytes();
                Map<String, String> p = new HashMap<>();
                parseForm(ex.getRequestURI().getRawQuery(), p);
                parseForm(new String(body, StandardCharsets.UTF_8), p);
                String path = ex.getRequestURI().getPath();
                requests.add((ex instanceof HttpsExchange ? "https " : "http ") + s(p, "tag"));
                Object answer;
                int status = 200;
                synchronized (LOCK) {
                    switch (path) {
                        case "/api/androidnew/index_alpa.php":
                        case "/api/androidnew/index_beeta.php": answer = dispatch(p); break;
                        case "/api/androidnew/taxi.php":
                        case "/api/android/taxi.php": answer = taxis(p); break;
                        case "/budget/hire/location.php": answer = cityList(); break;
                        case "/api/androidnew/my_old_bookings.php": answer = history(p, false); break;
                        case "/api/androidnew/my_upcoming_bookings.php": answer = history(p, true); break;
                        case "/api/android/myaddress.php": answer = myAddress(p); break;
                        default: status = 404; answer = fail("Not found: " + path);
                    }
                }
                send(ex, status, json(answer));
            } catch (Exception e) {
                e.printStackTrace();
                send(ex, 500, json(fail("Server error: " + e)));
            } finally {
                ex.close();
            }
        }
    }

    static void send(HttpExchange ex, int status, String text) throws IOException {
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    // ---- tiny JSON writer: Map -> object, List -> array, Number/Boolean -> raw, else string ----
    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    static void write(StringBuilder sb, Object o) {
        if (o instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object v : (List<?>) o) { if (!first) sb.append(','); first = false; write(sb, v); }
            sb.append(']');
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else {
            sb.append('"').append(esc(o == null ? "" : o.toString())).append('"');
        }
    }

    static String esc(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) sb.append(String.format("\\u%04x", (int) c)); else sb.append(c);
            }
        }
        return sb.toString();
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok(Object... kv) { Map<String, Object> m = obj("success", 1); m.putAll(obj(kv)); return m; }
    static Map<String, Object> fail(String msg) { return obj("success", 0, "error_msg", msg); }

    // ---- helpers ----
    static String s(Map<String, String> p, String k) { String v = p.get(k); return v == null ? "" : v.trim(); }

    static Integer i(Map<String, String> p, String k) {
        try { return Integer.valueOf(s(p, k)); } catch (NumberFormatException e) { return null; }
    }

    static Double d(Map<String, String> p, String k) {
        try { return Double.valueOf(s(p, k)); } catch (NumberFormatException e) { return null; }
    }

    static String fmt(double v) { return String.format(Locale.US, "%.2f", v); }

    static String num(double v) { return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v); }

    static String show(LocalDateTime t) { return t == null ? "" : t.format(SHOW); }

    static long minutesSince(LocalDateTime t) { return Math.max(0, Duration.between(t, LocalDateTime.now()).toMinutes()); }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double bearing(double lat1, double lng1, double lat2, double lng2) {
        double f1 = Math.toRadians(lat1), f2 = Math.toRadians(lat2), dl = Math.toRadians(lng2 - lng1);
        double y = Math.sin(dl) * Math.cos(f2), x = Math.cos(f1) * Math.sin(f2) - Math.sin(f1) * Math.cos(f2) * Math.cos(dl);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    static LocalDateTime pickupTime(String date, String time) {
        try {
            LocalDate d = LocalDate.parse(date, DateTimeFormatter.ofPattern("uuuu-M-d"));
            String[] hm = time.split(":");
            return d.atTime(LocalTime.of(Integer.parseInt(hm[0].trim()), Integer.parseInt(hm[1].trim())));
        } catch (Exception e) {
            return null;
        }
    }

    static Driver driverByMobile(String mobile) {
        for (Driver d : drivers) if (d.mobile.equals(mobile)) return d;
        return null;
    }

    /** Free drivers of category vcat with a known position within radiusKm of (lat, lng), nearest first. */
    static List<Driver> near(int vcat, double lat, double lng, double radiusKm) {
        List<Driver> out = new ArrayList<>();
        for (Driver d : drivers)
            if (d.vcat == vcat && d.lat != null && d.current == null && km(lat, lng, d.lat, d.lng) <= radiusKm) out.add(d);
        out.sort((a, b) -> Double.compare(km(lat, lng, a.lat, a.lng), km(lat, lng, b.lat, b.lng)));
        return out;
    }

    static int addPoints(String mobile, int n) {
        int total = points.getOrDefault(mobile, 0) + n;
        points.put(mobile, total);
        return total;
    }

    // ---- index_alpa.php / index_beeta.php ----
    static Object dispatch(Map<String, String> p) {
        switch (s(p, "tag")) {
            case "code": return code(p);
            case "activation": return activation(p);
            case "update": return update(p);
            case "meter_estimate": return estimate(p);
            case "booking_hire": return booking(p, false, false);
            case "booking_hire_retry": return booking(p, false, true);
            case "booking": return booking(p, true, false);
            case "checknewv2": return checkNew(p);
            case "cancel": return cancel(p);
            case "bookStatus": return bookStatus(p);
            case "new_hire_details": return newHireDetails(p);
            case "cancelHire": return cancelHire(p);
            case "old_hire_details": return oldHireDetails(p);
            case "ratting": return rating(p);
            case "booking_details_new": return bookingDetails(p);
            case "hideAddress": return hideAddress(p);
            case "location": return driverLocation(p);
            case "acceptHire": return acceptHire(p);
            case "endHire": return endHire(p);
            default: return fail("Unknown request");
        }
    }

    static Object code(Map<String, String> p) {
        String mobile = s(p, "mobile");
        if (mobile.isEmpty()) return fail("Mobile number is required");
        String code = String.valueOf(1000 + RANDOM.nextInt(9000));
        pendingCodes.put(mobile, code);
        String sms = "SMS to " + mobile + " from 555000111: Your activation code " + code;
        System.out.println(sms);
        outbox.add(sms);
        return ok();
    }

    static Object activation(Map<String, String> p) {
        String mobile = s(p, "mobile"), code = s(p, "code");
        String pending = pendingCodes.get(mobile);
        if (mobile.isEmpty() || pending == null || !pending.equals(code)) return fail("Invalid activation code");
        pendingCodes.remove(mobile);
        Customer c = customers.get(mobile);
        if (c == null) { c = new Customer(); c.mobile = mobile; customers.put(mobile, c); }
        c.name = s(p, "name"); c.email = s(p, "email"); c.referral = s(p, "referral"); c.regId = s(p, "regId");
        return ok();
    }

    static Object update(Map<String, String> p) {
        Customer c = customers.get(s(p, "mobile"));
        if (c == null) return fail("Unknown customer");
        c.name = s(p, "name"); c.email = s(p, "email");
        return ok();
    }

    static Object estimate(Map<String, String> p) {
        Integer vcat = i(p, "vcat");
        Rate r = vcat == null ? null : rates.get(vcat);
        if (r == null) return fail("Unknown vehicle category");
        Double lat = d(p, "lat"), lng = d(p, "lng"), dlat = d(p, "dlat"), dlng = d(p, "dlng");
        if (lat == null || lng == null || dlat == null || dlng == null) return fail("Pickup and drop locations are required");
        double dist = km(lat, lng, dlat, dlng);
        double fare = r.intRs + Math.max(0, dist - r.intKm) * r.kmRs;
        fare = Math.max(fare, r.minPay);
        return ok("int_km", String.valueOf(r.intKm), "int_rs", num(r.intRs), "km_rs", num(r.kmRs), "wait_rs", num(r.waitRs),
                "night_rate", num(r.nightRate), "min_pay", num(r.minPay), "estimate", "Rs. " + fmt(fare));
    }

    static Object booking(Map<String, String> p, boolean savedPlace, boolean retry) {
        String mobile = s(p, "mobile");
        if (mobile.isEmpty()) return fail("Mobile number is required");
        Integer vcat = i(p, "taxi");
        if (vcat == null || !rates.containsKey(vcat)) return fail("Unknown vehicle category");
        LocalDateTime when = pickupTime(s(p, "pdate"), s(p, "ptime"));
        if (when == null) return fail("Invalid pickup date or time");
        Double lat = d(p, "lat"), lng = d(p, "lng");
        String address;
        Place place = null;
        if (savedPlace) {
            Integer locId = i(p, "locid");
            for (Place pl : places) if (locId != null && pl.id == locId && pl.mobile.equals(mobile)) place = pl;
            if (place == null) return fail("Unknown saved place");
            address = place.address;
            lat = place.lat; lng = place.lng;
        } else {
            if (lat == null || lng == null) return fail("Pickup location is required");
            address = s(p, "pickup");
            for (Place pl : places)
                if (!pl.hidden && pl.mobile.equals(mobile) && pl.address.equals(address)) place = pl;
            if (place == null && !address.isEmpty()) {
                place = new Place();
                place.id = nextPlace++; place.mobile = mobile; place.address = address; place.lat = lat; place.lng = lng;
                places.add(place);
            }
        }
        if (retry) {
            Integer old = i(p, "bli");
            Booking ob = old == null ? null : bookings.get(old);
            if (ob != null && ob.state.equals("Waiting")) ob.state = "Cancelled";
        }
        Booking b = new Booking();
        b.id = nextBooking++; b.mobile = mobile; b.vcat = vcat; b.tittle = s(p, "tittle"); b.cname = s(p, "cname");
        b.xname = s(p, "xname"); b.pickup = address; b.drop = s(p, "drop"); b.lat = lat; b.lng = lng;
        b.pickTime = when; b.madeAt = LocalDateTime.now(); b.locId = place == null ? 0 : place.id;
        bookings.put(b.id, b);
        return ok("booking_id", b.id);
    }

    static Booking booking(Map<String, String> p) {
        Integer id = i(p, "bookingId");
        return id == null ? null : bookings.get(id);
    }

    static Hire hire(Map<String, String> p, String key) {
        Integer id = i(p, key);
        return id == null ? null : hires.get(id);
    }

    static Object checkNew(Map<String, String> p) {
        Booking b = booking(p);
        if (b == null) return obj("success", 0, "hire_id", 0, "error_msg", "Unknown booking");
        if (b.state.equals("Hired")) return ok("hire_id", b.hire.id, "error_msg", "Driver found");
        if (!b.state.equals("Waiting")) return obj("success", 0, "hire_id", 0, "error_msg", "Booking " + b.state.toLowerCase());
        int n = near(b.vcat, b.lat, b.lng, 3.0).size();
        return obj("success", 0, "hire_id", 0, "error_msg", "Sent to " + n + " drivers");
    }

    static Object cancel(Map<String, String> p) {
        Booking b = booking(p);
        if (b == null) return fail("Unknown booking");
        if (!b.state.equals("Waiting")) return fail("Booking can no longer be cancelled (" + b.state + ")");
        b.state = "Cancelled";
        return ok();
    }

    static Object bookStatus(Map<String, String> p) {
        String mobile = s(p, "mobile");
        Hire live = null;
        for (Hire h : hires.values())
            if (h.state.equals("Hired") && h.booking.mobile.equals(mobile)) live = h;
        if (live != null) return ok("book_status", 12, "book_id", live.id, "book_time", minutesSince(live.booking.madeAt));
        Booking due = null;
        LocalDateTime limit = LocalDateTime.now().plusMinutes(30);
        for (Booking b : bookings.values())
            if (b.state.equals("Waiting") && b.mobile.equals(mobile) && !b.pickTime.isAfter(limit)) due = b;
        if (due != null) return ok("book_status", 11, "book_id", due.id, "book_time", minutesSince(due.madeAt));
        return ok("book_status", 0, "book_id", 0, "book_time", 0);
    }

    static Object newHireDetails(Map<String, String> p) {
        Hire h = hire(p, "hire_id");
        if (h == null) return fail("Unknown hire");
        Driver d = h.driver;
        return ok("dcode", d.code, "dname", d.name, "dmobile", d.mobile, "vno", d.vno, "vcolor", d.vcolor, "hire_status", h.state);
    }

    static Object cancelHire(Map<String, String> p) {
        Hire h = hire(p, "bookingId");
        if (h == null) return fail("Unknown hire");
        if (!h.state.equals("Hired")) return fail("Hire can no longer be cancelled (" + h.state + ")");
        h.state = "Cancelled"; h.reason = s(p, "reason"); h.booking.state = "Cancelled"; h.driver.current = null;
        return ok();
    }

    static Object oldHireDetails(Map<String, String> p) {
        Hire h = hire(p, "hire_id");
        if (h == null) return fail("Unknown hire");
        Driver d = h.driver;
        Booking b = h.booking;
        return ok("dcode", d.code, "dname", d.name, "vno", d.vno, "vcolor", d.vcolor, "pick_up", b.pickup, "drop_off", b.drop,
                "pick_time", show(b.pickTime), "drop_time", show(h.dropTime), "points", h.points,
                "tpoints", points.getOrDefault(b.mobile, 0));
    }

    static Object rating(Map<String, String> p) {
        Hire h = hire(p, "hireid");
        if (h == null) return fail("Unknown hire");
        h.rating = s(p, "ratting"); h.comment = s(p, "comment");
        return ok();
    }

    static Object bookingDetails(Map<String, String> p) {
        Booking b = booking(p);
        if (b == null || !b.mobile.equals(s(p, "mobile"))) return fail("No such booking");
        return ok("address", b.pickup, "drop", b.drop, "vcat", String.valueOf(b.vcat), "vehicle", rates.get(b.vcat).name,
                "pick_up_time", show(b.pickTime));
    }

    // a saved place is named by its loc_id and its loc_cat, which is "1" for every place here (see myAddress)
    static Object hideAddress(Map<String, String> p) {
        String mobile = s(p, "mobile");
        Integer id = i(p, "locid");
        for (Place pl : places)
            if (id != null && pl.id == id && pl.mobile.equals(mobile) && s(p, "loccat").equals("1")) { pl.hidden = true; return ok(); }
        return fail("Unknown saved place");
    }

    // ---- driver side ----
    static Object driverLocation(Map<String, String> p) {
        Driver d = driverByMobile(s(p, "mobile"));
        if (d == null || !d.code.equals(s(p, "code"))) return fail("Unknown driver");
        Double lat = d(p, "lat"), lng = d(p, "lng");
        if (lat == null || lng == null) return fail("Position is required");
        if (d.lat == null) d.bear = 0;
        else if (d.lat.doubleValue() != lat || d.lng.doubleValue() != lng) d.bear = bearing(d.lat, d.lng, lat, lng);
        d.lat = lat; d.lng = lng;
        return ok();
    }

    static Object acceptHire(Map<String, String> p) {
        Booking b = booking(p);
        Driver d = driverByMobile(s(p, "mobile"));
        if (b == null || !b.state.equals("Waiting")) return fail("Booking is not waiting for a driver");
        if (d == null) return fail("Unknown driver");
        if (d.current != null) return fail("Driver is on a hire");
        Hire h = new Hire();
        h.id = nextHire++; h.booking = b; h.driver = d; h.startTime = LocalDateTime.now();
        hires.put(h.id, h);
        b.hire = h; b.state = "Hired"; d.current = h;
        return ok("hire_id", h.id);
    }

    static Object endHire(Map<String, String> p) {
        Hire h = hire(p, "hire_id");
        if (h == null || !h.state.equals("Hired")) return fail("No hire in progress with that id");
        Double amount = d(p, "amount");
        h.amount = amount == null ? 0 : amount;
        h.state = "Completed"; h.dropTime = LocalDateTime.now(); h.driver.current = null;
        h.points = (int) Math.floor(h.amount / 100);
        addPoints(h.booking.mobile, h.points);
        return ok("points", h.points);
    }

    // ---- the other paths ----
    static Object taxis(Map<String, String> p) {
        Integer vcat = i(p, "taxi");
        Double lat = d(p, "lat"), lng = d(p, "lng"), radius = d(p, "radius");
        List<Object> list = new ArrayList<>();
        String ditime = "";
        if (vcat != null && lat != null && lng != null) {
            List<Driver> found = near(vcat, lat, lng, radius == null ? 5.0 : radius);
            for (Driver dr : found)
                list.add(obj("lat", dr.lat, "lng", dr.lng, "bear", fmt(dr.bear), "distance", fmt(km(lat, lng, dr.lat, dr.lng))));
            if (!found.isEmpty()) {
                double nearest = km(lat, lng, found.get(0).lat, found.get(0).lng);
                ditime = Math.max(1, (long) Math.ceil(nearest / 20.0 * 60.0)) + " min";
            }
        }
        return ok("taxis", list.size(), "ditime", ditime, "drivers", list);
    }

    static Object cityList() {
        List<Object> out = new ArrayList<>();
        for (String c : cities) out.add(obj("value", c));
        return out;
    }

    static Object history(Map<String, String> p, boolean upcoming) {
        String mobile = s(p, "mobile");
        LocalDateTime now = LocalDateTime.now();
        List<Booking> mine = new ArrayList<>();
        for (Booking b : bookings.values()) {
            if (!b.mobile.equals(mobile)) continue;
            boolean isUpcoming = b.state.equals("Waiting") && b.pickTime.isAfter(now);
            if (isUpcoming == upcoming) mine.add(b);
        }
        mine.sort((a, b) -> { int c = b.pickTime.compareTo(a.pickTime); return c != 0 ? c : b.id - a.id; });
        List<Object> out = new ArrayList<>();
        for (Booking b : mine) {
            Hire h = upcoming ? null : b.hire;
            out.add(obj("hire_id", h != null ? h.id : b.id, "hire_date", show(b.pickTime), "did", h != null ? h.driver.code : "",
                    "location_id", String.valueOf(b.locId), "pick_up", b.pickup, "drop_off", b.drop,
                    "hire_status", h != null ? h.state : b.state));
        }
        return ok("hires", out);
    }

    static Object myAddress(Map<String, String> p) {
        String mobile = s(p, "mobile");
        List<Object> out = new ArrayList<>();
        for (Place pl : places)
            if (!pl.hidden && pl.mobile.equals(mobile))
                out.add(obj("loc_id", String.valueOf(pl.id), "loc_cat", "1", "lat", String.valueOf(pl.lat),
                        "lng", String.valueOf(pl.lng), "address", pl.address));
        return ok("hires", out);
    }
}
