/*
 * Stand-in for the coupon, voice and emergency servers (with BackendServer): their state, loaded
 * from stubs/server/data.json and kept in memory, and the replies each endpoint computes from it.
 * Reply texts carry no '+' or '%', because the app URL-decodes whole replies before parsing them.
 */
package backend;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** Coupons, campaigns, QR codes and registered users, and the endpoints that read and change them. */
final class Store {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final Gson DATA = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
    private static final String[] MONTHS = {"enero", "febrero", "marzo", "abril", "mayo", "junio", "julio",
            "agosto", "septiembre", "octubre", "noviembre", "diciembre"};
    private static final long HOUR = 3600_000L;

    static final class Data {
        VpnServer server;
        Map<String, Campaign> campaigns = new HashMap<>();
        List<Coupon> coupons = new ArrayList<>();
        Map<String, Coupon> templates = new HashMap<>();
        List<Qr> qrCodes = new ArrayList<>();
        List<User> users = new ArrayList<>();
    }

    static final class VpnServer {
        String name, remote, port, caCert;
    }

    static final class Campaign {
        String id, name, company, companyLogo, logo, startDate, endDate, mediaType, media, homeUrl;
        String backgroundColor, textColor, accentuationColor, termsConditions, redeemType;
        int showForm;
        long mbMaximum;
        List<Service> emergencyServices = new ArrayList<>();
    }

    static final class Service {
        String serviceName, image, phoneNumber;
    }

    /** state is "free", "in use", "expired" or "suspended"; the fields after it are set on redeem. */
    static final class Coupon {
        String code, type, campaign, state, stateDate;
        long id;
        int vozHours, emergencyAttempts;
        List<Group> benefits = new ArrayList<>();
        String phone, device, deviceToken, username, password;
        Long redeemedAt;
        Integer groupId;
        List<String> emergencyPhones = new ArrayList<>();
    }

    static final class Group {
        int groupId;
        String groupName, groupType;
        List<App> applications = new ArrayList<>();
    }

    static final class App {
        int applicationId, mb, hours, hoursActivate;
        String application, logo, androidPackageNames;
    }

    /** route is "form", "tutorial", "registration" or "coupon" (code is then a coupon's code); a form's end leads to coupon. */
    static final class Qr {
        String code, route, campaign, template, coupon;
    }

    static final class User {
        String uniqueid, firstName, lastName, email, phone, template, coupon;
    }

    private Data data;
    private final Map<String, Long> tokens = new HashMap<>();
    private final Random random = new Random();

    private Store(Data data) {
        this.data = data;
    }

    /** Back to the data file's state, with no tokens given. */
    void reset(String file) {
        data = load(file).data;
        tokens.clear();
    }

