/*
 * Stand-in for the app's REST backend, which can't be had here: a small in-memory HTTP server
 * that answers the routes the app calls, in the Django REST framework shapes the client parses.
 * It binds 127.0.0.1 only. Base URL: http://127.0.0.1:<port>/api/ (paths below are relative to it).
 * Auth is "Authorization: Token <key>"; errors are {"detail": ..}, {"non_field_errors": [..]} or
 * {"field": [..]}. Dates are "yyyy-MM-ddTHH:mm:ssZ" in UTC. Lists page as {count,next,previous,results}.
 *
 * Method  Path
 * POST    v1/rest-auth/obtain-token/                       form email, password -> {token}
 * POST    v1/rest-auth/registration/                       form first_name, last_name, phone_number, email,
 *                                                          password1, password2, tos_acceptance -> {key}
 * POST    v1/rest-auth/password/reset/                     form email -> {success}
 * POST    v1/rest-auth/password/change/                    {new_password1, new_password2} -> {success}
 * GET     v1/rest-auth/user/                               the user, with participations
 * PATCH   v1/rest-auth/user/                               JSON profile fields, or multipart "avatar"
 * POST    v1/push-notification-tokens/                     {device_id, token, platform}
 * GET     v1/divisions/   v1/species/                      paged
 * GET     v1/tournaments/headers/                          paged; search, ordering (incl. distance with
 *                                                          ordering_point=lng,lat), start_date__gt
 * GET     v1/tournaments/home_screen/                      paged; tournaments the user joined or hosts
 * GET     v1/tournaments/                                  paged; as headers, full tournaments
 * POST    v1/tournaments/                                  create
 * GET|PATCH|DELETE v1/tournaments/{T}/
 * POST    v1/tournaments/{T}/rehost/
 * POST    v1/tournaments/{T}/categories/
 * PATCH   v1/tournaments/{T}/categories/{C}/bracket-rounds/   JSON array of rounds
 * GET|POST v1/tournaments/{T}/participations/              paged list (search) | free join
 * DELETE  v1/tournaments/{T}/participations/{P}/
 * GET     v1/tournaments/{T}/participants_pdf/             application/pdf
 * POST    v1/tournaments/{T}/invitations/  email_all/  text_all/   -> number of messages queued
 * GET     v1/tournaments/{T}/participation-info/           [ApiService.paymentStatus]
 * POST    v1/tournaments/{T}/participation-checkout/       [ApiService.joinCheckout]
 * POST    v1/tournaments/{T}/participation-checkout/{CP}/confirm/   [ApiService.confirmCheckout]
 * GET     v1/tournaments/{T}/participation-checkout-redirect/{CP}/  HTML page (billing stand-in)
 * GET     v1/tournaments/{T}/leaderboards_endpoints/
 * GET     v1/tournaments/{T}/divisions/{D}/categories/{C}/leaderboard/[{timespan}|{dd-MM-y}/{dd-MM-y}/|round/{R}]
 * POST    v1/tournaments/{T}/divisions/{D}/category/{C}/lotto-leaderboard/scramble/
 * POST    v1/tournaments/{T}/fish-submissions/
 * GET|PATCH v1/tournaments/{T}/fish-submissions/{S}/
 * POST    v1/tournaments/{T}/fish-submissions/{S}/photos/  multipart "image" (+checksum)
 * POST    v1/tournaments/{T}/fish-submissions/{S}/videos/  multipart "video_file"
 * GET     v1/fish-submissions/my/                          paged
 * GET     v1/fish-submissions/{S}/non-submitted-tournaments/   [ApiService.getNonSubmitted]
 * POST    v1/fish-submissions/{S}/submit-to-another/       [ApiService.submitToAnother]
 * GET     /media/{id}/{name}  (outside /api/)              uploaded files, for the absolute media URLs
 *
 * Billing stand-in: a checkout always stays unpaid; only the test hook markPaid(..) pays it.
 */
package standin;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import standin.Http.ApiError;
import standin.Http.Req;
import standin.Http.Res;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.*;
import java.util.regex.*;

import static standin.Http.*;

/**
 * Holds all records in in-memory maps and lists keyed by ids from per-kind counters, and serves
 * them through the JDK HttpServer. exchange reads the request body, then, under the instance lock,
 * dispatch matches the path against the route table that registerRoutes fills in order and calls
 * the first route whose pattern and method both match. A thrown ApiError becomes its own status
 * and JSON body, and any other exception becomes a 500. The public test hooks take the same lock
 * as dispatch, so seeding and inspection calls are serialized with HTTP requests. Handlers build
 * their answers from the JSON view helpers, page lists through page, and merge field errors with
 * collect before throwing a single 400.
 */
public final class BackendStandIn {
    final Map<Long, Model.User> users = new LinkedHashMap<>();
    final Map<Long, Model.Division> divisions = new LinkedHashMap<>();
    final Map<Long, Model.Species> species = new LinkedHashMap<>();
    final Map<Long, Model.Tournament> tournaments = new LinkedHashMap<>();
    final Map<Long, Model.Category> categories = new LinkedHashMap<>();
    final Map<Long, Model.Participation> participations = new LinkedHashMap<>();
    final Map<Long, Model.Checkout> checkouts = new LinkedHashMap<>();
    final List<Model.PromoCode> promoCodes = new ArrayList<>();
    final Map<Long, Model.Submission> submissions = new LinkedHashMap<>();
    final Map<Long, Model.Media> media = new LinkedHashMap<>();
    final Map<Long, Model.PushToken> pushTokens = new LinkedHashMap<>();
    final List<Model.Invitation> invitations = new ArrayList<>();
    final List<Model.PasswordReset> passwordResets = new ArrayList<>();
    /** Wild Card shuffle order (participation ids) per "tournament/division/category". */
    final Map<String, List<Long>> lottoOrders = new HashMap<>();

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final Set<String> CATEGORY_TYPES = Set.of("Grand Slam", "Points", "Mixed Bag", "Stringer", "Wild Card", "Largest", "Custom");
    private static final Set<String> UNITS = Set.of("in", "cm", "lb", "kg", "g");
    private static final SecureRandom SECURE = new SecureRandom();

    private final Map<String, Long> sequences = new HashMap<>();
    private Random random = new Random();
    private final HttpServer server;
    private final ExecutorService executor;
    private final List<Route> routes = new ArrayList<>();

    private interface Handler {
        Res handle(Req r, String[] g) throws Exception;
    }

    private record Route(String method, Pattern pattern, Handler handler) {
    }

    // ===================================================================== lifecycle

