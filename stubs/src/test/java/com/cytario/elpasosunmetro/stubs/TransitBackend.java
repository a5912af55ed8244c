/*
 * Answers the app's agency hosts from memory seeded by the JSON files under stubs/data, so nothing
 * persists past reset(). Requests without a token are handled first in dispatch; anything else
 * needs a user whose token matches the first Authorization header and goes to signedIn. Payments
 * never reach a gateway: checkout succeeds only after setPaid(true), and log.ws issues tickets
 * only for a paid reference or a promo code redeemed beforehand.
 */
package com.cytario.elpasosunmetro.stubs;

import static com.cytario.elpasosunmetro.stubs.StubServers.body;
import static com.cytario.elpasosunmetro.stubs.StubServers.fail;
import static com.cytario.elpasosunmetro.stubs.StubServers.json;
import static com.cytario.elpasosunmetro.stubs.StubServers.reply;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the transit agency's servers: transit-app.example (ApiController's calls),
 * transitapp.example (AppConstants' pages and keys), app.example (payment result pages) and
 * app-host.example (PDFs). Users, tickets, promo codes and payments are kept in memory, seeded from
 * stubs/data (StubServers.reset() starts them afresh); requests under /api/buses/ go to BusesDispatcher.
 */
public class TransitBackend extends Dispatcher {

    private static final String PAGES = "https://app.example/city/transit/payments/";
    public final JSONObject keys;
    public final JSONObject messages;
    private final Dispatcher buses = new BusesDispatcher();
    private final Random random = new Random();
    private final Map<String, JSONObject> users = new HashMap<>();
    private final Map<String, JSONObject> catalogue = new LinkedHashMap<>();
    private final List<JSONObject> tickets = new ArrayList<>();
    private final Map<String, String> pdfs = new HashMap<>();
    private final Map<String, String> paid = new HashMap<>();
    private final Set<String> redeemed = new HashSet<>();
    private final Set<String> unlogged = new HashSet<>();
    private final List<JSONObject> statusPosts = new ArrayList<>();
    public final List<JSONArray> imports = new ArrayList<>();
    private final JSONObject routes;
    private final JSONObject promos;
    private boolean isPaid;
    /** Test code alone: the phone is offline, so requests to these hosts get no answer. */
    public volatile boolean offline;
    private int next = 1000;

    public TransitBackend() {
        try {
            keys = new JSONObject(StubServers.read("keys.json"));
            messages = new JSONObject(StubServers.read("configuration.json"));
            promos = new JSONObject(StubServers.read("promo_codes.json"));
            routes = new JSONObject(StubServers.read("routes.json"));
            JSONArray array = new JSONArray(StubServers.read("tickets.json"));
            for (int i = 0; i < array.length(); i++)
                catalogue.put(array.getJSONObject(i).getString("ticket_id"), array.getJSONObject(i));
            array = new JSONArray(StubServers.read("users.json"));
            // Seeded tickets get purchase times a day apart counting back from now: the first
            // owned ticket gets now − 86400, the second now − 172800.
            long now = System.currentTimeMillis() / 1000;
            for (int i = 0; i < array.length(); i++) {
                JSONObject user = array.getJSONObject(i);
                users.put(user.getString("email").toLowerCase(), user);
                JSONArray owned = (JSONArray) user.remove("tickets");
                for (int j = 0; j < owned.length(); j++)
                    issue(owned.getString(j), user.getString("email"), now - 86400 * (j + 1), false);
            }
            List<JSONArray> lists = new ArrayList<>();
            lists.add(routes.getJSONArray("documents"));
            array = routes.getJSONArray("routes");
            for (int i = 0; i < array.length(); i++) lists.add(array.getJSONObject(i).getJSONArray("pdfs"));
            for (JSONArray files : lists)
                for (int j = 0; j < files.length(); j++)
                    pdfs.put(files.getJSONObject(j).getString("file"), files.getJSONObject(j).getString("name"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Test code alone marks the checkout paid; by default every checkout is cancelled. */
    public synchronized void setPaid(boolean paid) {
        isPaid = paid;
    }

    /** The user's record (email, password, names, phones, verified, deleted, token, code). */
    public synchronized JSONObject user(String email) {
        return users.get(email.toLowerCase());
    }

    /** The verification code last mailed to the user. */
    public synchronized String code(String email) {
        return user(email).optString("code");
    }

    /** Ends the user's session here, as an expired token would. */
    public synchronized void expireToken(String email) {
        user(email).remove("token");
    }

    /** The user's tickets as get_user_tickets.ws answers them. */
    public synchronized List<JSONObject> tickets(String email) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject ticket : tickets)
            if (email.equalsIgnoreCase(ticket.optString("owner"))) list.add(shown(ticket));
        return list;
    }

    /** The bodies posted to ticket_status.htm for a ticket, in order. */
    public synchronized List<JSONObject> statusPosts(String userTicketId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject post : statusPosts)
            if (userTicketId.equals(post.optString("user_ticket_id"))) list.add(post);
        return list;
    }

    /** A ticket bought without an account (log.ws with no token), as held on that rider's device; its user_ticket_id. */
    public synchronized String guestTicket(String ticketId) throws JSONException {
        return issue(ticketId, null, System.currentTimeMillis() / 1000, false).getString("user_ticket_id");
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) throws InterruptedException {
        // With offline set, the socket closes after the request is read, so the app sees a network
        // failure rather than any HTTP status.
        if (offline) return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
        // The query and one known prefix are removed, so
        // "/city/transit/users/validate_user.ws?x=1" becomes "/users/validate_user.ws".
        String path = request.getPath().replaceFirst("\\?.*", "").replaceFirst("^/(api|city/ride_app|city/transit|transit)/", "/");
        if (path.startsWith("/buses/")) return buses.dispatch(request);
        Map<String, String> query = StubServers.query(request);
        try {
            if (path.startsWith("/assets/uploads/pdfs/")) {
                String file = path.substring(path.lastIndexOf('/') + 1);
                if (!pdfs.containsKey(file)) return fail(404, "No such document");
                return new MockResponse().setHeader("Content-Type", "application/pdf")
                        .setBody(new Buffer().write(pdf(pdfs.get(file) + " (" + file + ")")));
            }
            switch (path) {
                case "/services/keys/get_value.ws":
                    return keyValue(request, query.get("key"));
                case "/configuration/get_value.ws":
                    JSONObject config = messages.optJSONObject(String.valueOf(query.get("key")));
                    if (config == null) return fail(404, "No configuration for key " + query.get("key"));
                    return json(new JSONObject().put("status", "success").put("key_config", config));
                case "/users/validate_user.ws":
                    return login(StubServers.fields(body(request)));
                case "/users/register_user.ws":
                    return register(new JSONObject(body(request)));
                case "/users/verify_account.ws":
                case "/users/change_forgot_pwd.ws":
                    return verify(path, new JSONObject(body(request)));
                case "/users/resend_code.ws":
                    return mail(query.get("user_name"));
                case "/users/forgot_password.ws":
                    return mail(new JSONObject(body(request)).optString("username"));
                case "/tickets/get_tickets.ws":
                    return json(new JSONObject().put("status", "success").put("result", new JSONArray(catalogue.values())));
                case "/transactions/log.ws":
                    return log(request, new JSONObject(body(request)));
                case "/payments/authnet.html":
                case "/payments/paypal.html":
                    return checkout(String.valueOf(query.get("tickets")).replace(" ", ""));
                case "/payments/verification.html":
                    String ref = String.valueOf(query.get("ref_id"));
                    return paid.containsKey(ref) ? page(302, PAGES + "success.html", "Payment " + ref + " verified.")
                            : page(302, PAGES + "cancel.html", "No payment " + ref + ".");
                case "/payments/success.html":
                    return page(200, null, "Payment complete. Your tickets are on their way.");
                case "/payments/cancel.html":
                    return page(200, null, "Payment cancelled.");
            }
            // Only paths not matched above reach this point, and each of them needs a token.
            JSONObject user = holder(request);
            if (user == null)
                return fail(401, request.getHeader("Authorization") == null ? "Access token missing" : "Invalid access token");
            return signedIn(path, request, user);
        } catch (Exception e) {
            return fail(400, "Bad request: " + e.getMessage());
        }
    }

    private MockResponse signedIn(String path, RecordedRequest request, JSONObject user) throws JSONException {
        String email = user.getString("email");
        // import_user_tickets.ws sends a JSON array, which would fail as an object here, so it
        // gets an empty object and its case parses the array itself.
        JSONObject body = path.endsWith("import_user_tickets.ws") || request.getBodySize() == 0 ? new JSONObject() : new JSONObject(body(request));
        switch (path) {
            case "/users/validate_token.ws":
                return ok("Token is valid");
            case "/users/logout_user.ws":
                user.remove("token");
                return ok("You are logged out");
            case "/users/change_password.ws":
                if (!user.getString("password").equals(body.optString("old_password"))) return fail(400, "Old password is incorrect");
                user.put("password", body.getString("new_password"));
                return ok("Your password has been changed");
            case "/users/update_user.ws":
                for (String key : new String[]{"first_name", "last_name", "phone", "mobile"})
                    if (body.has(key)) user.put(key, body.getString(key));
                return json(profile(user).put("status", "success").put("message", "Your profile has been updated"));
            case "/users/mark_user_deleted.ws":
                if (!email.equalsIgnoreCase(body.optString("user_name"))) return fail(403, "You can only delete your own account");
                user.put("deleted", true).remove("token");
                return ok("Your account has been deleted");
            case "/tickets/get_user_tickets.ws":
                return json(new JSONObject().put("status", "success").put("result", new JSONArray(tickets(email))));
            case "/tickets/ticket_status.htm":
                statusPosts.add(body);
                JSONObject ticket = find(body.optString("user_ticket_id"));
                if (ticket == null || !email.equals(ticket.optString("owner"))) return fail(404, "No such ticket");
                String status = body.getString("status").toLowerCase();
                ticket.put("status", status.substring(0, 1).toUpperCase() + status.substring(1))
                        .put("activation_time", body.getLong("activation_time")).put("expired_time", body.getLong("expired_time"));
                return ok("Ticket status updated");
            case "/tickets/import_user_tickets.ws":
                JSONArray array = new JSONArray(body(request));
                imports.add(array);
                JSONArray result = new JSONArray();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    JSONObject t = find(o.optString("user_ticket_id"));
                    if (t == null || (t.has("owner") && !email.equals(t.getString("owner")))) continue;
                    t.put("owner", email).put("status", o.getString("status"))
                            .put("activation_time", o.getLong("activation_time")).put("expired_time", o.getLong("expired_time"));
                    result.put(new JSONObject().put("user_ticket_id", t.getString("user_ticket_id")));
                }
                return json(new JSONObject().put("status", "success").put("result", result));
            case "/promo_codes/consume.ws":
                String code = body.optString("promo_code");
                if (!promos.has(code)) return fail(410, "Invalid promo code");
                // redeemed lets each user consume a code only once; unlogged lets log.ws issue
                // that code's ticket exactly once afterwards.
                if (!redeemed.add(email + " " + code)) return fail(411, "Promo code already used");
                unlogged.add(email + " " + code);
                return json(new JSONObject().put("status", "success")
                        .put("ticket", new JSONObject(catalogue.get(promos.getString(code)).toString()).put("price", "0.00")));
        }
        return fail(404, "Not found");
    }

    private MockResponse keyValue(RecordedRequest request, String key) throws JSONException {
        if (!keys.getString("app_id").equals(request.getHeader("accela_app_id"))
                || !keys.getString("app_secret").equals(request.getHeader("accela_app_secret")))
            return fail(401, "Invalid application credentials");
        if ("EPSUNMETROROUTES".equals(key)) {
            JSONArray list = new JSONArray();
            JSONArray array = routes.getJSONArray("routes");
            for (int i = 0; i < array.length(); i++) {
                JSONArray files = array.getJSONObject(i).getJSONArray("pdfs");
                JSONArray shown = new JSONArray();
                for (int j = 0; j < files.length(); j++)
                    shown.put(new JSONObject().put("name", files.getJSONObject(j).getString("name"))
                            .put("url", "https://app-host.example/transit/assets/uploads/pdfs/" + files.getJSONObject(j).getString("file")));
                list.put(new JSONObject().put("name", array.getJSONObject(i).getString("name")).put("pdfs", shown));
            }
            return json(new JSONObject().put("status", "success").put("routes", list));
        }
        if (key == null || key.startsWith("app_") || !keys.has(key)) return fail(404, "No value for key " + key);
        if (keys.isNull(key)) return new MockResponse().setResponseCode(204); // a key without a value: no body, no Content-Type
        return json(keys.getJSONObject(key));
    }

    private MockResponse login(Map<String, String> form) throws JSONException {
        JSONObject user = users.get(String.valueOf(form.get("username")).toLowerCase());
        if (user == null || !user.getString("password").equals(form.get("password"))) return fail(401, "Invalid username or password");
        if (user.optBoolean("deleted")) return fail(403, "Account deactivated");
        if (!user.getBoolean("verified")) return fail(403, "User is inactive");
        boolean held = user.has("token");
        if (held && !"1".equals(form.get("logout_other")))
            return fail(409, "This account is already logged in from another device. Do you want to log out there and continue here?");
        user.put("token", UUID.randomUUID().toString().replace("-", ""));
        JSONObject answer = profile(user).put("status", "success").put("already_login", held ? "1" : "0").put("token", user.getString("token"));
        if (form.containsKey("logout_other")) answer.put("logout_other", form.get("logout_other"));
        return json(answer);
    }

    private MockResponse register(JSONObject body) throws JSONException {
        String email = body.optString("username");
        if (email.isEmpty() || body.optString("password").isEmpty()) return fail(400, "Email and password are required");
        if (users.containsKey(email.toLowerCase())) return fail(409, "An account with this email already exists");
        JSONObject user = new JSONObject().put("email", email).put("password", body.getString("password")).put("verified", false);
        for (String key : new String[]{"first_name", "last_name", "phone", "mobile"}) user.put(key, body.optString(key));
        users.put(email.toLowerCase(), user);
        return mail(email);
    }

    /** Sends ("mails") a new verification code to the user. */
    private MockResponse mail(String email) throws JSONException {
        JSONObject user = email == null ? null : users.get(email.toLowerCase());
        if (user == null || user.optBoolean("deleted")) return fail(404, "No account for " + email);
        // No mail is sent: the code is a zero-padded six-digit random number kept on the record,
        // so 4217 gives "004217", which tests read back through code().
        user.put("code", String.format("%06d", random.nextInt(1000000)));
        return ok("A verification code was sent to " + user.getString("email"));
    }

    /** verify_account.ws {username, code}; change_forgot_pwd.ws {username, new_password, verification_code}. */
    private MockResponse verify(String path, JSONObject body) throws JSONException {
        JSONObject user = users.get(body.optString("username").toLowerCase());
        if (user == null) return fail(404, "No account for " + body.optString("username"));
        boolean reset = path.endsWith("change_forgot_pwd.ws");
        String code = body.optString(reset ? "verification_code" : "code");
        if (code.isEmpty() || !code.equals(user.optString("code"))) return fail(400, "Invalid verification code");
        user.remove("code");
        if (!reset) {
            user.put("verified", true);
            return ok("Your account is verified");
        }
        user.put("password", body.getString("new_password"));
        return ok("Your password has been changed");
    }

    /** The checkout page: paid only when test code marked the stand-in paid. */
    private MockResponse checkout(String ids) throws JSONException {
        double amount = 0;
        // An empty list, or any id not in the catalogue, counts as unknown and the checkout
        // redirects to cancel.
        boolean known = !ids.isEmpty();
        for (String id : ids.split(",")) {
            if (catalogue.containsKey(id)) amount += Double.parseDouble(catalogue.get(id).getString("price"));
            else known = false;
        }
        if (!isPaid || !known) return page(302, PAGES + "cancel.html", "Payment not completed.");
        // References have nine digits, from 100000000 to 999999999.
        String ref = String.valueOf(100000000 + random.nextInt(900000000));
        paid.put(ref, ids);
        return page(302, PAGES + "verification.html?ref_id=" + ref, String.format("Paid $%.2f, reference %s.", amount, ref));
    }

    /** log.ws: tickets for a paid reference (once) or for a promo code the user redeemed. */
    private MockResponse log(RecordedRequest request, JSONObject body) throws JSONException {
        JSONObject user = holder(request);
        if (request.getHeader("Authorization") != null && user == null) return fail(401, "Invalid access token");
        String email = user == null ? null : user.getString("email");
        String ids = body.optString("ticket_ids").replace(" ", "");
        String ref = body.optString("auth_ref_id");
        String promo = body.optString("promo_code");
        for (String id : ids.split(","))
            if (!catalogue.containsKey(id)) return fail(400, "Unknown ticket " + id);
        if (!ref.isEmpty()) {
            if (!ids.equals(paid.get(ref))) return fail(402, "No payment " + ref + " for these tickets");
            // Removing the reference makes a second log.ws with the same reference fail with 402.
            paid.remove(ref);
        } else if (promo.isEmpty() || !ids.equals(promos.optString(promo)) || !unlogged.remove(email + " " + promo)) {
            return fail(402, "No payment for these tickets");
        }
        long purchased = body.optLong("purchased_date", System.currentTimeMillis() / 1000);
        JSONArray result = new JSONArray();
        for (String id : ids.split(","))
            result.put(new JSONObject().put("user_ticket_id", issue(id, email, purchased, !promo.isEmpty()).getString("user_ticket_id")));
        return json(new JSONObject().put("status", "success").put("result", result));
    }

    private JSONObject issue(String ticketId, String owner, long purchased, boolean free) throws JSONException {
        // The counter is incremented before use, so the first ticket issued gets user_ticket_id
        // "1001".
        JSONObject ticket = new JSONObject(catalogue.get(ticketId).toString())
                .put("user_ticket_id", String.valueOf(++next)).put("status", "Inactive")
                .put("activation_time", 0).put("expired_time", 0).put("purchased_date", purchased).put("owner", owner);
        if (free) ticket.put("title", "Free " + ticket.getString("title")).put("price", "0.00");
        tickets.add(ticket);
        return ticket;
    }

    /** The user whose token the request carries (the first Authorization header, should it carry more). */
    private JSONObject holder(RecordedRequest request) {
        List<String> tokens = request.getHeaders().values("Authorization");
        for (JSONObject user : users.values())
            if (!tokens.isEmpty() && tokens.get(0).equals(user.optString("token"))) return user;
        return null;
    }

    private JSONObject find(String userTicketId) {
        for (JSONObject ticket : tickets)
            if (ticket.optString("user_ticket_id").equals(userTicketId)) return ticket;
        return null;
    }

    /** A ticket as the app sees it: no owner, and Expired once its end time has passed. */
    private JSONObject shown(JSONObject ticket) throws JSONException {
        JSONObject copy = new JSONObject(ticket.toString());
        copy.remove("owner");
        long end = copy.getLong("expired_time");
        // Expired is worked out at read time; the stored status keeps whatever ticket_status.htm
        // last set.
        if (end > 0 && end < System.currentTimeMillis() / 1000) copy.put("status", "Expired");
        return copy;
    }

    private static JSONObject profile(JSONObject user) throws JSONException {
        JSONObject profile = new JSONObject();
        for (String key : new String[]{"email", "first_name", "last_name", "phone", "mobile"}) profile.put(key, user.getString(key));
        return profile;
    }

    private static MockResponse ok(String message) throws JSONException {
        return json(new JSONObject().put("status", "success").put("message", message));
    }

    private static MockResponse page(int code, String location, String text) {
        MockResponse response = reply(code, "text/html", "<html><body><p>" + text + "</p></body></html>");
        return location == null ? response : response.setHeader("Location", location);
    }

    /** A one-page PDF whose text is the given line. */
    static byte[] pdf(String text) {
        // Characters outside printable ASCII, parentheses and backslashes are dropped so the text
        // cannot end the PDF string early and stays single-byte.
        String content = "BT /F1 18 Tf 72 720 Td (" + text.replaceAll("[^ -~]|[()\\\\]", "") + ") Tj ET";
        String[] objects = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 612 792]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>",
                "<</Length " + content.length() + ">>\nstream\n" + content + "\nendstream",
                "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            // Offsets are taken as character counts, which equal byte offsets only because every
            // character written is ASCII.
            xref.append(String.format("%010d 00000 n \n", out.length()));
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = out.length();
        out.append(xref).append("trailer\n<</Size 6/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