    static Store load(String file) {
        try {
            return new Store(DATA.fromJson(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8), Data.class));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A JSON object from key, value pairs, in order. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    // ---- coupon server ----

    /** GET /api/coupon/check/{code} */
    synchronized Object check(BackendServer.Req r) {
        Coupon c = coupon(r.tail);
        if (c == null) return obj("success", false, "status", "El cupón no existe", "message", "El cupón no existe");
        String[] refused = refusal(c);
        if (refused != null) return obj("success", false, "status", refused[0], "message", refused[1]);
        Campaign k = campaign(c);
        List<Object> benefits = new ArrayList<>();
        for (Group g : c.benefits) {
            List<Object> apps = new ArrayList<>();
            for (App a : g.applications) {
                apps.add(obj("application_id", a.applicationId, "application", a.application, "mb", a.mb,
                        "hours", a.hours, "hours_activate", a.hoursActivate));
            }
            benefits.add(obj("group_id", g.groupId, "group_name", g.groupName, "group_type", g.groupType, "applications", apps));
        }
        return obj("success", true, "message", "Cupón válido", "type", c.type,
                "coupon", obj("id", String.valueOf(c.id), "code", c.code),
                "campaign", obj("id", k.id, "name", k.name, "form_url", formUrl(r, k, ""), "show_form", k.showForm,
                        "form_url_end", formUrl(r, k, "/fin"), "redeem_type", k.redeemType, "logo", r.base + k.logo),
                "benefits", benefits);
    }

    /** POST /api/coupon/check_new {"code"}: a QR or ticket code, routed to the form, the tutorial, the registration or a coupon. */
    synchronized Object checkQr(BackendServer.Req r) {
        String code = r.field("code");
        Qr q = qr(code);
        if (q != null && !q.route.equals("coupon")) {
            Campaign k = data.campaigns.get(q.campaign);
            boolean form = q.route.equals("form");
            String url = form ? formUrl(r, k, "") : "";
            return obj("success", true, "message", "Código válido", "coupon", obj("id", q.coupon == null ? "" : String.valueOf(coupon(q.coupon).id)),
                    "campaign", obj("id", k.id, "show_form", form ? k.showForm : 0, "form_url", url,
                            "form_url_end", form ? formUrl(r, k, "/fin") : "", "redeem_type", k.redeemType),
                    "form_url", url, "showForm", form ? 0 : 1, "showTutorial", q.route.equals("tutorial") ? 1 : 0);
        }
        Coupon c = coupon(code);
        if (c == null) {
            return obj("success", false, "message", "El código no existe", "coupon", obj("id", ""), "campaign", obj("show_form", 0));
        }
        Campaign k = campaign(c);
        String[] refused = refusal(c);
        if (refused != null) {
            return obj("success", false, "status", refused[0], "message", refused[1],
                    "coupon", obj("id", String.valueOf(c.id)), "campaign", obj("show_form", 0));
        }
        return obj("success", true, "message", "Código válido", "coupon", obj("id", String.valueOf(c.id)),
                "campaign", obj("id", k.id, "show_form", k.showForm, "form_url", formUrl(r, k, ""),
                        "form_url_end", formUrl(r, k, "/fin"), "redeem_type", k.redeemType),
                "form_url", formUrl(r, k, ""));
    }

    /** POST /api/coupon/token/create: a bearer token valid for an hour. */
    synchronized Object createToken(BackendServer.Req r) {
        String token = hex(32);
        tokens.put(token, System.currentTimeMillis() + HOUR);
        return obj("access_token", token, "token_type", "Bearer", "expires_in", 3600);
    }

    /** POST /api/coupon/redeem/{code} with Authorization "Bearer token" and device_token, carrier_name,
     * latitude, longitude, platform, phone_number, device_id, group_id: links the coupon to the device and phone. */
    synchronized Object redeem(BackendServer.Req r) {
        // Strips the first word, whatever the scheme, so "Bearer abc" and "Token abc" both give
        // "abc"; a header with no whitespace stays whole and is looked up as the token itself.
        String token = r.authorization == null ? "" : r.authorization.trim().replaceFirst("^\\S+\\s+", "");
        Long until = tokens.get(token);
        if (until == null || until < System.currentTimeMillis()) {
            return new BackendServer.Reply(401, "application/json", GSON.toJson(
                    obj("status", "false", "message", "Token inválido o vencido")).getBytes(StandardCharsets.UTF_8));
        }
        Coupon c = coupon(r.tail);
        if (c == null) return obj("status", "false", "message", "El cupón no existe");
        String[] refused = refusal(c);
        if (refused != null) return obj("status", "false", "message", refused[1]);
        String group = r.field("group_id");
        // A missing or non-numeric group_id leaves groupId null, so group() falls back to the
        // coupon's first benefit group.
        c.groupId = group.matches("-?\\d+") ? Integer.valueOf(group) : null;
        c.state = "in use";
        c.stateDate = LocalDate.now().toString();
        c.redeemedAt = System.currentTimeMillis();
        c.phone = r.field("phone_number");
        c.device = r.field("device_id");
        c.deviceToken = r.field("device_token");
        c.username = c.code;
        c.password = hex(12);
        return redeemed(r, c, "Cupón canjeado correctamente");
    }

    /** POST /api/coupon/suspend/{username} and /api/coupon/expire/{username} {"username", "device_token"} */
    synchronized Object unlink(BackendServer.Req r, String state) {
        Coupon c = null;
        // by the VPN username, or by the code for a voice coupon (which has no VPN data)
        for (Coupon x : data.coupons) if (r.tail.equals(x.username) || r.tail.equalsIgnoreCase(x.code)) c = x;
        if (c == null) return obj("status", "false", "message", "Usuario no encontrado");
        c.state = state;
        c.stateDate = LocalDate.now().toString();
        return obj("status", "true", "message", state.equals("suspended") ? "Cupón suspendido" : "Cupón expirado");
    }

    /** POST /api/wallia/redeem {userID, firstName, lastName, email, mobileNumber, unicode, ...}: a new coupon for a registration made through a QR code. */
    synchronized Object wallia(BackendServer.Req r) {
        Qr q = qr(r.field("unicode"));
        if (q == null || q.template == null) return obj("success", false, "message", "El código QR no es válido", "newCoupon", "", "userID", "");
        String phone = r.field("mobileNumber");
        User u = null;
        for (User x : data.users) if (phone.equals(x.phone) && q.template.equals(x.template)) u = x;
        if (u == null) {
            u = new User();
            // Ids follow the list size, so with three users the new one is "U4".
            u.uniqueid = "U" + (data.users.size() + 1);
            u.phone = phone;
            u.template = q.template;
            data.users.add(u);
        }
        u.firstName = r.field("firstName");
        u.lastName = r.field("lastName");
        u.email = r.field("email");
        // The coupon is issued once per user, so a second registration with the same phone and
        // template reuses it and is refused once that coupon is no longer free.
        if (u.coupon == null) u.coupon = issue(u.template).code;
        if (!"free".equals(state(coupon(u.coupon)))) {
            return obj("success", false, "message", "Este número ya obtuvo su cupón de esta promoción", "newCoupon", "", "userID", u.uniqueid);
        }
        return obj("success", true, "message", "Registro exitoso", "newCoupon", u.coupon, "userID", u.uniqueid);
    }

    /** POST /api/validate/{uniqueid} (the user's data): the coupon of a registered user, issued on first validation. */
    synchronized Object validate(BackendServer.Req r) {
        User u = null;
        for (User x : data.users) if (x.uniqueid.equalsIgnoreCase(r.tail)) u = x;
        if (u == null) return obj("data", null, "success", false, "message", "El registro no existe", "code", "");
        if (u.coupon == null) u.coupon = issue(u.template).code;
        if (!"free".equals(state(coupon(u.coupon)))) {
            return obj("data", null, "success", false, "message", "Este registro ya canjeó su cupón", "code", u.coupon);
        }
        return obj("data", obj("name", u.coupon), "success", true, "message", "Registro válido", "code", u.coupon);
    }

    // ---- emergency ----

    /** POST /api/emergency/set-phones {"cupon_id": id, "phones": [...]}: at most five numbers of ten digits. */
    synchronized Object setPhones(BackendServer.Req r) {
        Coupon c = coupon(r.field("cupon_id"));
        if (c == null) return obj("success", false, "message", "El cupón no existe");
        List<String> phones = new ArrayList<>();
        if (r.json != null && r.json.has("phones") && r.json.get("phones").isJsonArray()) {
            for (JsonElement e : r.json.getAsJsonArray("phones")) phones.add(e.getAsString());
        }
        if (phones.size() > 5) return obj("success", false, "message", "Solo puedes registrar 5 contactos");
        for (String phone : phones) {
            if (!phone.matches("\\d{10}")) return obj("success", false, "message", "Número inválido: " + phone);
        }
        c.emergencyPhones = phones;
        return obj("success", true, "message", "Contactos guardados");
    }

    /** POST /api/emergency/send-message {"cupon": code, "latitud", "longitud"}: uses one attempt. */
    synchronized Object sendMessage(BackendServer.Req r) {
        Coupon c = coupon(r.field("cupon"));
        if (c == null) return obj("success", false, "message", "El cupón no existe");
        if (!"in use".equals(state(c))) return obj("success", false, "message", "El cupón no está activo");
        if (c.emergencyAttempts <= 0) return obj("success", false, "message", "Ya no tienes intentos disponibles");
        c.emergencyAttempts--;
        return obj("success", true, "message", "Mensajes enviados",
                "data", obj("remaining_attempts", c.emergencyAttempts, "phones", c.emergencyPhones));
    }

    /** GET /api/emergency/getStatusBE/{id} */
    synchronized Object statusBE(BackendServer.Req r) {
        Coupon c = coupon(r.tail);
        if (c == null) return obj("success", false, "message", "El cupón no existe");
        return obj("success", true, "message", "ok", "data", obj("remaining_attempts", c.emergencyAttempts));
    }

    /** GET /api/emergency/services/{id} */
    synchronized Object services(BackendServer.Req r) {
        Coupon c = coupon(r.tail);
        if (c == null) return obj("success", false, "message", "El cupón no existe", "data", new ArrayList<>());
        List<Object> list = new ArrayList<>();
        for (Service s : campaign(c).emergencyServices) {
            list.add(obj("service_name", s.serviceName, "image_url", r.base + s.image, "phone_number", s.phoneNumber));
        }
        return obj("success", true, "message", "ok", "data", list);
    }

    // ---- voice server ----

    /** POST POST_getImageFromCoupon.php (CouponCode): the campaign's home image path, as plain text. */
    synchronized Object vozImage(BackendServer.Req r) {
        Coupon c = coupon(r.field("CouponCode"));
        if (c == null) return new BackendServer.Reply(404, "text/plain", new byte[0]);
        return campaign(c).homeUrl;
    }

    /** GET /v3_beta/secciones/home/{campaign}/android/{density}.jpg or /home/{home_url}: the campaign's home image. */
    synchronized Object vozHome(BackendServer.Req r) {
        for (Campaign k : data.campaigns.values()) {
            if (r.tail.equals(k.homeUrl) || r.tail.matches(k.id + "/android/[a-z]+dpi\\.jpg")) {
                return new BackendServer.Reply(200, "image/png", BackendServer.png(r.path));
            }
        }
        return new BackendServer.Reply(404, "text/plain", new byte[0]);
    }

    /** POST POST_MakeCall.php (coupon, destinationNumber, lat, lng): the carrier then calls the user back. */
    synchronized Object makeCall(BackendServer.Req r) {
        Coupon c = coupon(r.field("coupon"));
        String today = LocalDate.now().toString();
        if (c == null || !hasVoice(c)) return obj("Valid", false, "message", "Cupón inválido", "date", today, "no_error", "0");
        String state = state(c);
        if (state.equals("expired")) {
            boolean campaignOver = LocalDate.now().isAfter(LocalDate.parse(campaign(c).endDate));
            return obj("Valid", false, "message", campaignOver ? "Campaña expirada" : "Cupon expirado",
                    "date", endDate(c), "no_error", "0");
        }
        if (!state.equals("in use")) {
            return obj("Valid", false, "message", "Cupón inválido", "date", c.stateDate != null ? c.stateDate : today, "no_error", "0");
        }
        String number = r.field("destinationNumber").replaceAll("\\D", "");
        if (number.length() < 3 || number.length() > 15) {
            return obj("Valid", false, "message", "Numero invalido", "date", today, "no_error", "0");
        }
        return obj("Valid", true, "message", "Llamada en proceso, recibirás una llamada al " + c.phone,
                "date", today, "no_error", "0");
    }

    // ---- state ----

    private Coupon coupon(String code) {
        for (Coupon c : data.coupons) {
            if (c.code.equalsIgnoreCase(code) || String.valueOf(c.id).equals(code)) return c;
        }
        return null;
    }

    private Qr qr(String code) {
        for (Qr q : data.qrCodes) if (q.code.equalsIgnoreCase(code)) return q;
        return null;
    }

    private Campaign campaign(Coupon c) {
        return data.campaigns.get(c.campaign);
    }

    /** The coupon's state, turned to "expired" once its campaign has ended or its hours have run out. */
    private String state(Coupon c) {
        boolean live = c.state.equals("free") || c.state.equals("in use");
        // With hours(c) = 24, a coupon redeemed at time t is over from t + 86,400,000 ms, even if
        // the campaign runs on.
        boolean over = LocalDate.now().isAfter(LocalDate.parse(campaign(c).endDate))
                || c.redeemedAt != null && System.currentTimeMillis() > c.redeemedAt + hours(c) * HOUR;
        if (live && over) {
            c.state = "expired";
            c.stateDate = endDate(c);
        }
        return c.state;
    }

    /** Status and message of a coupon that can't be redeemed, or null. */
    private String[] refusal(Coupon c) {
        switch (state(c)) {
            case "in use": return new String[]{"En uso", "El cupón ya está en uso"};
            case "expired": return new String[]{"Expirado", "El cupón ha expirado"};
            case "suspended": return new String[]{"Suspendido", "El cupón fue suspendido"};
        }
        if (LocalDate.now().isBefore(LocalDate.parse(campaign(c).startDate))) {
            return new String[]{"No vigente", "La campaña aún no ha iniciado"};
        }
        return null;
    }

    /** The chosen benefit group, else the first one, else null (a voz coupon may have none). */
    private Group group(Coupon c) {
        for (Group g : c.benefits) if (c.groupId != null && g.groupId == c.groupId) return g;
        return c.benefits.isEmpty() ? null : c.benefits.get(0);
    }

    private int hours(Coupon c) {
        int hours = c.vozHours;
        Group g = group(c);
        if (g != null) for (App a : g.applications) hours = Math.max(hours, a.hours);
        return hours;
    }

    /** Voice comes with voz and combo coupons, and with a chosen voz or combo package. */
    private boolean hasVoice(Coupon c) {
        Group g = group(c);
        return c.type.equals("voz") || c.type.equals("combo") || g != null && !g.groupType.equals("datos");
    }

    /** The day the coupon stops (or stopped) being valid, yyyy-MM-dd. */
    private String endDate(Coupon c) {
        LocalDate end = LocalDate.parse(campaign(c).endDate);
        if (c.state.equals("expired") && c.stateDate != null) return c.stateDate;
        if (c.redeemedAt != null) {
            // Integer division by a day gives the UTC calendar day; for example, redeemed at 23:00
            // UTC with 2 hours it ends the next day.
            LocalDate byHours = LocalDate.ofEpochDay((c.redeemedAt + hours(c) * HOUR) / (24 * HOUR));
            if (byHours.isBefore(end)) return byHours.toString();
        }
        return end.toString();
    }

    private Coupon issue(String template) {
        // The JSON round trip builds a fresh Coupon, so the issued coupon does not share its
        // benefits or phone lists with the template.
        Coupon c = DATA.fromJson(DATA.toJson(data.templates.get(template)), Coupon.class);
        long id = 0;
        // The new id is one above the highest existing id, so ids 1, 2 and 7 give 8 and the code
        // "REG8".
        for (Coupon x : data.coupons) id = Math.max(id, x.id);
        c.id = id + 1;
        c.code = "REG" + c.id;
        c.state = "free";
        data.coupons.add(c);
        return c;
    }

    /** The redeem reply that ValidateActivity stores and Utils.getCouponObject reads; numbers as strings. */
    private Map<String, Object> redeemed(BackendServer.Req r, Coupon c, String message) {
        Campaign k = campaign(c);
        Group g = group(c);
        List<Object> apps = new ArrayList<>();
        if (g != null) {
            for (App a : g.applications) {
                apps.add(obj("id", String.valueOf(a.applicationId), "name", a.application, "hours", String.valueOf(a.hours),
                        "mb_max", String.valueOf(a.mb), "logo", r.base + a.logo, "android_package_names", a.androidPackageNames));
            }
        }
        VpnServer s = data.server;
        Map<String, Object> reply = obj("status", "true", "message", message,
                "data_vpn", obj("username", c.username, "password", c.password),
                "company", obj("name", k.company, "logo", r.base + k.companyLogo),
                "campaign", obj("id", k.id, "name", k.name, "start_date", spanish(k.startDate, "-"),
                        "end_date", spanish(k.endDate, "-"), "start_date_es", spanish(k.startDate, " de "),
                        "end_date_es", spanish(k.endDate, " de "), "mb_maximum", String.valueOf(k.mbMaximum),
                        "media_type", k.mediaType, "media", r.base + k.media, "background_color", k.backgroundColor,
                        "text_color", k.textColor, "accentuation_color", k.accentuationColor,
                        "terms_conditions", k.termsConditions),
                "servers", obj("name", s.name, "remote", s.remote, "port", s.port, "ca_cert", s.caCert),
                "applications", apps);
        if (hasVoice(c)) {
            reply.put("publifon-voz", voz(c));
        }
        return reply;
    }

    private Map<String, Object> voz(Coupon c) {
        Campaign k = campaign(c);
        return obj("Hours_Valid", String.valueOf(hours(c)), "HomeUrl", k.homeUrl, "EndingDate", k.endDate, "campaignId", k.id);
    }

    /** "2030-12-31" as "31-diciembre-2030" (separator "-") or "31 de diciembre de 2030". */
    private static String spanish(String isoDate, String separator) {
        LocalDate d = LocalDate.parse(isoDate);
        // The dash form pads the day to two digits and the spoken form does not, so 2030-01-05
        // gives "05-enero-2030" and "5 de enero de 2030".
        return String.format(separator.equals("-") ? "%02d" : "%d", d.getDayOfMonth()) + separator + MONTHS[d.getMonthValue() - 1] + separator + d.getYear();
    }

    private String formUrl(BackendServer.Req r, Campaign k, String end) {
        return k.showForm == 1 ? r.base + "/forms/" + k.id + end : "";
    }

    private String hex(int length) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < length) sb.append(Integer.toHexString(random.nextInt(16)));
        return sb.toString();
    }
}
