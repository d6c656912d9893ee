/*
 * Stand-in for the JNC World REST back end, which can't be had here: a small working replacement,
 * with in-memory state, serving the requests that the app's ApiService declares. Plain Java on the
 * JDK's HTTP server. Start it from the project root with `java stubs/ApiServer.java`; it listens on
 * localhost at the port of the app's base_url setting. Google and Facebook tokens are taken as the
 * social account's identity. Seeded: user1..user25@jnc.test with profiles 1..25 (users 2..24 follow
 * 1, user 1 follows 2..12) and new@jnc.test without a profile, all with the password Secret123.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {
    static class Account { int id; String email, password, social, type = "PRIVATE"; boolean validated; int resent; Profile profile; }
    static class Profile { int id; Integer imageId; Map<String, String> fields = new HashMap<>(); }
    static class Failure extends RuntimeException {
        final int status;
        Failure(int status, String message) { super(message); this.status = status; }
    }

    static final List<Account> accounts = new ArrayList<>();
    static final Map<String, Account> tokens = new HashMap<>();
    static final Map<Integer, Profile> profiles = new HashMap<>();
    static final List<int[]> follows = new ArrayList<>(); // {follower, followed}, oldest first
    static final Map<Integer, byte[]> images = new HashMap<>();
    static final Map<String, List<String>> places = Map.of("8001", List.of("Zürich"), "3011", List.of("Bern"),
            "8400", List.of("Winterthur"), "1700", List.of("Fribourg", "Freiburg"));
    static final Map<String, String[]> pages = Map.of(
            "terms/en", new String[]{"Terms and conditions", "<h1>Terms and conditions</h1><p>Trade fairly.</p>"},
            "terms/de", new String[]{"Allgemeine Geschäftsbedingungen", "<h1>AGB</h1><p>Handle fair.</p>"},
            "privacy/en", new String[]{"Privacy policy", "<h1>Privacy policy</h1><p>Your data stays yours.</p>"},
            "privacy/de", new String[]{"Datenschutzerklärung", "<h1>Datenschutz</h1><p>Deine Daten bleiben deine.</p>"},
            "contact/en", new String[]{"Contact", "<h1>Contact</h1><p>hello@jnc.test</p>"},
            "contact/de", new String[]{"Kontakt", "<h1>Kontakt</h1><p>hallo@jnc.test</p>"});
    // user type, language, group, question, answer
    static final String[][] faq = {
            {"PRIVATE", "en", "Account", "How do I sign up?", "With your email, Google or Facebook."},
            {"PRIVATE", "en", "Following", "How do I follow someone?", "Open their profile and tap follow."},
            {"PRIVATE", "de", "Konto", "Wie melde ich mich an?", "Mit deiner E-Mail, Google oder Facebook."},
            {"PRIVATE", "de", "Folgen", "Wie folge ich jemandem?", "Öffne das Profil und tippe auf Folgen."},
            {"BUSINESS", "en", "Business", "Do I charge VAT?", "Set it in your profile."},
            {"BUSINESS", "de", "Firma", "Verrechne ich MWST?", "Stelle es im Profil ein."}};

    public static void main(String[] args) throws IOException {
        Matcher port = Pattern.compile("localhost:(\\d+)").matcher(Files.readString(Path.of("src/main/res/values/strings.xml")));
        port.find();
        for (int i = 1; i <= 25; i++) profile(account("user" + i + "@jnc.test", "Secret123")).fields.put("publicName", "User " + i);
        account("new@jnc.test", "Secret123");
        for (int i = 2; i <= 24; i++) follows.add(new int[]{i, 1});
        for (int i = 2; i <= 12; i++) follows.add(new int[]{1, i});
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(port.group(1))), 0);
        server.createContext("/", ApiServer::exchange);
        server.start();
        System.out.println("API stand-in on http://localhost:" + port.group(1) + "/");
    }

    static Account account(String email, String password) {
        Account a = new Account();
        a.id = accounts.size() + 1;
        a.email = email;
        a.password = password;
        accounts.add(a);
        return a;
    }

    static Profile profile(Account a) {
        if (a.profile == null) {
            a.profile = new Profile();
            a.profile.id = profiles.size() + 1;
            profiles.put(a.profile.id, a.profile);
        }
        return a.profile;
    }

    static void exchange(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        try {
            Map<String, String> in = form(ex.getRequestURI().getRawQuery());
            byte[] raw = ex.getRequestBody().readAllBytes();
            if (String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).startsWith("application/x-www-form-urlencoded")) {
                in.putAll(form(new String(raw, StandardCharsets.UTF_8)));
            }
            synchronized (ApiServer.class) {
                body = json(route(ex.getRequestMethod() + " " + ex.getRequestURI().getPath(), in, raw,
                        ex.getRequestHeaders().getFirst("Authorization")));
            }
        } catch (Failure f) {
            status = f.status;
            body = json(Map.of("message", f.getMessage()));
        } catch (RuntimeException e) {
            status = 400;
            body = json(Map.of("message", String.valueOf(e)));
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    static Object route(String request, Map<String, String> in, byte[] raw, String authorization) {
        Account caller = authorization == null ? null : tokens.get(authorization.replaceFirst("^Bearer ", ""));
        if (authorization != null && caller == null) throw new Failure(401, "Your session has expired.");
        String[] p = request.split("/");
        switch (request) {
            case "GET /faq": {
                Map<String, List<Object>> groups = new LinkedHashMap<>();
                for (String[] f : faq) {
                    if (!f[0].equals(in.get("userType")) || !f[1].equals(in.get("lang"))) continue;
                    groups.computeIfAbsent(f[2], k -> new ArrayList<>()).add(Map.of("question", f[3], "answer", f[4]));
                }
                List<Object> result = new ArrayList<>();
                groups.forEach((name, questions) -> result.add(Map.of("name", name, "questions", questions)));
                return result;
            }
            case "GET /content/terms": case "GET /content/privacy": case "GET /content/contact": {
                String[] page = pages.get(p[2] + "/" + in.get("lang"));
                if (page == null) throw new Failure(404, "No such page.");
                return map("id", List.of("terms", "privacy", "contact").indexOf(p[2]) + 1, "title", page[0], "version", 1, "position", 0, "content", page[1],
                        "contentHtml", page[1], "language", in.get("lang"));
            }
            case "POST /auth/login": {
                for (Account a : accounts) {
                    if (a.email != null && a.email.equalsIgnoreCase(in.get("email")) && a.password != null
                            && a.password.equals(in.get("password"))) return session(a);
                }
                throw new Failure(401, "Wrong email or password.");
            }
            case "POST /auth/google": case "POST /auth/facebook": {
                String social = p[2] + ":" + required(in, "token");
                for (Account a : accounts) if (social.equals(a.social)) return session(a);
                Account a = account(null, null);
                a.social = social;
                return session(a);
            }
            case "POST /auth/forgot-password":
                byEmail(in.get("email"));
                return Map.of("message", "We sent you a link to reset your password.");
            case "POST /auth/change-password":
                if (!signedIn(caller).password.equals(in.get("oldPassword"))) throw new Failure(400, "Wrong old password.");
                caller.password = required(in, "password");
                return Map.of("changed", true);
            case "POST /auth/request-registration": {
                free(in.get("email"), null);
                Account a = account(required(in, "email"), required(in, "password"));
                a.type = required(in, "type");
                return session(a);
            }
            case "POST /auth/registration":
                signedIn(caller);
                if (!in.getOrDefault("email", "").isEmpty()) caller.email = free(in.get("email"), caller);
                if (!in.getOrDefault("password", "").isEmpty()) caller.password = in.get("password");
                caller.type = required(in, "type");
                return session(caller);
            case "POST /auth/email-validation": {
                Account a = tokens.get(in.get("token"));
                if (a == null) throw new Failure(401, "Your session has expired.");
                a.validated = true;
                return Map.of("message", "Your email is validated.");
            }
            case "POST /auth/resend-email-validation":
                byEmail(in.get("email")).resent++;
                return Map.of("message", "We sent the validation email again.");
            case "GET /places":
                return places.getOrDefault(in.get("postcode"), List.of());
            case "GET /user":
                own(caller);
                return user(caller);
            case "PUT /user": {
                Profile profile = profile(signedIn(caller));
                if (!in.getOrDefault("email", "").isEmpty()) caller.email = free(in.get("email"), caller);
                caller.type = Boolean.parseBoolean(in.get("isBusiness")) ? "BUSINESS" : "PRIVATE";
                profile.fields.putAll(in);
                return user(caller);
            }
            case "PUT /user/image": {
                Integer id = Integer.valueOf(required(in, "imageId"));
                if (!images.containsKey(id)) throw new Failure(404, "No such image.");
                own(caller).imageId = id;
                return user(caller);
            }
            case "POST /images":
                signedIn(caller);
                if (raw.length == 0) throw new Failure(400, "The image is empty.");
                images.put(images.size() + 1, raw);
                return Map.of("id", images.size());
        }
        if (p.length == 4 && p[1].equals("clients") && (p[3].equals("followers") || p[3].equals("following"))) {
            int id = client(p[2]), page = Integer.parseInt(in.get("page")), size = Integer.parseInt(in.get("size"));
            boolean followers = p[3].equals("followers");
            List<Object> all = new ArrayList<>();
            for (int[] f : follows) {
                if (f[followers ? 1 : 0] == id) all.add(follower(profiles.get(f[followers ? 0 : 1]), caller));
            }
            return map("content", all.subList(Math.min(page * size, all.size()), Math.min((page + 1) * size, all.size())),
                    "totalElements", all.size(), "totalPages", (all.size() + size - 1) / size);
        }
        if (p.length == 4 && p[1].equals("clients") && p[3].equals("follow")) {
            int me = own(caller).id, id = client(p[2]);
            if (me == id) throw new Failure(400, "You can't follow yourself.");
            follows.removeIf(f -> f[0] == me && f[1] == id);
            if (request.startsWith("POST")) follows.add(new int[]{me, id});
            return Map.of("message", "OK");
        }
        throw new Failure(404, "No such request: " + request);
    }

    static Account signedIn(Account caller) {
        if (caller == null) throw new Failure(401, "Please log in.");
        return caller;
    }

    static String required(Map<String, String> in, String name) {
        String value = in.get(name);
        if (value == null || value.isEmpty()) throw new Failure(400, name + " is missing.");
        return value;
    }

    static Account byEmail(String email) {
        for (Account a : accounts) if (a.email != null && a.email.equalsIgnoreCase(email)) return a;
        throw new Failure(404, "No account with this email.");
    }

    static String free(String email, Account owner) {
        for (Account a : accounts) {
            if (a != owner && a.email != null && a.email.equalsIgnoreCase(email)) throw new Failure(409, "This email is already taken.");
        }
        return email;
    }

    static int client(String id) {
        if (!profiles.containsKey(Integer.valueOf(id))) throw new Failure(404, "No such profile.");
        return Integer.parseInt(id);
    }

    static Map<String, Object> session(Account a) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, a);
        return map("authToken", token, "refreshToken", UUID.randomUUID().toString(),
                "authTokenExpiry", System.currentTimeMillis() + 86_400_000L, "userId", a.id,
                "clientId", a.profile == null ? null : a.profile.id);
    }

    static Profile own(Account caller) {
        if (signedIn(caller).profile == null) throw new Failure(404, "This account has no profile yet.");
        return caller.profile;
    }

    static Map<String, Object> user(Account a) {
        return map("id", a.profile.id, "publicName", a.profile.fields.get("publicName"), "email", a.email,
                "image", a.profile.imageId == null ? null : Map.of("id", a.profile.imageId),
                "termsAndConditionsVersionAccepted", 1, "privacyPolicyVersionAccepted", 1);
    }

    static Map<String, Object> follower(Profile profile, Account caller) {
        boolean followed = false;
        for (int[] f : follows) followed |= caller != null && caller.profile != null && f[0] == caller.profile.id && f[1] == profile.id;
        return map("id", profile.id, "image", profile.imageId == null ? null : Map.of("id", profile.imageId),
                "publicName", profile.fields.get("publicName"), "companyName", profile.fields.getOrDefault("companyName", ""),
                "rating", Map.of("average", 0, "count", 0), "profileUrl", "clients/" + profile.id, "isFollowed", followed);
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    static Map<String, String> form(String encoded) {
        Map<String, String> map = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return map;
        for (String pair : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return map;
    }

    static String json(Object value) {
        if (value == null || value instanceof Number || value instanceof Boolean) return String.valueOf(value);
        if (value instanceof Map) {
            StringJoiner out = new StringJoiner(",", "{", "}");
            ((Map<?, ?>) value).forEach((k, v) -> out.add(json(k) + ":" + json(v)));
            return out.toString();
        }
        if (value instanceof List) {
            StringJoiner out = new StringJoiner(",", "[", "]");
            ((List<?>) value).forEach(v -> out.add(json(v)));
            return out.toString();
        }
        return "\"" + value.toString().replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }
}
