/*
 * The stand-in replacement for the car-wash REST server that the app calls (the real one can't be
 * had; shared/API.md is its contract). It does the work in memory, from the requests so far and
 * the data file /washserver/data.json: pin codes, sessions, cars, free times, bookings, history and
 * reviews. Tests start it in-process; as a program it listens on the port given (default 8080).
 */
package washserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public final class WashServer {

    /** The app's Util.dateToZZ: SimpleDateFormat's ZZ and java.time's Z both write +0300. */
    private static final DateTimeFormatter ZONED = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");
    private static final DateTimeFormatter WALL = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final int SLOT_MINUTES = 30;
    private static final long PIN_REPEAT_MILLIS = 60_000, PIN_VALID_MILLIS = 600_000;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Random RANDOM = new SecureRandom();
    private static final Data DATA = GSON.fromJson(new InputStreamReader(
            WashServer.class.getResourceAsStream("/washserver/data.json"), StandardCharsets.UTF_8), Data.class);

    private static HttpServer server;
    private static boolean logRequests;
    private static final Map<String, Pin> pins = new HashMap<>();     // by the phone's digits
    private static final Map<String, User> users = new HashMap<>();   // by the phone's digits
    private static final Map<String, User> sessions = new HashMap<>();
    private static final List<Booking> bookings = new ArrayList<>();
    private static int nextId = 1;

    // The data file
    static class Data { List<Make> car_makes; List<Organization> organizations; List<Wash> service_locations;
        List<Scale> review_scales; Info info; }
    static class Named { int id; String name; }
    static class Make extends Named { List<Named> car_models; }
    static class Organization { int id; int discount; }
    static class Wash { int id; int organization_id; String name; String address; String phone; double latitude;
        double longitude; float unified_rating; boolean active; String opens; String closes; int boxes;
        List<Service> services; }
    static class Service { int id; String name; int duration; int price; }
    static class Scale { int id; String name; boolean allow_comment; }
    static class Info { String description; String recomendations; }

    // The state built by the requests
    static class Pin {
        final String code; final long sentAt;
        Pin(String code, long sentAt) { this.code = code; this.sentAt = sentAt; }
    }
    static class User { int id; String phone; String name; String playerId; List<Car> cars = new ArrayList<>(); }
    static class Car { int id; Make make; Named model; String tag; }
    static class Booking { int id; User user; Wash wash; int box; ZonedDateTime start; int minutes;
        Map<Service, Integer> services; boolean cancelled; boolean estimated; }

    /** An error reply: HTTP code and the envelope's data. */
    static class ApiError extends RuntimeException {
        final int code; final Object data;
        ApiError(int code, Object data) { this.code = code; this.data = data; }
    }

    // ---- handles for tests and runs

    /** Starts listening on port (0 picks a free one) and returns the port once it listens. */
    public static synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", WashServer::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        server.stop(0);
    }

    /** Forgets every user, session, code and booking. */
    public static synchronized void reset() {
        pins.clear();
        users.clear();
        sessions.clear();
        bookings.clear();
        nextId = 1;
    }

    /** The last code sent to that phone, or null. */
    public static synchronized String lastCode(String phone) {
        Pin pin = pins.get(digits(phone));
        return pin == null ? null : pin.code;
    }

    /**
     * Adds a booking of the wash's first service, daysAgo (1 or more) days before today at the
     * wash's opening time, for the user of that phone (made if missing); returns the booking's id.
     */
    public static synchronized int addPastBooking(String phone, int washId, int daysAgo) {
        Wash wash = wash(washId);
        ZonedDateTime start = LocalDate.now().minusDays(daysAgo).atTime(LocalTime.parse(wash.opens))
                .atZone(ZoneId.systemDefault());
        return book(userOfPhone(digits(phone)), wash, 0, start, Map.of(wash.services.get(0), 1)).id;
    }

    public static void main(String[] args) throws IOException {
        logRequests = true;
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Сервер автомоек слушает порт " + port);
    }

    // ---- HTTP

    private static void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod(), path = exchange.getRequestURI().getPath();
        if (logRequests) {
            String query = exchange.getRequestURI().getQuery();
            System.out.println(method + " " + path + (query == null ? "" : "?" + query));
        }
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] nameValue = pair.split("=", 2);
                query.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String session = exchange.getRequestHeaders().getFirst("X-Draveren-Session-Id");
        int code = 200;
        Object reply;
        try {
            synchronized (WashServer.class) {
                reply = object("status", "success", "data", route(method, path, query, session, body));
            }
        } catch (ApiError e) {
            code = e.code;
            reply = object("status", "error", "data", e.data);
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 400;
            reply = object("status", "error", "data", object("result", "Неверный запрос"));
        }
        byte[] bytes = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static Object route(String method, String path, Map<String, String> q, String session, String body) {
        // Numeric segments become {id}: "GET car_makes/3/car_models" -> "GET car_makes/{id}/car_models"
        String[] segments = path.replaceAll("^/+|/+$", "").split("/");
        int id = 0;
        for (int i = 0; i < segments.length; i++) {
            if (segments[i].matches("\\d+")) {
                id = Integer.parseInt(segments[i]);
                segments[i] = "{id}";
            }
        }
        final int pathId = id;
        switch (method + " " + String.join("/", segments)) {
            case "POST session/request_pin": return requestPin(GSON.fromJson(body, JsonObject.class).get("phone").getAsString());
            case "POST session/sign_in_mobile_user": return signIn(need(q, "phone"), need(q, "pin"));
            case "POST one_signal/register_device": user(session).playerId = need(q, "player_id"); return true;
            case "GET mobile/info": return DATA.info;
            case "GET profile": return profile(user(session));
            case "PUT profile": { User user = user(session); user.name = need(q, "name"); return profile(user); }
            case "GET car_makes":
                return DATA.car_makes.stream().map(make -> object("id", make.id, "name", make.name)).toList();
            case "GET car_makes/{id}/car_models":
                return DATA.car_makes.stream().filter(make -> make.id == pathId).findFirst()
                        .orElseThrow(() -> error(404, "Марка автомобиля не найдена")).car_models;
            case "POST cars": {
                User user = user(session);
                Car car = new Car();
                setCar(car, q);
                car.id = nextId++;
                user.cars.add(car);
                return carJson(car);
            }
            case "PUT cars/{id}": { Car car = car(user(session), pathId); setCar(car, q); return carJson(car); }
            case "DELETE cars/{id}": { User user = user(session); user.cars.remove(car(user, pathId)); return true; }
            case "GET service_locations": {
                User user = sessions.get(session);
                double latitude = Double.parseDouble(need(q, "latitude")), longitude = Double.parseDouble(need(q, "longitude"));
                return DATA.service_locations.stream().filter(wash -> inOrganization(q, wash.organization_id))
                        .sorted(Comparator.comparingDouble(wash -> distance(latitude, longitude, wash)))
                        .map(wash -> washJson(wash, user, distance(latitude, longitude, wash))).toList();
            }
            case "GET service_locations/{id}/available_times": {
                int duration = Integer.parseInt(need(q, "duration"));
                return freeStarts(wash(pathId), time(need(q, "from")), time(need(q, "to")), duration == 0 ? SLOT_MINUTES : duration)
                        .stream().map(ZONED::format).toList();
            }
            case "GET reservations": {
                User user = user(session);
                return bookings.stream().filter(b -> b.user == user && !b.cancelled && b.start.isAfter(now())
                                && inOrganization(q, b.wash.organization_id))
                        .sorted(Comparator.comparing(b -> b.start)).map(WashServer::reservationJson).toList();
            }
            case "POST reservations": return reserve(user(session), GSON.fromJson(body, JsonObject.class));
            case "DELETE reservations/{id}": {
                Booking booking = booking(user(session), pathId);
                if (!booking.start.isAfter(now())) throw error(422, "Прошедшую запись нельзя отменить");
                booking.cancelled = true;
                return true;
            }
            case "GET reservations/history": return history(user(session), q);
            case "GET reservations/{id}/details": return details(booking(user(session), pathId));
            case "GET review_scales": user(session); return DATA.review_scales;
            case "POST reviews": {
                Booking booking = booking(user(session), GSON.fromJson(body, JsonObject.class).get("reservation_id").getAsInt());
                if (booking.start.isAfter(now())) throw error(422, "Оценить можно только прошедшую запись");
                booking.estimated = true;
                return true;
            }
            default: throw error(404, "Нет такого запроса");
        }
    }

    // ---- sign-in and users

    private static Object requestPin(String phone) {
        String digits = digits(phone);
        if (digits.isEmpty()) throw error(422, "Неверный номер телефона");
        long now = System.currentTimeMillis();
        Pin last = pins.get(digits);
        if (last != null && now - last.sentAt < PIN_REPEAT_MILLIS) throw new ApiError(201, false);
        Pin pin = new Pin(String.format("%06d", RANDOM.nextInt(1_000_000)), now);
        pins.put(digits, pin);
        System.out.println("SMS на номер " + digits + ": Ваш код для входа: " + pin.code);
        return true;
    }

    private static Object signIn(String phone, String code) {
        String digits = digits(phone);
        Pin pin = pins.get(digits);
        if (pin == null || !pin.code.equals(code) || System.currentTimeMillis() - pin.sentAt > PIN_VALID_MILLIS) {
            throw error(403, "Неверный или устаревший код");
        }
        String session = UUID.randomUUID().toString();
        User user = userOfPhone(digits);
        sessions.put(session, user);
        return object("session_id", session, "profile", profile(user));
    }

    /** The user of the session; 401 when the session is missing or unknown. */
    private static User user(String session) {
        User user = session == null ? null : sessions.get(session);
        if (user == null) throw error(401, "Требуется вход в приложение");
        return user;
    }

    /** The user of the phone's digits, made at first use. */
    private static User userOfPhone(String digits) {
        return users.computeIfAbsent(digits, phone -> {
            User user = new User();
            user.id = nextId++;
            user.phone = phone;
            return user;
        });
    }

    private static Object profile(User user) {
        return object("id", user.id, "name", user.name, "phone", user.phone, "email", null,
                "cars_attributes", user.cars.stream().map(WashServer::carJson).toList());
    }

    private static void setCar(Car car, Map<String, String> q) {
        Make make = DATA.car_makes.stream().filter(m -> String.valueOf(m.id).equals(q.get("car_make_id")))
                .findFirst().orElse(null);
        Named model = make == null ? null : make.car_models.stream()
                .filter(m -> String.valueOf(m.id).equals(q.get("car_model_id"))).findFirst().orElse(null);
        if (model == null) throw error(422, "Неизвестная марка или модель автомобиля");
        car.make = make;
        car.model = model;
        car.tag = q.get("tag");
    }

    private static Car car(User user, int id) {
        return user.cars.stream().filter(car -> car.id == id).findFirst()
                .orElseThrow(() -> error(404, "Автомобиль не найден"));
    }

    private static Object carJson(Car car) {
        return object("id", car.id, "car_make", object("id", car.make.id, "name", car.make.name),
                "car_model", object("id", car.model.id, "name", car.model.name), "tag", car.tag);
    }

    // ---- washes and free times

    private static Wash wash(int id) {
        return DATA.service_locations.stream().filter(wash -> wash.id == id).findFirst()
                .orElseThrow(() -> error(404, "Мойка не найдена"));
    }

    /** Haversine distance in km. */
    private static double distance(double latitude, double longitude, Wash wash) {
        double dLatitude = Math.toRadians(wash.latitude - latitude), dLongitude = Math.toRadians(wash.longitude - longitude);
        double a = Math.pow(Math.sin(dLatitude / 2), 2) + Math.cos(Math.toRadians(latitude))
                * Math.cos(Math.toRadians(wash.latitude)) * Math.pow(Math.sin(dLongitude / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static Object washJson(Wash wash, User user, Double distance) {
        ZonedDateTime now = now();
        List<?> periods = freeStarts(wash, now, now.truncatedTo(ChronoUnit.DAYS).plusDays(1).minusMinutes(1), SLOT_MINUTES)
                .stream().limit(4).map(t -> object("time_from", ZONED.format(t), "time_from_no_time_zone", WALL.format(t))).toList();
        return object("id", wash.id, "organization_id", wash.organization_id, "name", wash.name, "address", wash.address,
                "phone", wash.phone, "latitude", wash.latitude, "longitude", wash.longitude, "distance", distance,
                "unified_rating", wash.unified_rating, "active", wash.active, "time_periods", periods,
                "tenant_user_attributes", user == null ? null : object("discount", discountPercent(wash.organization_id),
                        "financial_center_user_bonuses_balance", object("amount", bonusBalance(user, wash.organization_id))),
                "services", wash.services);
    }

    /** Every 30-min start in [from, to], not in the past, inside the hours, with a box free for minutes. */
    private static List<ZonedDateTime> freeStarts(Wash wash, ZonedDateTime from, ZonedDateTime to, int minutes) {
        List<ZonedDateTime> starts = new ArrayList<>();
        ZonedDateTime now = now();
        for (ZonedDateTime t = from.truncatedTo(ChronoUnit.HOURS); !t.isAfter(to); t = t.plusMinutes(SLOT_MINUTES)) {
            if (!t.isBefore(from) && !t.isBefore(now) && isOpen(wash, t, minutes) && freeBox(wash, t, minutes) >= 0) {
                starts.add(t);
            }
        }
        return starts;
    }

    private static boolean isOpen(Wash wash, ZonedDateTime start, int minutes) {
        int startMinute = start.getHour() * 60 + start.getMinute();
        return startMinute >= LocalTime.parse(wash.opens).toSecondOfDay() / 60
                && startMinute + minutes <= LocalTime.parse(wash.closes).toSecondOfDay() / 60;
    }

    /** The first box with no booking overlapping [start, start + minutes), or -1. */
    private static int freeBox(Wash wash, ZonedDateTime start, int minutes) {
        ZonedDateTime end = start.plusMinutes(minutes);
        for (int box = 0; box < wash.boxes; box++) {
            int b = box;
            if (bookings.stream().noneMatch(k -> !k.cancelled && k.wash == wash && k.box == b
                    && k.start.isBefore(end) && start.isBefore(k.start.plusMinutes(k.minutes)))) {
                return box;
            }
        }
        return -1;
    }

    // ---- bookings

    private static Object reserve(User user, JsonObject request) {
        Wash wash = wash(request.get("service_location_id").getAsInt());
        long carId = request.get("car_id").getAsLong();
        if (user.cars.stream().noneMatch(car -> car.id == carId)) throw error(422, "Автомобиль не найден");
        Map<Service, Integer> services = new LinkedHashMap<>();
        for (JsonElement element : GSON.fromJson(request.get("services").getAsString(), JsonArray.class)) {
            int serviceId = element.getAsJsonObject().get("id").getAsInt();
            Service service = wash.services.stream().filter(s -> s.id == serviceId).findFirst()
                    .orElseThrow(() -> error(422, "Неизвестная услуга"));
            services.merge(service, element.getAsJsonObject().get("count").getAsInt(), Integer::sum);
        }
        ZonedDateTime start = time(request.get("time_from").getAsString());
        int minutes = minutes(services);
        if (start.isBefore(now()) || !isOpen(wash, start, minutes)) throw error(422, "Мойка в это время не работает");
        int box = freeBox(wash, start, minutes);
        if (box < 0) throw error(409, "Это время уже занято, выберите другое");
        return reservationJson(book(user, wash, box, start, services));
    }

    private static Booking book(User user, Wash wash, int box, ZonedDateTime start, Map<Service, Integer> services) {
        Booking booking = new Booking();
        booking.id = nextId++;
        booking.user = user;
        booking.wash = wash;
        booking.box = box;
        booking.start = start;
        booking.services = services;
        booking.minutes = minutes(services);
        bookings.add(booking);
        return booking;
    }

    /** The services' total duration; 0 counts as 30. */
    private static int minutes(Map<Service, Integer> services) {
        int minutes = services.entrySet().stream().mapToInt(e -> e.getKey().duration * e.getValue()).sum();
        return minutes == 0 ? SLOT_MINUTES : minutes;
    }

    /** The user's own booking that is not cancelled; 404 otherwise. */
    private static Booking booking(User user, int id) {
        return bookings.stream().filter(b -> b.id == id && b.user == user && !b.cancelled).findFirst()
                .orElseThrow(() -> error(404, "Запись не найдена"));
    }

    private static Object reservationJson(Booking booking) {
        return object("id", booking.id, "time_start", ZONED.format(booking.start),
                "carwash", washJson(booking.wash, booking.user, null));
    }

    // ---- history: price, discount, bonuses

    private static boolean passed(Booking booking) {
        return !booking.cancelled && !booking.start.isAfter(now());
    }

    private static int price(Booking booking) {
        return booking.services.entrySet().stream().mapToInt(e -> e.getKey().price * e.getValue()).sum();
    }

    private static int fullDiscount(Booking booking) {
        return price(booking) * discountPercent(booking.wash.organization_id) / 100;
    }

    private static int paid(Booking booking) {
        return price(booking) - fullDiscount(booking);
    }

    private static int addedBonuses(Booking booking) {
        return paid(booking) * 5 / 100;
    }

    /** The user's discount at an organization: fixed per organization by the data file. */
    private static int discountPercent(int organizationId) {
        return DATA.organizations.stream().filter(o -> o.id == organizationId).mapToInt(o -> o.discount).findFirst().orElse(0);
    }

    /** The bonuses added by the user's passed bookings at an organization. */
    private static int bonusBalance(User user, int organizationId) {
        return bookings.stream().filter(b -> b.user == user && b.wash.organization_id == organizationId && passed(b))
                .mapToInt(WashServer::addedBonuses).sum();
    }

    private static Object history(User user, Map<String, String> q) {
        List<Booking> passed = bookings.stream().filter(b -> b.user == user && passed(b) && inOrganization(q, b.wash.organization_id))
                .sorted(Comparator.comparing((Booking b) -> b.start).reversed()).toList();
        // No booking here is paid with bonuses: every payment is by card (see details).
        return object("list", passed.stream().map(b -> object("id", b.id, "organization_id", b.wash.organization_id,
                        "service_location_name", b.wash.name, "time_start", ZONED.format(b.start), "price", price(b),
                        "full_discount", fullDiscount(b), "discounted_price", paid(b), "added_bonuses", addedBonuses(b),
                        "estimated", b.estimated)).toList(),
                "total_count", passed.size(), "total_paid_with_bonuses", 0,
                "total_discount_received", passed.stream().mapToInt(WashServer::fullDiscount).sum());
    }

    private static Object details(Booking booking) {
        return object("attached_services", booking.services.entrySet().stream().map(e -> object("name", e.getKey().name,
                        "count", e.getValue(), "price", e.getKey().price * e.getValue(),
                        "description", "Длительность: " + e.getKey().duration * e.getValue() + " мин")).toList(),
                "reservation_payments", passed(booking) ? List.of(object("name", "Банковская карта", "amount", paid(booking)))
                        : List.of());
    }

    // ---- small helpers

    private static ApiError error(int code, String message) {
        return new ApiError(code, Map.of("result", message));
    }

    private static String need(Map<String, String> q, String name) {
        String value = q.get(name);
        if (value == null) throw error(422, "Не указан параметр " + name);
        return value;
    }

    private static boolean inOrganization(Map<String, String> q, int organizationId) {
        return q.get("organization_id") == null || q.get("organization_id").equals(String.valueOf(organizationId));
    }

    private static String digits(String phone) {
        return phone.replaceAll("\\D", "");
    }

    private static ZonedDateTime now() {
        return ZonedDateTime.now(ZoneId.systemDefault());
    }

    /** Parses the app's time; a '+' that came unencoded in a query reads as a space. */
    private static ZonedDateTime time(String text) {
        return ZonedDateTime.parse(text.replace(' ', '+'), ZONED).withZoneSameInstant(ZoneId.systemDefault());
    }

    /** A JSON object from name, value pairs, in that order; null values are left out. */
    private static Map<String, Object> object(Object... namesAndValues) {
        Map<String, Object> object = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            object.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return object;
    }
}