    private BackendStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread th = new Thread(r, "standin-http");
            th.setDaemon(true);
            return th;
        });
        server.setExecutor(executor);
        server.createContext("/", this::exchange);
        registerRoutes();
    }

    /** Starts the stand-in on 127.0.0.1; port 0 picks a free port. */
    public static BackendStandIn start(int port) throws IOException {
        BackendStandIn s = new BackendStandIn(port);
        s.server.start();
        return s;
    }

    public int port() { return server.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/api/"; }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        BackendStandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8000);
        System.out.println(s.baseUrl());
    }

    // ===================================================================== test hooks (not HTTP routes)

    /** Creates a user with a password and an auth token; returns the user id. */
    public synchronized long createUser(String email, String password, String firstName, String lastName) {
        Model.User u = new Model.User();
        u.id = nextId("user"); u.email = email; u.username = email; u.passwordHash = hashPassword(password);
        u.token = HexFormat.of().formatHex(SECURE.generateSeed(20));
        u.profile.put("first_name", firstName);
        u.profile.put("last_name", lastName);
        users.put(u.id, u);
        return u.id;
    }

    public synchronized String tokenOf(long userId) { return users.get(userId).token; }

    /** Marks a user as an approved host ("ap"): tournaments they create through the API are approved. */
    public synchronized void setApprovedHost(long userId, boolean approved) { users.get(userId).approvalStatus = approved ? "ap" : null; }
    public synchronized long createDivision(String name) { return divisionByName(name).id; }
    public synchronized long createSpecies(String name) { return speciesByName(name).id; }

    /** Seeds an approved standard tournament hosted by hostUserId; divisionFees maps division id to fee. */
    public synchronized long createTournament(long hostUserId, String name, Instant start, Instant end,
                                              Map<Long, Double> divisionFees, List<Long> speciesIds) {
        Model.User host = users.get(hostUserId);
        Model.Tournament t = new Model.Tournament();
        t.id = nextId("tournament"); t.name = name; t.start = start; t.end = end; t.hostUserId = hostUserId;
        t.hostMembers.add(hostUserId);
        t.info.put("first_name", host.get("first_name"));
        t.info.put("last_name", host.get("last_name"));
        t.info.put("email", host.email);
        t.approvalStatus = "ap";
        t.divisionFees.putAll(divisionFees);
        t.species.addAll(speciesIds);
        tournaments.put(t.id, t);
        return t.id;
    }

    /** The live tournament record, for adjusting seeded data (location, late_join, max entries, type...). */
    public synchronized Model.Tournament tournament(long id) { return tournaments.get(id); }
    public synchronized void addHostMember(long tournamentId, long userId) { tournaments.get(tournamentId).hostMembers.add(userId); }

    public synchronized long addCategory(long tournamentId, String name, String type, List<Long> speciesIds, Integer quantity) {
        Model.Category c = new Model.Category();
        c.id = nextId("category"); c.tournament = tournamentId; c.name = name; c.type = type;
        c.species.addAll(speciesIds);
        c.quantity = quantity;
        categories.put(c.id, c);
        return c.id;
    }

    public synchronized long addBracketRound(long categoryId, String name, int capacity, Instant start, Instant end) {
        Model.Round r = new Model.Round();
        r.id = nextId("round"); r.category = categoryId; r.name = name; r.capacity = capacity; r.start = start;
        r.end = end;
        categories.get(categoryId).rounds.add(r);
        return r.id;
    }

    public synchronized long addTimespan(long categoryId, String name, Instant start, Instant end) {
        Model.Timespan ts = new Model.Timespan();
        ts.id = nextId("timespan"); ts.name = name; ts.start = start; ts.end = end;
        categories.get(categoryId).timespans.add(ts);
        return ts.id;
    }

    /** Joins a user to a tournament division directly (no fee check); returns the participation id. */
    public synchronized long addParticipation(long userId, long tournamentId, long divisionId) {
        return createParticipation(tournamentId, userId, divisionId, null).id;
    }

    /** A promo code for one tournament (tournamentId 0: every tournament); give amountOff or percentOff. */
    public synchronized void addPromoCode(long tournamentId, String code, Double amountOff, Double percentOff) {
        Model.PromoCode p = new Model.PromoCode();
        p.tournament = tournamentId; p.code = code.toUpperCase(Locale.ROOT); p.amountOff = amountOff;
        p.percentOff = percentOff;
        promoCodes.add(p);
    }

    public synchronized long addSponsor(long tournamentId, String name, String description) {
        Model.Sponsor s = new Model.Sponsor();
        s.id = nextId("sponsor"); s.name = name; s.description = description;
        tournaments.get(tournamentId).sponsors.add(s);
        return s.id;
    }

    public synchronized void addPrize(long tournamentId, int order, String name, String description) {
        Model.Prize p = new Model.Prize();
        p.order = order; p.name = name; p.description = description;
        tournaments.get(tournamentId).prizes.add(p);
    }

    /** A tournament photo, stored as its host's upload and served under /media/; returns the media id. */
    public synchronized long addPhoto(long tournamentId, String fileName, String contentType, byte[] image, String caption) {
        Model.Tournament t = tournaments.get(tournamentId);
        long id = storeMedia(t.hostUserId, "tournament photo", fileName, contentType, image,
                Collections.singletonMap("caption", caption)).id;
        t.photos.add(id);
        return id;
    }

    /** Billing stand-in: records the checkout as paid and creates its participation; returns the participation id. */
    public synchronized long markPaid(long checkoutId) {
        Model.Checkout c = checkouts.get(checkoutId);
        if (c == null) throw new IllegalArgumentException("no checkout " + checkoutId);
        c.paid = true;
        if (c.participation == null) {
            Model.Participation existing = participationOf(c.tournament, c.user);
            c.participation = existing != null ? existing.id : createParticipation(c.tournament, c.user, c.division, c.id).id;
        }
        return c.participation;
    }

    /** The Random used by the Wild Card scramble (seed it for repeatable tests). */
    public synchronized void setRandom(Random random) { this.random = random; }
    public synchronized Model.User user(long id) { return users.get(id); }
    public synchronized Model.User userByEmail(String email) { return findUser(email); }
    public synchronized List<Model.User> users() { return List.copyOf(users.values()); }
    public synchronized List<Model.Division> divisions() { return List.copyOf(divisions.values()); }
    public synchronized List<Model.Species> species() { return List.copyOf(species.values()); }
    public synchronized List<Model.Tournament> tournaments() { return List.copyOf(tournaments.values()); }
    public synchronized List<Model.Category> categories() { return List.copyOf(categories.values()); }
    public synchronized List<Model.Participation> participations() { return List.copyOf(participations.values()); }
    public synchronized List<Model.Checkout> checkouts() { return List.copyOf(checkouts.values()); }
    public synchronized List<Model.Submission> submissions() { return List.copyOf(submissions.values()); }
    /** Every uploaded file: kind "avatar", "photo", "video" or "tournament photo". */
    public synchronized List<Model.Media> media() { return List.copyOf(media.values()); }
    public synchronized List<Model.PushToken> pushTokens() { return List.copyOf(pushTokens.values()); }
    public synchronized List<Model.Invitation> invitations() { return List.copyOf(invitations); }
    public synchronized List<Model.PasswordReset> passwordResets() { return List.copyOf(passwordResets); }

    public synchronized List<Long> lottoOrder(long tournamentId, long divisionId, long categoryId) {
        List<Long> order = lottoOrders.get(Leaderboard.lottoKey(tournamentId, divisionId, categoryId));
        return order == null ? null : List.copyOf(order);
    }

    // ===================================================================== dispatch

    private void exchange(HttpExchange ex) throws IOException {
        Res res;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String host = ex.getRequestHeaders().getFirst("Host");
            String origin = "http://" + (host != null ? host : "127.0.0.1:" + port());
            synchronized (this) {
                res = dispatch(ex.getRequestMethod(), ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery(),
                        ex.getRequestHeaders(), body, origin);
            }
        } catch (ApiError e) {
            res = json(e.status, e.body);
        } catch (Exception e) {
            e.printStackTrace();
            res = json(500, m("detail", "Server error."));
        }
        ex.getResponseHeaders().set("Content-Type", res.type);
        if (res.type.equals("application/pdf")) {
            ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"participants.pdf\"");
        }
        ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
        if (res.body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(res.body);
            }
        }
        ex.close();
    }

    private Res dispatch(String method, String path, String rawQuery, Headers headers, byte[] body, String origin) throws Exception {
        if (path.startsWith("/media/") && method.equals("GET")) return serveMedia(path);
        if (!path.startsWith("/api/")) throw notFound();
        String p = path.substring(5);
        // A path without its trailing slash is routed as if it had one, for every method. Django's
        // APPEND_SLASH would instead answer such a request with a redirect, or refuse a POST in
        // debug mode, so a client URL missing the slash works here even where it might fail
        // against a Django server.
        if (!p.endsWith("/")) p += "/";
        Req r = new Req(method, p, rawQuery, headers, body, origin);
        r.user = authenticate(headers.getFirst("Authorization"));
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher mt = route.pattern.matcher(p);
            if (!mt.matches()) continue;
            pathKnown = true;
            if (!route.method.equals(method)) continue;
            String[] g = new String[mt.groupCount()];
            for (int i = 0; i < g.length; i++) g[i] = mt.group(i + 1);
            return route.handler.handle(r, g);
        }
        if (pathKnown) throw detail(405, "Method \"" + method + "\" not allowed.");
        throw notFound();
    }

    private void route(String method, String regex, Handler h) { routes.add(new Route(method, Pattern.compile(regex), h)); }

    private void registerRoutes() {
        String t = "v1/tournaments/(\\d+)/";
        route("POST", "v1/rest-auth/obtain-token/", this::login);
        route("POST", "v1/rest-auth/registration/", this::register);
        route("POST", "v1/rest-auth/password/reset/", this::passwordReset);
        route("POST", "v1/rest-auth/password/change/", this::passwordChange);
        route("GET", "v1/rest-auth/user/", (r, g) -> json(200, userJson(need(r), r.origin)));
        route("PATCH", "v1/rest-auth/user/", this::patchUser);
        route("POST", "v1/push-notification-tokens/", this::pushToken);
        route("GET", "v1/divisions/", (r, g) -> json(200, page(r, sortedBy(divisions.values(), d -> d.name), 32,
                d -> m("id", d.id, "name", d.name))));
        route("GET", "v1/species/", (r, g) -> json(200, page(r, sortedBy(species.values(), x -> x.name), 32,
                x -> m("id", x.id, "name", x.name, "isAdditional", false))));
        route("GET", "v1/tournaments/headers/", (r, g) -> json(200, page(r, searchTournaments(r), 20, x -> headerJson(x, r.origin))));
        route("GET", "v1/tournaments/home_screen/", this::homeScreen);
        route("GET", "v1/tournaments/", (r, g) -> json(200, page(r, searchTournaments(r), 20, x -> tournamentJson(x, r.origin))));
        route("POST", "v1/tournaments/", (r, g) -> saveTournament(r, null, null));
        route("GET", t, (r, g) -> json(200, tournamentJson(tournamentOr404(g[0]), r.origin)));
        route("PATCH", t, (r, g) -> saveTournament(r, hosted(r, g[0]), null));
        route("DELETE", t, this::deleteTournament);
        route("POST", t + "rehost/", (r, g) -> saveTournament(r, null, hosted(r, g[0])));
        route("POST", t + "categories/", this::addCategory);
        route("PATCH", t + "categories/(\\d+)/bracket-rounds/", this::bracketRounds);
        route("GET", t + "participations/", this::listParticipants);
        route("POST", t + "participations/", this::join);
        route("DELETE", t + "participations/(\\d+)/", this::leave);
        route("GET", t + "participants_pdf/", this::participantsPdf);
        route("POST", t + "invitations/", this::invite);
        route("POST", t + "email_all/", this::invite);
        route("POST", t + "text_all/", this::invite);
        route("GET", t + "participation-info/", this::paymentStatus);
        route("POST", t + "participation-checkout/", this::joinCheckout);
        route("POST", t + "participation-checkout/(\\d+)/confirm/", this::confirmCheckout);
        route("GET", t + "participation-checkout-redirect/(\\d+)/", this::checkoutPage);
        route("GET", t + "leaderboards_endpoints/", this::leaderboardEndpoints);
        route("GET", t + "divisions/(\\d+)/categories/(\\d+)/leaderboard/(.*)", this::leaderboard);
        route("POST", t + "divisions/(\\d+)/category/(\\d+)/lotto-leaderboard/scramble/", this::scramble);
        route("POST", t + "fish-submissions/", this::submitFish);
        route("GET", t + "fish-submissions/(\\d+)/", (r, g) -> json(200, entryDetailsJson(submissionOr404(r, g), r.origin)));
        route("PATCH", t + "fish-submissions/(\\d+)/", this::patchEntry);
        route("POST", t + "fish-submissions/(\\d+)/photos/", (r, g) -> upload(r, g, "photo"));
        route("POST", t + "fish-submissions/(\\d+)/videos/", (r, g) -> upload(r, g, "video"));
        route("GET", "v1/fish-submissions/my/", this::mySubmissions);
        route("GET", "v1/fish-submissions/(\\d+)/non-submitted-tournaments/", this::nonSubmitted);
        route("POST", "v1/fish-submissions/(\\d+)/submit-to-another/", this::submitToAnother);
    }

    // ===================================================================== helpers

    long nextId(String kind) { return sequences.merge(kind, 1L, Long::sum); }

    private static String hashPassword(String password) {
        String salt = HexFormat.of().formatHex(SECURE.generateSeed(8));
        // The stored form is "salt:sha256(salt + password)", with an 8-byte random salt in hex.
        // This differs from Django's default PBKDF2 hasher. Only login and password change read
        // this value, through checkPassword, and it never appears in a response.
        return salt + ":" + sha256(salt + password);
    }

    private static boolean checkPassword(Model.User u, String password) {
        String[] parts = u.passwordHash.split(":", 2);
        return parts[1].equals(sha256(parts[0] + password));
    }

    static String sha256(String s) { return sha256(s.getBytes(StandardCharsets.UTF_8)); }

    static String sha256(byte[] data) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Model.User authenticate(String header) {
        if (header == null || !header.startsWith("Token ")) return null;
        String key = header.substring(6).trim();
        for (Model.User u : users.values()) if (key.equals(u.token)) return u;
        throw detail(401, "Invalid token.");
    }

    private static Model.User need(Req r) {
        if (r.user == null) throw detail(401, "Authentication credentials were not provided.");
        return r.user;
    }

    private Model.User findUser(String email) {
        for (Model.User u : users.values()) if (u.email != null && u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    private Model.Tournament tournamentOr404(String id) {
        Model.Tournament t = tournaments.get(Long.parseLong(id));
        if (t == null) throw notFound();
        return t;
    }

    private static boolean isHost(Model.Tournament t, Model.User u) {
        return u != null && (t.hostUserId == u.id || t.hostMembers.contains(u.id));
    }

    private Model.Tournament hosted(Req r, String id) {
        Model.User u = need(r);
        Model.Tournament t = tournamentOr404(id);
        if (!isHost(t, u)) throw detail(403, "You do not have permission to perform this action.");
        return t;
    }

    private Model.Participation participationOf(long tournament, long user) {
        for (Model.Participation p : participations.values()) if (p.tournament == tournament && p.user == user) return p;
        return null;
    }

    private long participantCount(long tournament) {
        return participations.values().stream().filter(p -> p.tournament == tournament).count();
    }

    private Model.Participation createParticipation(long tournament, long user, long division, Long checkout) {
        Model.Participation p = new Model.Participation();
        p.id = nextId("participation"); p.tournament = tournament; p.user = user; p.division = division;
        p.checkout = checkout;
        participations.put(p.id, p);
        return p;
    }

    private Model.Division divisionByName(String name) {
        for (Model.Division d : divisions.values()) if (d.name.equalsIgnoreCase(name.trim())) return d;
        Model.Division d = new Model.Division();
        d.id = nextId("division"); d.name = name.trim();
        divisions.put(d.id, d);
        return d;
    }

    private Model.Species speciesByName(String name) {
        for (Model.Species x : species.values()) if (x.name.equalsIgnoreCase(name.trim())) return x;
        Model.Species x = new Model.Species();
        x.id = nextId("species"); x.name = name.trim();
        species.put(x.id, x);
        return x;
    }

    private static <T> List<T> sortedBy(java.util.Collection<T> items, Function<T, String> key) {
        List<T> list = new ArrayList<>(items);
        list.sort(Comparator.comparing(key, String.CASE_INSENSITIVE_ORDER));
        return list;
    }

    /** Runs a validating step; its ApiError body (a field map) is merged into errors instead of thrown. */
    @SuppressWarnings("unchecked")
    private static <T> T collect(Map<String, Object> errors, Supplier<T> step) {
        try {
            return step.get();
        } catch (ApiError e) {
            if (e.status != 400 || !(e.body instanceof Map)) throw e;
            errors.putAll((Map<String, Object>) e.body);
            return null;
        }
    }

    private static String invalidPk(Object id) { return "Invalid pk \"" + id + "\" - object does not exist."; }

    /** DRF page-number pagination: page (1..), page_size; a page past the end is 404 "Invalid page.". */
    private static <T> Map<String, Object> page(Req r, List<T> items, int defaultSize, Function<T, Object> view) {
        int size = defaultSize;
        try {
            if (r.q("page_size") != null) size = Math.max(1, Math.min(1000, Integer.parseInt(r.q("page_size"))));
        } catch (NumberFormatException ignored) {
        }
        int page;
        try {
            page = r.q("page") == null ? 1 : Integer.parseInt(r.q("page"));
        } catch (NumberFormatException e) {
            page = -1;
        }
        int pages = Math.max(1, (items.size() + size - 1) / size);
        if (page < 1 || page > pages) throw detail(404, "Invalid page.");
        List<Object> results = new ArrayList<>();
        for (T item : items.subList((page - 1) * size, Math.min(items.size(), page * size))) results.add(view.apply(item));
        return m("count", items.size(), "next", page < pages ? pageUrl(r, page + 1) : null,
                "previous", page > 1 ? pageUrl(r, page - 1) : null, "results", results);
    }

    private static String pageUrl(Req r, int page) {
        Map<String, String> q = new LinkedHashMap<>(r.query);
        q.put("page", String.valueOf(page));
        StringBuilder sb = new StringBuilder(r.origin + "/api/" + r.path);
        String sep = "?";
        for (Map.Entry<String, String> e : q.entrySet()) {
            sb.append(sep).append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
            sep = "&";
        }
        return sb.toString();
    }

    private static String money(double v) { return String.format(Locale.US, "$ %.2f", v); }
    private static double round2(double v) { return Math.round(v * 100) / 100.0; }

    /** Reads a location given as {"latitude","longitude"}, GeoJSON {"coordinates":[lng,lat]}, or that JSON as text. */
    private static Double[] parseLocation(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonPrimitive()) {
            try {
                e = JsonParser.parseString(e.getAsString());
            } catch (RuntimeException ex) {
                throw field("location", "Invalid location.");
            }
        }
        if (!e.isJsonObject()) throw field("location", "Invalid location.");
        JsonObject o = e.getAsJsonObject();
        try {
            if (o.has("coordinates")) {
                JsonArray c = o.getAsJsonArray("coordinates");
                return new Double[]{c.get(1).getAsDouble(), c.get(0).getAsDouble()};
            }
            return new Double[]{o.get("latitude").getAsDouble(), o.get("longitude").getAsDouble()};
        } catch (RuntimeException ex) {
            throw field("location", "Invalid location.");
        }
    }

    // ===================================================================== JSON views

    String mediaUrl(Long mediaId, String origin) {
        Model.Media md = mediaId == null ? null : media.get(mediaId);
        if (md == null) return null;
        return origin + "/media/" + md.id + "/" + URLEncoder.encode(md.fileName, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static Map<String, Object> locationJson(Double lat, Double lng) {
        if (lat == null || lng == null) return null;
        return m("type", "Point", "coordinates", List.of(lng, lat), "latitude", lat, "longitude", lng);
    }

    private Map<String, Object> userJson(Model.User u, String origin) {
        List<Object> parts = new ArrayList<>();
        for (Model.Participation p : participations.values()) {
            if (p.user == u.id) parts.add(m("id", p.id, "tournament", p.tournament, "division", p.division, "create_date", fmt(p.created)));
        }
        Map<String, Object> j = profileJson(u, origin);
        j.put("avatar_thumbnail", mediaUrl(u.avatarMediaId, origin));
        j.put("participations", parts);
        return j;
    }

    private static final List<String> PROFILE = List.of("first_name", "last_name", "phone_number", "birth_date", "gender",
            "tshirt_size", "address_1", "address_2", "city", "country", "state", "zip_code");

    private Map<String, Object> profileJson(Model.User u, String origin) {
        Map<String, Object> j = m("id", u.id, "email", u.email, "username", u.username);
        for (String k : PROFILE) j.put(k, u.get(k));
        j.putAll(m("avatar", mediaUrl(u.avatarMediaId, origin), "approval_status", u.approvalStatus));
        return j;
    }

    Map<String, Object> entryUserJson(Model.User u, String origin) {
        if (u == null) return null;
        String avatar = mediaUrl(u.avatarMediaId, origin);
        return m("first_name", u.get("first_name"), "last_name", u.get("last_name"), "email", u.email, "phone_number",
                u.get("phone_number"), "state", u.get("state"), "city", u.get("city"), "avatar", avatar, "avatar_thumbnail", avatar);
    }

    private Map<String, Object> hostJson(Model.Tournament t, String origin) {
        Model.User h = users.get(t.hostUserId);
        if (h == null) return null;
        return m("id", h.id, "firstName", h.get("first_name"), "lastName", h.get("last_name"), "name", fullName(h),
                "email", h.email, "phone", h.get("phone_number"), "logo", null, "avatar", mediaUrl(h.avatarMediaId, origin),
                "members", new ArrayList<>(t.hostMembers));
    }

    private String entryFeeText(Model.Tournament t) {
        if (t.divisionFees.isEmpty()) return "N/A";
        double min = Collections.min(t.divisionFees.values()), max = Collections.max(t.divisionFees.values());
        return min == max ? String.format(Locale.US, "$%.2f", min) : String.format(Locale.US, "$%.2f - $%.2f", min, max);
    }

    private Map<String, Object> categoryJson(Model.Category c) {
        List<String> names = new ArrayList<>();
        for (Long id : c.species) names.add(species.containsKey(id) ? species.get(id).name : null);
        List<Object> spans = new ArrayList<>();
        for (Model.Timespan ts : c.timespans) spans.add(m("id", ts.id, "name", ts.name, "start", fmt(ts.start), "end", fmt(ts.end)));
        List<Object> rounds = new ArrayList<>();
        for (Model.Round r : c.rounds) rounds.add(roundJson(r));
        return m("id", c.id, "create_date", fmt(c.created), "update_date", fmt(c.updated), "name", c.name, "type", c.type,
                "specie", !names.isEmpty() ? names.get(0) : null, "specie2", names.size() > 1 ? names.get(1) : null,
                "specie3", names.size() > 2 ? names.get(2) : null, "daily_leaderboards_enabled", c.dailyLeaderboards,
                "translate_to_weight", false, "species", new ArrayList<>(c.species), "timespans", spans,
                "bracket_rounds", rounds, "quantity", c.quantity, "tournament", c.tournament);
    }

    private static Map<String, Object> roundJson(Model.Round r) {
        return m("name", r.name, "capacity", r.capacity, "start_date", fmt(r.start), "end_date", fmt(r.end), "id", r.id, "category", r.category);
    }

    /** Fields shared by the tournament and the tournament header shapes. */
    private Map<String, Object> tournamentCommon(Model.Tournament t, String origin) {
        Map<String, String> i = t.info;
        return m("id", t.id, "name", t.name, "first_name", i.get("first_name"), "last_name", i.get("last_name"),
                "phone", nz(i.get("phone")), "email", nz(i.get("email")), "body_of_water", nz(i.get("body_of_water")),
                "state", nz(i.get("state")), "zip_code", nz(i.get("zip_code")), "city", i.get("city"), "country", nz(i.get("country")),
                "address_1", i.get("address_1"), "address_2", i.get("address_2"), "logo", null, "logo_thumbnail", null, "start_date", fmt(t.start), "end_date", fmt(t.end),
                "promoted", t.promoted, "participation_count", participantCount(t.id),
                "location", locationJson(t.latitude, t.longitude), "late_join", t.lateJoin, "approval_status", t.approvalStatus,
                "tournament_type", t.type, "max_entries", t.maxEntries, "entry_fee", entryFeeText(t), "host", hostJson(t, origin));
    }

    private static String nz(String s) { return s == null ? "" : s; }
    private static String fullName(Model.User u) { return (nz(u.get("first_name")) + " " + nz(u.get("last_name"))).trim(); }
    Map<String, Object> headerJson(Model.Tournament t, String origin) { return tournamentCommon(t, origin); }

    Map<String, Object> tournamentJson(Model.Tournament t, String origin) {
        Map<String, Object> j = tournamentCommon(t, origin);
        List<Object> divs = new ArrayList<>();
        t.divisionFees.forEach((id, fee) -> divs.add(m("id", id, "name", divisions.get(id).name, "entry_fee", money(fee),
                "final_fee", money(fee), "refundable_fee", null, "nonrefundable_fee", null, "tournament", t.id, "isOpen", false)));
        List<Object> sp = new ArrayList<>();
        for (Long id : t.species) sp.add(m("id", id, "name", species.get(id).name, "isAdditional", false));
        List<Object> cats = new ArrayList<>();
        for (Model.Category c : categories.values()) if (c.tournament == t.id) cats.add(categoryJson(c));
        List<Object> sponsors = new ArrayList<>();
        for (Model.Sponsor s : t.sponsors) sponsors.add(m("id", s.id, "name", s.name, "description", s.description, "logo", null, "logo_thumbnail", null));
        List<Object> prizes = new ArrayList<>();
        for (Model.Prize p : t.prizes) prizes.add(m("name", p.name, "description", p.description, "image_thumbnail", null, "order", p.order));
        boolean promo = promoCodes.stream().anyMatch(p -> p.tournament == 0 || p.tournament == t.id);
        j.putAll(m("isHostAsAngler", t.hostAsAngler, "overview", t.info.get("overview"), "rules", t.info.get("rules"), "photos", mediaList(t.photos, origin, true),
                "categories", cats, "divisions", divs, "species", sp, "measurement", null, "maxEntry", t.maxEntries,
                "max_entry", t.maxEntries, "show_promo_code", promo, "sponsors", sponsors, "prizes", prizes,
                "rehost_parent", t.rehostParent));
        return j;
    }

    private Map<String, Object> photoJson(Model.Media md, String origin) {
        String url = mediaUrl(md.id, origin);
        return m("id", md.id, "image", url, "caption", md.textParts.get("caption"), "image_thumbnail", url, "image_thumbnail_medium", url,
                "image_thumbnail_large", url, "location", locationJson(md.latitude, md.longitude),
                "validation_status", md.validationStatus, "mobile_create_date", md.mobileCreateDate);
    }

    private Map<String, Object> videoJson(Model.Media md, String origin) {
        return m("id", md.id, "video", mediaUrl(md.id, origin), "video_thumb", null,
                "validation_status", md.validationStatus, "mobile_create_date", md.mobileCreateDate);
    }

    private List<Object> mediaList(List<Long> ids, String origin, boolean photos) {
        List<Object> out = new ArrayList<>();
        for (Long id : ids) if (media.containsKey(id)) out.add(photos ? photoJson(media.get(id), origin) : videoJson(media.get(id), origin));
        return out;
    }

    private static Double weight(Model.Submission s) {
        return Set.of("lb", "kg", "g").contains(s.unit) ? round2(Leaderboard.score(s)) : null;
    }

    private Map<String, Object> idName(Long id, String name) { return m("id", id, "name", name); }

    private Map<String, Object> entryDetailsJson(Model.Submission s, String origin) {
        Model.Participation p = participations.get(s.participation);
        Model.Species sp = species.get(s.species);
        return m("id", s.id, "measured_value", s.measuredValue, "public_comment", s.publicComment, "weight", weight(s),
                "unit", s.unit, "calculated_score", round2(Leaderboard.score(s)), "verified", s.verified,
                "mobile_create_date", fmt(s.mobileCreated), "create_date", fmt(s.created),
                "photos", mediaList(s.photos, origin, true), "videos", mediaList(s.videos, origin, false),
                "species", sp == null ? null : idName(sp.id, sp.name),
                "participation", m("id", p.id, "division", idName(p.division, divisions.get(p.division).name),
                        "user", entryUserJson(users.get(p.user), origin)));
    }

    private Map<String, Object> flatSubmissionJson(Model.Submission s, String origin) {
        return m("id", s.id, "participation", s.participation, "create_date", fmt(s.created), "species", s.species,
                "measured_value", s.measuredValue, "photos", mediaList(s.photos, origin, true), "videos", mediaList(s.videos, origin, false),
                "unit", s.unit, "weight", weight(s), "verified", s.verified, "public_comment", s.publicComment);
    }

    private Map<String, Object> apiSubmissionJson(Model.Submission s, String origin) {
        Model.Participation p = participations.get(s.participation);
        Model.Tournament t = tournaments.get(s.tournament);
        Model.Species sp = species.get(s.species);
        Model.User u = users.get(s.user);
        return m("id", s.id, "measured_value", s.measuredValue, "unit", s.unit, "weight", weight(s),
                "score", round2(Leaderboard.score(s)), "public_comment", s.publicComment, "mobile_create_date", fmt(s.mobileCreated),
                "create_date", fmt(s.created), "verified", s.verified, "species", sp == null ? null : idName(sp.id, sp.name),
                "photos", mediaList(s.photos, origin, true), "videos", mediaList(s.videos, origin, false),
                "participation", m("id", p.id, "tournament", idName(t.id, t.name),
                        "division", idName(p.division, divisions.get(p.division).name),
                        "user", m("id", u.id, "first_name", u.get("first_name"), "last_name", u.get("last_name"), "email", u.email,
                                "phone_number", u.get("phone_number"), "avatar_thumbnail", mediaUrl(u.avatarMediaId, origin))));
    }

    // ===================================================================== auth and account

    private Res login(Req r, String[] g) {
        JsonObject o = r.obj();
        String email = str(o, "email"), password = str(o, "password");
        Map<String, Object> errors = new LinkedHashMap<>();
        if (email == null || email.isBlank()) errors.put("email", List.of("This field is required."));
        if (password == null || password.isEmpty()) errors.put("password", List.of("This field is required."));
        if (!errors.isEmpty()) throw new ApiError(400, errors);
        Model.User u = findUser(email.trim());
        if (u == null || !checkPassword(u, password)) throw nonField("Unable to log in with provided credentials.");
        return json(200, m("token", u.token));
    }

    private static String passwordProblem(String p) {
        if (p.length() < 8) return "This password is too short. It must contain at least 8 characters.";
        if (p.chars().allMatch(Character::isDigit)) return "This password is entirely numeric.";
        return null;
    }

    private Res register(Req r, String[] g) {
        JsonObject o = r.obj();
        String email = str(o, "email"), p1 = str(o, "password1"), p2 = str(o, "password2");
        Map<String, Object> errors = new LinkedHashMap<>();
        if (email == null || email.isBlank()) errors.put("email", List.of("This field is required."));
        else if (!EMAIL.matcher(email.trim()).matches()) errors.put("email", List.of("Enter a valid email address."));
        else if (findUser(email.trim()) != null) errors.put("email", List.of("A user is already registered with this e-mail address."));
        if (p1 == null || p1.isEmpty()) errors.put("password1", List.of("This field is required."));
        else if (passwordProblem(p1) != null) errors.put("password1", List.of(passwordProblem(p1)));
        if (p2 == null || p2.isEmpty()) errors.put("password2", List.of("This field is required."));
        Boolean tos = collect(errors, () -> bool(o, "tos_acceptance"));
        if (!Boolean.TRUE.equals(tos) && !errors.containsKey("tos_acceptance")) errors.put("tos_acceptance", List.of("You must accept the terms of service."));
        if (errors.isEmpty() && !p1.equals(p2)) errors.put("non_field_errors", List.of("The two password fields didn't match."));
        if (!errors.isEmpty()) throw new ApiError(400, errors);
        Model.User u = users.get(createUser(email.trim(), p1, str(o, "first_name"), str(o, "last_name")));
        u.profile.put("phone_number", str(o, "phone_number"));
        return json(201, m("key", u.token));
    }

    private Res passwordReset(Req r, String[] g) {
        String email = str(r.obj(), "email");
        if (email == null || email.isBlank()) throw field("email", "This field is required.");
        if (!EMAIL.matcher(email.trim()).matches()) throw field("email", "Enter a valid email address.");
        Model.PasswordReset pr = new Model.PasswordReset();
        pr.email = email.trim(); pr.knownUser = findUser(pr.email) != null;
        // The reset request is only appended to passwordResets for tests to inspect, with
        // knownUser noting whether the address belongs to a user. No e-mail is sent, even though
        // the answer says one was, and the same answer comes back for an unknown address.
        passwordResets.add(pr);
        return json(200, m("success", "Password reset e-mail has been sent."));
    }

    /** Errors go in non_field_errors: the app reads only detail and non_field_errors here. */
    private Res passwordChange(Req r, String[] g) {
        Model.User u = need(r);
        JsonObject o = r.obj();
        String p1 = str(o, "new_password1"), p2 = str(o, "new_password2");
        if (p1 == null || p1.isEmpty() || p2 == null || p2.isEmpty()) throw nonField("Both new password fields are required.");
        if (!p1.equals(p2)) throw nonField("The two password fields didn't match.");
        if (passwordProblem(p1) != null) throw nonField(passwordProblem(p1));
        u.passwordHash = hashPassword(p1);
        return json(200, m("success", "New password has been saved."));
    }

    private Res patchUser(Req r, String[] g) {
        Model.User u = need(r);
        Map<String, Object> errors = new LinkedHashMap<>();
        Http.Part avatar = null;
        if (r.contentType().startsWith("multipart/")) {
            avatar = r.parts().get("avatar");
            if (avatar != null && (avatar.fileName == null || avatar.data.length == 0)) errors.put("avatar", List.of("The submitted file is empty."));
            else if (avatar != null && !isImage(avatar)) errors.put("avatar", List.of("Upload a valid image. The file you uploaded was either not an image or a corrupted image."));
        }
        JsonObject o = r.obj();
        Map<String, String> values = new LinkedHashMap<>();
        for (String k : PROFILE) if (o.has(k)) values.put(k, collect(errors, () -> str(o, k)));
        if (o.has("email")) values.put("email", collect(errors, () -> str(o, "email")));
        String gender = values.get("gender");
        if (gender != null && !gender.isEmpty() && !gender.equalsIgnoreCase("M") && !gender.equalsIgnoreCase("F")) {
            errors.put("gender", List.of("\"" + gender + "\" is not a valid choice."));
        }
        String birth = values.get("birth_date");
        if (birth != null && !birth.isEmpty()) {
            try {
                LocalDate.parse(birth);
            } catch (RuntimeException e) {
                errors.put("birth_date", List.of("Date has wrong format. Use one of these formats instead: YYYY-MM-DD."));
            }
        }
        String email = values.get("email");
        if (o.has("email")) {
            Model.User other = email == null ? null : findUser(email);
            if (email == null || !EMAIL.matcher(email).matches()) errors.put("email", List.of("Enter a valid email address."));
            else if (other != null && other != u) errors.put("email", List.of("A user is already registered with this e-mail address."));
        }
        if (!errors.isEmpty()) throw new ApiError(400, errors);
        values.forEach((k, v) -> {
            String val = v == null || v.isEmpty() ? null : k.equals("gender") ? v.toUpperCase(Locale.ROOT) : v;
            if (k.equals("email")) u.email = u.username = val;
            else u.profile.put(k, val);
        });
        if (avatar != null) u.avatarMediaId = storeMedia(u.id, "avatar", avatar, r).id;
        return json(200, userJson(u, r.origin));
    }

    private static boolean isImage(Http.Part p) {
        if (p.contentType != null && p.contentType.startsWith("image/") && !p.contentType.equals("image/*")) return true;
        byte[] d = p.data;
        return d.length > 3 && ((d[0] & 0xff) == 0xFF && (d[1] & 0xff) == 0xD8 // JPEG
                || (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G'
                || d[0] == 'G' && d[1] == 'I' && d[2] == 'F'
                || d.length > 11 && d[8] == 'W' && d[9] == 'E' && d[10] == 'B' && d[11] == 'P');
    }

    private Model.Media storeMedia(long owner, String kind, Http.Part file, Req r) {
        return storeMedia(owner, kind, file.fileName.isBlank() ? kind : file.fileName,
                file.contentType == null ? "application/octet-stream" : file.contentType, file.data, r.form());
    }

    private Model.Media storeMedia(long owner, String kind, String fileName, String contentType, byte[] data,
                                   Map<String, String> textParts) {
        Model.Media md = new Model.Media();
        md.id = nextId("media"); md.owner = owner; md.kind = kind; md.fileName = fileName;
        md.contentType = contentType; md.bytes = data; md.checksum = sha256(data);
        md.textParts.putAll(textParts);
        media.put(md.id, md);
        return md;
    }

    private Res serveMedia(String path) {
        String[] seg = path.split("/");
        Model.Media md = null;
        try {
            md = seg.length > 2 ? media.get(Long.parseLong(seg[2])) : null;
        } catch (NumberFormatException ignored) {
        }
        if (md == null) throw notFound();
        String type = md.contentType.endsWith("/*") ? "application/octet-stream" : md.contentType;
        return new Res(200, type, md.bytes);
    }

    private Res pushToken(Req r, String[] g) {
        Model.User u = need(r);
        JsonObject o = r.obj();
        String token = str(o, "token"), device = str(o, "device_id"), platform = str(o, "platform");
        if (token == null || token.isBlank()) throw field("token", "This field is required.");
        if (platform == null) platform = "android";
        if (!platform.equals("android") && !platform.equals("ios")) throw field("platform", "\"" + platform + "\" is not a valid choice.");
        Model.PushToken pt = null;
        for (Model.PushToken x : pushTokens.values()) {
            if (x.user == u.id && (device != null && device.equals(x.deviceId) || token.equals(x.token))) pt = x;
        }
        int status = pt == null ? 201 : 200;
        if (pt == null) {
            pt = new Model.PushToken();
            pt.id = nextId("push"); pt.user = u.id;
            pushTokens.put(pt.id, pt);
        }
        pt.token = token; pt.deviceId = device; pt.platform = platform;
        return json(status, m("id", pt.id, "token", pt.token, "device_id", pt.deviceId, "platform", pt.platform));
    }

    // ===================================================================== tournaments

    /** Tournament lists: approved ones (plus the caller's own), search, start_date__gt and ordering. */
    private List<Model.Tournament> searchTournaments(Req r) {
        String search = r.q("search") == null ? "" : r.q("search").trim().toLowerCase(Locale.ROOT);
        Instant after = Http.parseTime(r.q("start_date__gt"));
        if (r.q("start_date__gt") != null && after == null) throw field("start_date__gt", "Enter a valid date/time.");
        List<Model.Tournament> list = new ArrayList<>();
        for (Model.Tournament t : tournaments.values()) {
            if (!"ap".equals(t.approvalStatus) && !isHost(t, r.user)) continue;
            if (after != null && (t.start == null || !t.start.isAfter(after))) continue;
            Model.User h = users.get(t.hostUserId);
            String hay = String.join(" ", nz(t.name), nz(t.info.get("body_of_water")), nz(t.info.get("city")),
                    nz(t.info.get("state")), h == null ? "" : fullName(h)).toLowerCase(Locale.ROOT);
            if (!search.isEmpty() && !hay.contains(search)) continue;
            list.add(t);
        }
        order(r, list);
        return list;
    }

    private void order(Req r, List<Model.Tournament> list) {
        String ordering = r.q("ordering") == null || r.q("ordering").isBlank() ? "start_date" : r.q("ordering").trim();
        boolean desc = ordering.startsWith("-");
        String f = desc ? ordering.substring(1) : ordering;
        Comparator<Model.Tournament> cmp;
        switch (f) {
            case "name" -> cmp = Comparator.comparing(t -> nz(t.name), String.CASE_INSENSITIVE_ORDER);
            case "end_date" -> cmp = Comparator.comparing(t -> t.end, Comparator.nullsLast(Comparator.naturalOrder()));
            case "participation_count" -> cmp = Comparator.comparingLong(t -> participantCount(t.id));
            case "distance" -> {
                String[] pt = r.q("ordering_point") == null ? new String[0] : r.q("ordering_point").split(",");
                double lng0, lat0;
                try {
                    lng0 = Double.parseDouble(pt[0].trim());
                    lat0 = Double.parseDouble(pt[1].trim());
                } catch (RuntimeException e) {
                    throw field("ordering_point", "Give the point as \"<longitude>,<latitude>\".");
                }
                cmp = Comparator.comparingDouble(t -> t.latitude == null || t.longitude == null
                        ? Double.MAX_VALUE : distanceKm(lat0, lng0, t.latitude, t.longitude));
            }
            default -> cmp = Comparator.comparing(t -> t.start, Comparator.nullsLast(Comparator.naturalOrder()));
        }
        list.sort((desc ? cmp.reversed() : cmp).thenComparingLong(t -> t.id));
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private Res homeScreen(Req r, String[] g) {
        Model.User u = need(r);
        List<Model.Tournament> list = new ArrayList<>();
        for (Model.Tournament t : tournaments.values()) if (isHost(t, u) || participationOf(t.id, u.id) != null) list.add(t);
        list.sort(Comparator.comparing((Model.Tournament t) -> t.start, Comparator.nullsLast(Comparator.naturalOrder())).thenComparingLong(t -> t.id));
        return json(200, page(r, list, 32, t -> tournamentJson(t, r.origin)));
    }

    /** Create (existing == null), update (existing) or rehost (parent) from a NewTournamentRequest body. */
    private Res saveTournament(Req r, Model.Tournament existing, Model.Tournament parent) {
        Model.User u = need(r);
        JsonObject o = r.obj();
        boolean partial = existing != null;
        Model.Tournament t = existing != null ? existing : new Model.Tournament();
        Map<String, Object> errors = new LinkedHashMap<>();
        Map<String, String> text = new LinkedHashMap<>();
        String[][] required = {{"name", "name"}, {"phone", "phone"}, {"email", "email"}, {"body_of_water", "body_of_water"},
                {"zip_code", "zip"}, {"state", "state"}};
        for (String[] f : required) {
            if (partial && !o.has(f[0])) continue;
            String v = collect(errors, () -> str(o, f[0]));
            if (v == null || v.isBlank()) errors.putIfAbsent(f[1], List.of("This field is required."));
            else text.put(f[0], v.trim());
        }
        for (String k : List.of("first_name", "last_name", "country", "city", "address_1", "address_2", "overview", "rules")) {
            if (o.has(k)) text.put(k, collect(errors, () -> str(o, k)));
        }
        if (text.get("email") != null && !EMAIL.matcher(text.get("email")).matches()) errors.put("email", List.of("Enter a valid email address."));
        Instant start = !partial || o.has("start_date") ? collect(errors, () -> Http.timeField(o, "start_date", true)) : t.start;
        Instant end = !partial || o.has("end_date") ? collect(errors, () -> Http.timeField(o, "end_date", true)) : t.end;
        if (start != null && end != null && !end.isAfter(start)) errors.put("end_date", List.of("End date must be after the start date."));
        String type = o.has("tournament_type") ? collect(errors, () -> str(o, "tournament_type")) : null;
        if (type != null && !type.equals("standard") && !type.equals("bracket")) {
            errors.put("tournament_type", List.of("\"" + type + "\" is not a valid choice."));
        }
        Double[] loc = o.has("location") ? collect(errors, () -> parseLocation(o.get("location"))) : null;
        Boolean hostAsAngler = collect(errors, () -> bool(o, o.has("hostAsAngler") ? "hostAsAngler" : "isHostAsAngler"));
        Boolean lateJoin = collect(errors, () -> bool(o, "late_join"));
        Long maxEntries = collect(errors, () -> lng(o, "max_entries"));

        List<Object[]> divs = !partial || o.has("divisions") ? refs(o, "divisions", divisions, errors) : null;
        List<Object[]> sps = !partial || o.has("species") ? refs(o, "species", species, errors) : null;
        if (!errors.isEmpty()) throw new ApiError(400, errors);

        if (text.containsKey("name")) t.name = text.remove("name");
        t.info.putAll(text);
        t.start = start; t.end = end;
        if (type != null) t.type = type;
        if (loc != null) {
            t.latitude = loc[0]; t.longitude = loc[1];
        }
        if (hostAsAngler != null) t.hostAsAngler = hostAsAngler;
        if (lateJoin != null) t.lateJoin = lateJoin;
        if (o.has("max_entries")) t.maxEntries = maxEntries;
        if (divs != null) {
            t.divisionFees.clear();
            for (Object[] d : divs) {
                long id = d[0] instanceof Long l ? l : divisionByName((String) d[0]).id;
                t.divisionFees.put(id, round2((Double) d[1]));
            }
        }
        if (sps != null) {
            t.species.clear();
            for (Object[] s : sps) {
                long id = s[0] instanceof Long l ? l : speciesByName((String) s[0]).id;
                if (!t.species.contains(id)) t.species.add(id);
            }
        }
        if (existing != null) return json(200, tournamentJson(t, r.origin));

        t.id = nextId("tournament"); t.hostUserId = u.id;
        t.hostMembers.add(u.id);
        t.info.putIfAbsent("first_name", u.get("first_name"));
        t.info.putIfAbsent("last_name", u.get("last_name"));
        t.approvalStatus = "ap".equals(u.approvalStatus) ? "ap" : "p";
        tournaments.put(t.id, t);
        if (parent != null) {
            t.rehostParent = parent.id;
            for (Model.Category pc : new ArrayList<>(categories.values())) {
                if (pc.tournament != parent.id) continue;
                long copyId = addCategory(t.id, pc.name, pc.type, pc.species.stream().filter(t.species::contains).toList(), pc.quantity);
                Model.Category copy = categories.get(copyId);
                copy.copiedFrom = pc.id; copy.dailyLeaderboards = pc.dailyLeaderboards;
                for (Model.Round pr : pc.rounds) addBracketRound(copyId, pr.name, pr.capacity, pr.start, pr.end);
            }
        }
        if (t.hostAsAngler) createParticipation(t.id, u.id, t.divisionFees.keySet().iterator().next(), null);
        return json(201, tournamentJson(t, r.origin));
    }

    /**
     * Reads [{"id": n} | {"name": s}] (species) or [{"entry_fee": x, "division": {"id": n} | {"name": s}}]
     * (divisions) into {id or name, fee} pairs; item errors are a list aligned with the input, as DRF does.
     */
    private List<Object[]> refs(JsonObject o, String key, Map<Long, ?> known, Map<String, Object> errors) {
        boolean div = key.equals("divisions");
        JsonElement e = o.get(key);
        List<Object[]> out = new ArrayList<>();
        if (e == null || !e.isJsonArray() || e.getAsJsonArray().isEmpty()) {
            errors.put(key, List.of(m(div ? "non_field_errors" : "id", List.of("At least one " + (div ? "division" : "species") + " is required."))));
            return out;
        }
        List<Object> itemErrors = new ArrayList<>();
        boolean bad = false;
        for (JsonElement item : e.getAsJsonArray()) {
            Map<String, Object> ie = new LinkedHashMap<>(), re = new LinkedHashMap<>();
            JsonObject io = item.isJsonObject() ? item.getAsJsonObject() : new JsonObject();
            Double fee = div ? collect(ie, () -> num(io, "entry_fee")) : null;
            if (div && fee == null) ie.putIfAbsent("entry_fee", List.of("This field is required."));
            else if (div && fee < 0) ie.put("entry_fee", List.of("Ensure this value is greater than or equal to 0."));
            JsonObject ro = !div ? io : io.has("division") && io.get("division").isJsonObject() ? io.getAsJsonObject("division") : new JsonObject();
            Long id = collect(re, () -> lng(ro, "id"));
            String name = collect(re, () -> str(ro, "name"));
            Object ref = null;
            if (id != null && known.containsKey(id)) ref = id;
            else if (id != null) re.put("id", List.of(invalidPk(id)));
            else if (name != null && !name.isBlank()) ref = name.trim();
            else re.putIfAbsent("name", List.of("This field is required."));
            if (div && !re.isEmpty()) ie.put("division", re);
            else ie.putAll(re);
            itemErrors.add(ie);
            bad |= !ie.isEmpty();
            out.add(new Object[]{ref, fee});
        }
        if (bad) errors.put(key, itemErrors);
        return out;
    }

    private Res deleteTournament(Req r, String[] g) {
        Model.Tournament t = hosted(r, g[0]);
        tournaments.remove(t.id);
        categories.values().removeIf(c -> c.tournament == t.id);
        submissions.values().removeIf(s -> s.tournament == t.id);
        participations.values().removeIf(p -> p.tournament == t.id);
        checkouts.values().removeIf(c -> c.tournament == t.id);
        lottoOrders.keySet().removeIf(k -> k.startsWith(t.id + "/"));
        return new Res(204, "application/json", new byte[0]);
    }

    /** Category of tournament T by id, or the rehost copy of a parent category with that id. */
    private Model.Category categoryOr404(Model.Tournament t, String id) {
        long cid = Long.parseLong(id);
        for (Model.Category c : categories.values()) {
            if (c.tournament == t.id && (c.id == cid || Long.valueOf(cid).equals(c.copiedFrom))) return c;
        }
        throw notFound();
    }

    private Res addCategory(Req r, String[] g) {
        Model.Tournament t = hosted(r, g[0]);
        JsonObject o = r.obj();
        Map<String, Object> errors = new LinkedHashMap<>();
        String name = collect(errors, () -> str(o, "name"));
        String type = collect(errors, () -> str(o, "type"));
        Long quantity = collect(errors, () -> lng(o, "quantity"));
        if (name == null || name.isBlank()) errors.putIfAbsent("name", List.of("This field is required."));
        if (type == null || type.isBlank()) errors.putIfAbsent("type", List.of("This field is required."));
        else if (!CATEGORY_TYPES.contains(type)) errors.put("type", List.of("\"" + type + "\" is not a valid choice."));
        if (quantity != null && quantity < 1) errors.put("quantity", List.of("Ensure this value is greater than or equal to 1."));
        if ("Stringer".equals(type) && quantity == null && !errors.containsKey("quantity")) {
            errors.put("quantity", List.of("This field is required for Stringer categories."));
        }
        List<Long> ids = new ArrayList<>();
        JsonElement se = o.get("species");
        if (se != null && !se.isJsonNull()) {
            if (!se.isJsonArray()) errors.put("species", List.of("Expected a list of items."));
            else for (JsonElement e : se.getAsJsonArray()) {
                long id;
                try {
                    id = e.getAsLong();
                } catch (RuntimeException ex) {
                    errors.put("species", List.of("Incorrect type. Expected pk value."));
                    break;
                }
                if (!t.species.contains(id)) {
                    errors.put("species", List.of(invalidPk(id)));
                    break;
                }
                ids.add(id);
            }
        }
        List<Model.Round> rounds = o.has("bracket_rounds") ? collect(errors, () -> parseRounds(o.get("bracket_rounds"), "bracket_rounds")) : null;
        if ("Grand Slam".equals(type) && ids.size() < 2 && !errors.containsKey("species")) {
            errors.put("species", List.of("A Grand Slam needs at least two species."));
        }
        if (!errors.isEmpty()) throw new ApiError(400, errors);
        Model.Category c = categories.get(addCategory(t.id, name.trim(), type, ids, quantity == null ? null : quantity.intValue()));
        if (rounds != null) {
            for (Model.Round rd : rounds) {
                rd.id = nextId("round"); rd.category = c.id;
                c.rounds.add(rd);
            }
        }
        return json(201, categoryJson(c));
    }

    /** Reads a JSON array of bracket rounds; item errors come back as a list aligned with the input. */
    private List<Model.Round> parseRounds(JsonElement e, String key) {
        if (e == null || e.isJsonNull()) return new ArrayList<>();
        if (!e.isJsonArray()) throw field(key, "Expected a list of items.");
        List<Model.Round> out = new ArrayList<>();
        List<Object> itemErrors = new ArrayList<>();
        boolean bad = false;
        for (JsonElement item : e.getAsJsonArray()) {
            Map<String, Object> ie = new LinkedHashMap<>();
            JsonObject o = item.isJsonObject() ? item.getAsJsonObject() : new JsonObject();
            Model.Round rd = new Model.Round();
            rd.name = collect(ie, () -> str(o, "name"));
            if (rd.name == null || rd.name.isBlank()) ie.putIfAbsent("name", List.of("This field is required."));
            Long cap = collect(ie, () -> lng(o, "capacity"));
            if (cap == null || cap < 1) ie.putIfAbsent("capacity", List.of("Ensure this value is greater than or equal to 1."));
            else rd.capacity = cap.intValue();
            rd.start = roundTime(o, "start_date", "startMillis", ie);
            rd.end = roundTime(o, "end_date", "endMillis", ie);
            if (rd.start != null && rd.end != null && !rd.end.isAfter(rd.start)) ie.put("end_date", List.of("End date must be after the start date."));
            Long id = collect(ie, () -> lng(o, "id"));
            rd.id = id == null ? 0 : id;
            itemErrors.add(ie);
            bad |= !ie.isEmpty();
            out.add(rd);
        }
        if (bad) throw new ApiError(400, m(key, itemErrors));
        return out;
    }

    private static Instant roundTime(JsonObject o, String key, String millisKey, Map<String, Object> errors) {
        Long millis = collect(errors, () -> lng(o, millisKey));
        if (o.has(key) && !o.get(key).isJsonNull()) return collect(errors, () -> Http.timeField(o, key, true));
        if (millis != null && millis > 0) return Instant.ofEpochMilli(millis);
        errors.put(key, List.of("This field is required."));
        return null;
    }

    private Res bracketRounds(Req r, String[] g) {
        Model.Tournament t = hosted(r, g[0]);
        Model.Category c = categoryOr404(t, g[1]);
        JsonElement body = r.jsonBody();
        if (!body.isJsonArray()) throw nonField("Expected a list of items but got type \"dict\".");
        List<Model.Round> incoming = parseRounds(body, "bracket_rounds");
        List<Model.Round> result = new ArrayList<>();
        for (Model.Round in : incoming) {
            Model.Round target = c.rounds.stream().filter(x -> x.id == in.id).findFirst().orElse(null);
            if (target == null) {
                target = in;
                target.id = nextId("round");
            } else {
                target.name = in.name; target.capacity = in.capacity; target.start = in.start; target.end = in.end;
            }
            target.category = c.id;
            result.add(target);
        }
        c.rounds = result; c.updated = Instant.now();
        List<Object> out = new ArrayList<>();
        for (Model.Round rd : result) out.add(roundJson(rd));
        return json(200, out);
    }

    // ===================================================================== participants and invitations

    private Map<String, Object> participantJson(Model.Participation p, String origin) {
        Model.User u = users.get(p.user);
        Map<String, Object> user = profileJson(u, origin);
        return m("id", p.id, "create_date", fmt(p.created), "user", user, "tournament", p.tournament, "division", p.division);
    }

    private List<Model.Participation> participantsOf(Model.Tournament t, String search) {
        String q = search == null ? "" : search.trim().toLowerCase(Locale.ROOT);
        List<Model.Participation> list = new ArrayList<>();
        for (Model.Participation p : participations.values()) {
            if (p.tournament != t.id) continue;
            Model.User u = users.get(p.user);
            String hay = (fullName(u) + " " + nz(u.email) + " " + nz(u.get("phone_number"))).toLowerCase(Locale.ROOT);
            if (q.isEmpty() || hay.contains(q)) list.add(p);
        }
        return list;
    }

    private Res listParticipants(Req r, String[] g) {
        need(r);
        Model.Tournament t = tournamentOr404(g[0]);
        return json(200, page(r, participantsOf(t, r.q("search")), 20, p -> participantJson(p, r.origin)));
    }

    /** Why this user may not join now, or null. */
    private String joinProblem(Model.Tournament t, Model.User u) {
        if (participationOf(t.id, u.id) != null) return "You have already joined this tournament.";
        Instant now = Instant.now();
        if (t.end != null && now.isAfter(t.end)) return "This tournament has ended.";
        if (t.start != null && now.isAfter(t.start) && !t.lateJoin) return "This tournament does not allow late joining.";
        if (t.maxEntries != null && t.maxEntries > 0 && participantCount(t.id) >= t.maxEntries) return "This tournament is full.";
        return null;
    }

    private Res join(Req r, String[] g) {
        Model.User u = need(r);
        Model.Tournament t = tournamentOr404(g[0]);
        JsonObject o = r.obj();
        Map<String, Object> errors = new LinkedHashMap<>();
        Long user = collect(errors, () -> lng(o, "user"));
        Long division = collect(errors, () -> lng(o, "division"));
        if (user != null && user != u.id) errors.put("user", List.of("You can only join as yourself."));
        if (division == null) errors.putIfAbsent("division", List.of("This field is required."));
        else if (!t.divisionFees.containsKey(division)) errors.put("division", List.of(invalidPk(division)));
        if (!errors.isEmpty()) throw new ApiError(400, errors);
        String problem = joinProblem(t, u);
        if (problem != null) throw nonField(problem);
        double fee = t.divisionFees.get(division);
        if (fee > 0) {
            throw new ApiError(400, m("payment", m("total", List.of("This division has an entry fee of " + money(fee) + "; pay through the checkout."))));
        }
        Model.Participation p = createParticipation(t.id, u.id, division, null);
        return json(201, m("id", p.id, "tournament", p.tournament, "user", p.user, "division", p.division));
    }

    private Res leave(Req r, String[] g) {
        Model.User u = need(r);
        Model.Tournament t = tournamentOr404(g[0]);
        Model.Participation p = participations.get(Long.parseLong(g[1]));
        if (p == null || p.tournament != t.id) throw notFound();
        if (!isHost(t, u) && p.user != u.id) throw detail(403, "You do not have permission to perform this action.");
        participations.remove(p.id);
        submissions.values().removeIf(s -> s.participation == p.id);
        return new Res(204, "application/json", new byte[0]);
    }

    private Res participantsPdf(Req r, String[] g) {
        Model.Tournament t = hosted(r, g[0]);
        List<String> lines = new ArrayList<>();
        int n = 0;
        for (Model.Participation p : participantsOf(t, null)) {
            Model.User u = users.get(p.user);
            lines.add(String.format(Locale.US, "%d. %s  %s  %s  %s  joined %s", ++n, fullName(u), nz(u.email),
                    nz(u.get("phone_number")), divisions.get(p.division).name, p.created.atZone(ZoneOffset.UTC).toLocalDate()));
        }
        if (lines.isEmpty()) lines.add("No participants yet.");
        return new Res(200, "application/pdf", Pdf.document(t.name + " participants (" + n + ")", lines));
    }

    /** invitations/ (chosen e-mails; host or participant), email_all/ and text_all/ (all participants; host only);
     *  answers the number queued. */
    private Res invite(Req r, String[] g) {
        Model.User u = need(r);
        Model.Tournament t = tournamentOr404(g[0]);
        String channel = r.path.endsWith("text_all/") ? "text_all" : r.path.endsWith("email_all/") ? "email_all" : "email";
        if (!isHost(t, u) && (!channel.equals("email") || participationOf(t.id, u.id) == null)) {
            throw detail(403, "You do not have permission to perform this action.");
        }
        JsonObject o = r.obj();
        Map<String, Object> errors = new LinkedHashMap<>();
        String subject = collect(errors, () -> str(o, "subject"));
        String message = collect(errors, () -> str(o, channel.equals("email") ? "message_body" : "message"));
        if (message == null || message.isBlank()) errors.put("content", List.of("This field is required."));
        if (channel.equals("email_all") && (subject == null || subject.isBlank())) errors.put("subject", List.of("This field is required."));
        List<String> recipients = new ArrayList<>();
        if (channel.equals("email")) {
            JsonElement e = o.get("emails");
            if (e == null || !e.isJsonArray() || e.getAsJsonArray().isEmpty()) errors.put("emails", List.of("This list may not be empty."));
            else for (JsonElement x : e.getAsJsonArray()) {
                String addr = x.isJsonPrimitive() ? x.getAsString().trim().toLowerCase(Locale.ROOT) : "";
                if (!EMAIL.matcher(addr).matches()) {
                    errors.put("emails", List.of("Enter a valid email address: " + addr));
                    break;
                }
                if (!recipients.contains(addr)) recipients.add(addr);
            }
        } else {
            for (Model.Participation p : participantsOf(t, null)) {
                Model.User pu = users.get(p.user);
                String to = channel.equals("text_all") ? pu.get("phone_number") : pu.email;
                if (pu.id != u.id && to != null && !to.isBlank() && !recipients.contains(to)) recipients.add(to);
            }
        }
        if (!errors.isEmpty()) throw new ApiError(400, errors);
        // Each recipient only gets an Invitation record that tests read through invitations().
        // Nothing is e-mailed or texted, although the answer counts them as queued. Duplicate
        // addresses were dropped above, and the sender is left out of email_all and text_all.
        for (String to : recipients) {
            Model.Invitation inv = new Model.Invitation();
            inv.id = nextId("invitation"); inv.tournament = t.id; inv.inviter = u.id; inv.channel = channel;
            inv.recipient = to; inv.subject = channel.equals("text_all") ? null : subject; inv.message = message;
            invitations.add(inv);
        }
        return json(200, recipients.size());
    }

    // ===================================================================== checkout (billing stand-in)

    private Model.Checkout checkoutOf(long tournament, long user) {
        Model.Checkout found = null;
        for (Model.Checkout c : checkouts.values()) if (c.tournament == tournament && c.user == user) found = c;
        return found;
    }

    private static Map<String, Object> checkoutJson(Model.Checkout c) {
        return m("participation_id", c.participation, "checkout_participation_id", c.id, "promo_code", c.promoCode,
                "amount_off", c.amountOff, "percent_off", c.percentOff, "promo_code_state", c.promoCode == null ? null : "valid",
                "division_id", c.division, "payment_status", c.paid ? "done" : "unfinished", "total_amount", c.amountDue);
    }

    /** ApiService.paymentStatus: done (joined), unfinished (open checkout) or not_started. */
    private Res paymentStatus(Req r, String[] g) {
        Model.User u = need(r);
        Model.Tournament t = tournamentOr404(g[0]);
        Model.Participation p = participationOf(t.id, u.id);
        Model.Checkout c = checkoutOf(t.id, u.id);
        if (p != null) {
            Model.Checkout paid = p.checkout == null ? null : checkouts.get(p.checkout);
            return json(200, m("payment_status", "done", "participation_id", p.id, "checkout_participation_id", p.checkout,
                    "division_id", p.division, "total_amount", paid != null ? paid.amountDue : t.divisionFees.getOrDefault(p.division, 0.0)));
        }
        if (c != null) return json(200, m("payment_status", c.paid ? "done" : "unfinished", "participation_id", c.participation,
                "checkout_participation_id", c.id, "division_id", c.division, "total_amount", c.amountDue));
        return json(200, m("payment_status", "not_started"));
    }

    /** ApiService.joinCheckout: opens or updates the user's checkout, applying or removing a promo code. */
    private Res joinCheckout(Req r, String[] g) {
        Model.User u = need(r);
        Model.Tournament t = tournamentOr404(g[0]);
        JsonObject o = r.obj();
        Long user, division;
        Double total;
        Boolean remove;
        String code;
        try {
            user = lng(o, "user");
            division = lng(o, "division");
            total = num(o, "total");
            remove = bool(o, "remove_code");
            code = str(o, "promo_code");
        } catch (ApiError e) {
            throw detail(400, "Invalid request: " + Http.GSON.toJson(e.body));
        }
        if (user != null && user != u.id) throw detail(400, "You can only check out for yourself.");
        if (division == null || !t.divisionFees.containsKey(division)) throw detail(400, "Invalid division.");
        Model.Participation joined = participationOf(t.id, u.id);
        if (joined != null) {
            if (joined.checkout != null) return json(200, checkoutJson(checkouts.get(joined.checkout)));
            throw detail(400, "You have already joined this tournament.");
        }
        String problem = joinProblem(t, u);
        if (problem != null) throw detail(400, problem);
        double fee = t.divisionFees.get(division);
        if (fee <= 0) throw detail(400, "This division is free; join it directly.");
        Model.PromoCode promo = null;
        if (!Boolean.TRUE.equals(remove) && code != null && !code.isBlank()) {
            for (Model.PromoCode p : promoCodes) {
                if ((p.tournament == 0 || p.tournament == t.id) && p.code.equalsIgnoreCase(code.trim())) promo = p;
            }
            if (promo == null) throw detail(400, "Invalid promo code.");
        }
        Model.Checkout c = checkoutOf(t.id, u.id);
        if (c == null || c.paid) {
            c = new Model.Checkout();
            c.id = nextId("checkout"); c.tournament = t.id; c.user = u.id;
            checkouts.put(c.id, c);
        }
        c.division = division; c.fee = fee; c.clientTotal = total == null ? fee : total;
        if (Boolean.TRUE.equals(remove)) {
            c.promoCode = null; c.amountOff = c.percentOff = null;
        } else if (promo != null) {
            c.promoCode = promo.code; c.amountOff = promo.amountOff;
            c.percentOff = promo.amountOff == null ? promo.percentOff : null;
        }
        c.amountDue = round2(c.amountOff != null ? Math.max(0, fee - c.amountOff)
                : c.percentOff != null ? fee * (100 - c.percentOff) / 100 : fee);
        return json(200, checkoutJson(c));
    }

    /** ApiService.confirmCheckout: succeeds only once the checkout is paid; returns the participation. */
    private Res confirmCheckout(Req r, String[] g) {
        Model.User u = need(r);
        Model.Tournament t = tournamentOr404(g[0]);
        Model.Checkout c = checkouts.get(Long.parseLong(g[1]));
        if (c == null || c.tournament != t.id || c.user != u.id) throw notFound();
        Long division = lng(r.obj(), "division");
        if (division != null && division != c.division) throw detail(400, "Division does not match the checkout.");
        if (!c.paid) throw detail(402, "Payment has not been completed.");
        markPaid(c.id);
        return json(200, checkoutJson(c));
    }

    private static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private Res checkoutPage(Req r, String[] g) {
        Model.Tournament t = tournamentOr404(g[0]);
        Model.Checkout c = checkouts.get(Long.parseLong(g[1]));
        if (c == null || c.tournament != t.id) throw notFound();
        String promo = c.promoCode == null ? "" : "<p>Promo code " + html(c.promoCode) + " applied.</p>";
        String state = c.paid ? "Paid. You can close this page." : "Awaiting payment from the billing provider.";
        // The provider's return address: the app's web screen closes on a "success" parameter.
        String back = c.paid ? "<a id=\"return\" href=\"?success=true\">Back to the app</a>" : "<a id=\"return\" href=\"?success=false\">Cancel</a>";
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Checkout</title>"
                + (c.paid ? "" : "<meta http-equiv=\"refresh\" content=\"10\">") + "</head><body>"
                + "<h1>" + html(t.name) + "</h1><p>Division: " + html(divisions.get(c.division).name) + "</p>"
                + "<p>Entry fee: " + money(c.fee) + "</p>" + promo + "<p>Amount due: <b>" + money(c.amountDue) + "</b></p>"
                + "<p id=\"status\" data-paid=\"" + c.paid + "\">" + state + "</p>" + back + "</body></html>";
        return Http.text(200, "text/html; charset=utf-8", page);
    }

    // ===================================================================== leaderboards

    private Res leaderboardEndpoints(Req r, String[] g) {
        Model.Tournament t = tournamentOr404(g[0]);
        Map<String, Object> out = new LinkedHashMap<>();
        for (Long d : t.divisionFees.keySet()) {
            Map<String, Object> byCategory = new LinkedHashMap<>();
            for (Model.Category c : categories.values()) {
                if (c.tournament != t.id) continue;
                byCategory.put(String.valueOf(c.id), m("category_name", c.name,
                        "endpoint", "v1/tournaments/" + t.id + "/divisions/" + d + "/categories/" + c.id + "/leaderboard/"));
            }
            out.put(String.valueOf(d), byCategory);
        }
        return json(200, out);
    }

    private static final Pattern DATE_RANGE = Pattern.compile("(\\d{1,2}-\\d{1,2}-\\d{1,4})/(\\d{1,2}-\\d{1,2}-\\d{1,4})/");
    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("d-M-u");

    private Res leaderboard(Req r, String[] g) {
        Model.Tournament t = tournamentOr404(g[0]);
        long d = Long.parseLong(g[1]);
        if (!t.divisionFees.containsKey(d)) throw notFound();
        Model.Category c = categoryOr404(t, g[2]);
        Leaderboard lb = new Leaderboard(this, t, d, c, r.origin);
        String rest = g[3];
        List<Map<String, Object>> entries;
        Matcher range = DATE_RANGE.matcher(rest);
        if (rest.isEmpty()) {
            entries = lb.entries(null, null);
        } else if (rest.matches("\\d+/")) {
            long id = Long.parseLong(rest.substring(0, rest.length() - 1));
            Model.Timespan ts = c.timespans.stream().filter(x -> x.id == id).findFirst().orElseThrow(Http::notFound);
            entries = lb.entries(ts.start, ts.end);
        } else if (rest.matches("round/\\d+/")) {
            long id = Long.parseLong(rest.substring(6, rest.length() - 1));
            entries = lb.roundEntries(c.rounds.stream().filter(x -> x.id == id).findFirst().orElseThrow(Http::notFound));
        } else if (range.matches()) {
            try {
                Instant from = LocalDate.parse(range.group(1), DMY).atStartOfDay().toInstant(ZoneOffset.UTC);
                Instant to = LocalDate.parse(range.group(2), DMY).plusDays(1).atStartOfDay().toInstant(ZoneOffset.UTC);
                entries = lb.entries(from, to);
            } catch (RuntimeException e) {
                throw notFound();
            }
        } else {
            throw notFound();
        }
        return json(200, page(r, entries, 32, e -> e));
    }

    /** Wild Card: shuffles the verified entries of the category with Collections.shuffle and keeps that order. */
    private Res scramble(Req r, String[] g) {
        Model.Tournament t = hosted(r, g[0]);
        long d = Long.parseLong(g[1]);
        if (!t.divisionFees.containsKey(d)) throw notFound();
        Model.Category c = categoryOr404(t, g[2]);
        if (!"Wild Card".equals(c.type)) throw detail(400, "Only Wild Card categories can be scrambled.");
        String key = Leaderboard.lottoKey(t.id, d, c.id);
        lottoOrders.remove(key);
        List<Long> order = new ArrayList<>();
        for (Map<String, Object> e : new Leaderboard(this, t, d, c, r.origin).entries(null, null)) {
            if (Boolean.TRUE.equals(e.get("verified"))) order.add((Long) ((Map<?, ?>) e.get("participation")).get("id"));
        }
        Collections.shuffle(order, random);
        lottoOrders.put(key, order);
        return json(200, m("order", order));
    }

    // ===================================================================== fish submissions

    private Model.Submission submissionOr404(Req r, String[] g) {
        need(r);
        Model.Tournament t = tournamentOr404(g[0]);
        Model.Submission s = submissions.get(Long.parseLong(g[1]));
        if (s == null || s.tournament != t.id) throw notFound();
        return s;
    }

    /** An angler submits to their own participation; the tournament's host may submit to anyone's. */
    private Res submitFish(Req r, String[] g) {
        Model.User u = need(r);
        Model.Tournament t = tournamentOr404(g[0]);
        JsonObject o = r.obj();
        Map<String, Object> errors = new LinkedHashMap<>();
        Long pid = collect(errors, () -> lng(o, "participation"));
        Long sp = collect(errors, () -> lng(o, "species"));
        Double value = collect(errors, () -> num(o, "measured_value"));
        String unit = collect(errors, () -> str(o, "unit"));
        Instant when = collect(errors, () -> Http.timeField(o, "mobile_create_date", false));
        Model.Participation p = pid == null ? null : participations.get(pid);
        if (pid == null) errors.putIfAbsent("participation", List.of("This field is required."));
        else if (p == null || p.tournament != t.id || p.user != u.id && !isHost(t, u)) errors.put("participation", List.of(invalidPk(pid)));
        if (sp == null) errors.putIfAbsent("species", List.of("This field is required."));
        else if (!t.species.contains(sp)) errors.put("species", List.of(invalidPk(sp)));
        if (value == null) errors.putIfAbsent("measured_value", List.of("This field is required."));
        else if (value <= 0) errors.put("measured_value", List.of("Ensure this value is greater than 0."));
        if (unit == null) errors.putIfAbsent("unit", List.of("This field is required."));
        else if (!UNITS.contains(unit)) errors.put("unit", List.of("\"" + unit + "\" is not a valid choice."));
        if (!errors.isEmpty()) throw new ApiError(400, errors);
        if (when != null && (t.start != null && when.isBefore(t.start) || t.end != null && when.isAfter(t.end))) {
            throw nonField("The catch was made outside the tournament hours.");
        }
        Model.Submission s = new Model.Submission();
        s.id = nextId("submission"); s.origin = s.id; s.tournament = t.id; s.participation = p.id; s.user = u.id;
        s.species = sp; s.measuredValue = value; s.unit = unit; s.publicComment = str(o, "public_comment");
        s.mobileCreated = when;
        submissions.put(s.id, s);
        List<String> photos = new ArrayList<>();
        return json(201, m("id", s.id, "participation", s.participation, "species", s.species, "measured_value", s.measuredValue,
                "public_comment", s.publicComment, "weight", weight(s), "photos", photos, "unit", s.unit, "verified", s.verified,
                "mobile_create_date", fmt(s.mobileCreated), "create_date", fmt(s.created)));
    }

    /** Photo ("image", checked against the SHA-256 "checksum") or video ("video_file") of a submission. */
    private Res upload(Req r, String[] g, String kind) {
        Model.Submission s = submissionOr404(r, g);
        if (s.user != r.user.id) throw detail(403, "You do not have permission to perform this action.");
        if (!r.contentType().startsWith("multipart/")) throw detail(415, "Unsupported media type \"" + r.contentType() + "\" in request.");
        Http.Part file = r.parts().get(kind.equals("photo") ? "image" : "video_file");
        // the app reads upload errors for both kinds from the "image" key
        if (file == null || file.fileName == null) throw field("image", "No file was submitted.");
        if (file.data.length == 0) throw field("image", "The submitted file is empty.");
        String checksum = r.form().get("checksum");
        if (kind.equals("photo") && checksum != null && !checksum.isBlank() && !checksum.trim().equalsIgnoreCase(sha256(file.data))) {
            throw field("checksum", "Checksum does not match the uploaded file.");
        }
        Double[] loc = r.form().containsKey("location") ? parseLocation(new com.google.gson.JsonPrimitive(r.form().get("location"))) : null;
        Model.Media md = storeMedia(r.user.id, kind, file, r);
        md.validationStatus = "valid"; md.mobileCreateDate = r.form().get("mobile_create_date");
        if (loc != null) {
            md.latitude = loc[0]; md.longitude = loc[1];
        }
        (kind.equals("photo") ? s.photos : s.videos).add(md.id);
        return json(201, kind.equals("photo") ? photoJson(md, r.origin) : videoJson(md, r.origin));
    }

    /** Host edit: species, measured_value, public_comment, verified (true verified, false pending, null denied). */
    private Res patchEntry(Req r, String[] g) {
        Model.Submission s = submissionOr404(r, g);
        Model.Tournament t = tournaments.get(s.tournament);
        if (!isHost(t, r.user)) throw detail(403, "You do not have permission to perform this action.");
        JsonObject o = r.obj();
        Map<String, Object> errors = new LinkedHashMap<>();
        Long pid = collect(errors, () -> lng(o, "participation"));
        Long sp = collect(errors, () -> lng(o, "species"));
        Double value = collect(errors, () -> num(o, "measured_value"));
        String comment = collect(errors, () -> str(o, "public_comment"));
        Boolean verified = collect(errors, () -> bool(o, "verified"));
        Model.Participation p = pid == null ? null : participations.get(pid);
        if (pid != null && (p == null || p.tournament != t.id)) errors.put("participation", List.of(invalidPk(pid)));
        if (sp != null && !t.species.contains(sp)) errors.put("species", List.of(invalidPk(sp)));
        if (value != null && value < 0) errors.put("measured_value", List.of("Ensure this value is greater than or equal to 0."));
        if (!errors.isEmpty()) throw new ApiError(400, errors);
        if (p != null) {
            s.participation = p.id; s.user = p.user;
        }
        if (sp != null) s.species = sp;
        if (value != null) s.measuredValue = value;
        if (o.has("public_comment")) s.publicComment = comment;
        if (o.has("verified")) s.verified = verified;
        return json(200, flatSubmissionJson(s, r.origin));
    }

    private Res mySubmissions(Req r, String[] g) {
        Model.User u = need(r);
        List<Model.Submission> list = new ArrayList<>();
        for (Model.Submission s : submissions.values()) if (s.user == u.id) list.add(s);
        list.sort(Comparator.comparingLong((Model.Submission s) -> s.id).reversed());
        return json(200, page(r, list, 32, s -> apiSubmissionJson(s, r.origin)));
    }

    /** ApiService.getNonSubmitted: the user's other tournaments that do not have this catch yet. */
    private Res nonSubmitted(Req r, String[] g) {
        Model.User u = need(r);
        Model.Submission s = submissions.get(Long.parseLong(g[0]));
        if (s == null || s.user != u.id) throw notFound();
        List<Model.Tournament> list = new ArrayList<>();
        for (Model.Tournament t : tournaments.values()) {
            if (participationOf(t.id, u.id) == null) continue;
            boolean has = submissions.values().stream().anyMatch(x -> x.tournament == t.id && x.user == u.id && x.origin == s.origin);
            if (!has) list.add(t);
        }
        list.sort(Comparator.comparing((Model.Tournament t) -> t.start, Comparator.nullsLast(Comparator.naturalOrder())).thenComparingLong(t -> t.id));
        return json(200, page(r, list, 100, t -> tournamentJson(t, r.origin)));
    }

    /** ApiService.submitToAnother: copies the catch and its media into the user's participation there. */
    private Res submitToAnother(Req r, String[] g) {
        Model.User u = need(r);
        Model.Submission s = submissions.get(Long.parseLong(g[0]));
        if (s == null || s.user != u.id) return json(404, m("result", "Submission not found."));
        JsonObject o = r.obj();
        Long tid, sp;
        try {
            tid = lng(o, "tournament");
            sp = lng(o, "species");
        } catch (ApiError e) {
            return json(400, m("result", "Tournament and species must be ids."));
        }
        Model.Tournament t = tid == null ? null : tournaments.get(tid);
        if (t == null) return json(400, m("result", "Tournament not found."));
        Model.Participation p = participationOf(t.id, u.id);
        if (p == null) return json(400, m("result", "You are not participating in " + t.name + "."));
        if (sp == null || !t.species.contains(sp)) return json(400, m("result", "That species is not part of " + t.name + "."));
        if (submissions.values().stream().anyMatch(x -> x.tournament == t.id && x.user == u.id && x.origin == s.origin)) {
            return json(400, m("result", "This catch was already submitted to " + t.name + "."));
        }
        Instant when = s.mobileCreated != null ? s.mobileCreated : s.created;
        if (t.start != null && when.isBefore(t.start) || t.end != null && when.isAfter(t.end)) {
            return json(400, m("result", "The catch was made outside the hours of " + t.name + "."));
        }
        Model.Submission copy = new Model.Submission();
        copy.id = nextId("submission"); copy.origin = s.origin; copy.tournament = t.id; copy.participation = p.id;
        copy.user = u.id; copy.species = sp; copy.measuredValue = s.measuredValue; copy.unit = s.unit;
        copy.mobileCreated = s.mobileCreated;
        copy.photos.addAll(s.photos); // the stored files are shared with the original catch
        copy.videos.addAll(s.videos);
        submissions.put(copy.id, copy);
        return json(201, m("result", "Your catch was submitted to " + t.name + "."));
    }
}
