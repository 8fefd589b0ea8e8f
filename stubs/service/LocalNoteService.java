// A small working replacement of the app's note service, for this machine (no such service can be
// had here): the user store, note store and utility store that the app's thrift clients call over
// HTTP, the GETs of note content and resources, and the sign-up's registration and captcha. It keeps
// real state (ServiceState) and answers from it. Written from the app's callers (see README: stubs/).
package service;

import com.evernote.account.Note;
import com.evernote.account.NoteResource;
import com.evernote.account.ServiceLevel;
import com.evernote.account.SubscriptionInfo;
import com.evernote.api.userstore.AuthenticationRequest;
import com.evernote.auth.BlobValue;
import com.evernote.auth.BootstrapInfo;
import com.evernote.auth.BootstrapProfile;
import com.evernote.auth.GetLoginInfoRequest;
import com.evernote.auth.ProfileSettingsInfo;
import com.evernote.auth.UserUrls;
import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.notestore.NoteFilter;
import com.evernote.messages2.SupportTicket;
import com.evernote.sharing2.SyncConfig;
import com.evernote.thrift.TApplicationException;
import com.evernote.thrift.notestore.NoteResultSpec;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * The note service on a loopback port. Thrift calls are POSTed to {@code /edam/user} (user store),
 * {@code /edam/note/SHARD} (note store) and {@code /shard/SHARD/utility} (utility store); each store
 * answers by method name from its map of handlers. Note content is read at
 * {@code /shard/SHARD/note/GUID} and resources at {@code /shard/SHARD/res/GUID}, signed in by the
 * {@code auth} cookie. Sign-up POSTs its form to {@code /Registration.action} and reads its captcha
 * image from {@code /Captcha.action}; a signed-in user without a password sets one at
 * {@code /SetPassword.action}; the user's public profile is read at
 * {@code /third/profile/public/restful/public-user-profile}. Each connection is served on its own thread.
 */
public class LocalNoteService {
    /** A call of one store: its result from the call's arguments. */
    interface Handler {
        Object run(Call call) throws Exception;
    }

    /** Where each store's result readers take the user, system and not-found errors from. */
    private static final int[] STORE_ERRORS = {1, 2, 3};
    private static final int[] UTILITY_ERRORS = {3, 1, 2};
    /** The utility store's calls whose result readers take them from other fields (no not-found error: -1). */
    private static final Map<String, int[]> UTILITY_CALL_ERRORS = Collections.singletonMap("fileSupportTicket", new int[] {1, 2, -1});
    /** The service's protocol version: clients of this major version up to this minor one. */
    private static final int VERSION_MAJOR = 1;
    private static final int VERSION_MINOR = 28;

    private final ServiceState state = new ServiceState();
    private final NoteSync sync;
    private final HttpServer server;
    private final ExecutorService threads = Executors.newCachedThreadPool();
    private final String url;
    final Map<String, Handler> userStore = new HashMap<>();
    final Map<String, Handler> noteStore = new HashMap<>();
    final Map<String, Handler> utilityStore = new HashMap<>();

    private LocalNoteService(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.setExecutor(threads);

        userStore.put("checkVersion", c -> c.i32(2) == VERSION_MAJOR && c.i32(3) <= VERSION_MINOR);
        userStore.put("getBootstrapInfo", c -> bootstrapInfo(c.string(1)));
        userStore.put("getYXBootstrapInfo", c -> bootstrapInfo(c.string(1)));
        userStore.put("getLoginInfo", c -> state.loginInfo(c.struct(1, GetLoginInfoRequest.class).getUsernameOrEmail()));
        userStore.put("authenticateLongSessionV2", c -> {
            AuthenticationRequest request = c.struct(1, AuthenticationRequest.class);
            return authentication(state.signIn(request.getUsernameOrEmail(), request.getPassword()));
        });
        userStore.put("completeTwoFactorAuthentication", c -> authentication(state.completeTwoFactor(c.string(1), c.string(2))));
        userStore.put("getUser", c -> Call.copy(state.account(c.string(1)).user));
        userStore.put("getUserUrls", c -> {
            state.account(c.string(1));
            return urls();
        });
        userStore.put("getSubscriptionInfo", c -> {
            state.account(c.string(1));
            return new SubscriptionInfo(System.currentTimeMillis(), false, false, false, false,
                    EnumSet.of(ServiceLevel.PLUS, ServiceLevel.PREMIUM));
        });

        noteStore.put("getSyncState", c -> {
            SyncConfig syncState = new SyncConfig();
            ServiceState.Account account = state.account(c.string(1));
            syncState.setUpdateCount(state.updateCount(account));
            syncState.setUploaded(state.uploaded(account));
            return syncState;
        });
        noteStore.put("listNotebooks", c -> state.notebooks(state.account(c.string(1))));
        noteStore.put("findNotes", c -> {
            NoteFilter filter = c.struct(2, NoteFilter.class);
            return state.findNotes(state.account(c.string(1)), filter == null ? new NoteFilter() : filter, c.i32(3), c.i32(4));
        });
        noteStore.put("findNotesMetadata", c -> {
            NoteFilter filter = c.struct(2, NoteFilter.class);
            return state.findNotesMetadata(state.account(c.string(1)), filter == null ? new NoteFilter() : filter, c.i32(3), c.i32(4));
        });
        noteStore.put("getNote", c -> state.getNote(state.account(c.string(1)), c.string(2), c.bool(3), c.bool(4)));
        noteStore.put("getNoteWithResultSpec", c -> {
            NoteResultSpec spec = c.struct(3, NoteResultSpec.class);
            return state.getNote(state.account(c.string(1)), c.string(2), spec != null && spec.isIncludeContent(),
                    spec != null && spec.isIncludeResourcesData());
        });
        noteStore.put("getResourceByHash", c -> state.resourceByHash(state.account(c.string(1)), c.string(2), c.binary(3)));
        noteStore.put("createNote", c -> state.createNote(state.account(c.string(1)), c.struct(2, Note.class)));
        noteStore.put("updateNote", c -> state.updateNote(state.account(c.string(1)), c.struct(2, Note.class)));
        noteStore.put("expungeNotes", c -> state.expungeNotes(state.account(c.string(1)), c.strings(2)));

        sync = new NoteSync(state, noteStore, this::urls);

        utilityStore.put("getPromotionStatus", c -> state.promotions(state.account(c.string(1)), c.strings(2), false));
        utilityStore.put("promotionsShown", c -> state.promotions(state.account(c.string(1)), c.strings(2), true));
        utilityStore.put("fileSupportTicket", c -> {
            state.fileSupportTicket(state.account(c.string(1)), c.struct(2, SupportTicket.class));
            return null;
        });
    }

    /** Starts the service on the loopback port (0: a free one). */
    public static LocalNoteService start(int port) throws IOException {
        LocalNoteService service = new LocalNoteService(port);
        service.server.start();
        return service;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The accounts the service keeps, for putting users and notes on it as another device would. */
    public ServiceState getState() {
        return state;
    }

    /** The sync side of the note store: notes changed and notebooks shared as another device or user would. */
    public NoteSync getSync() {
        return sync;
    }

    public void stop() {
        server.stop(0);
        threads.shutdownNow();
    }

    // ----- requests

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String shard = "/shard/" + ServiceState.SHARD + "/";
        try {
            if (path.equals("/edam/user")) {
                thrift(exchange, userStore, STORE_ERRORS);
            } else if (path.equals("/edam/note/" + ServiceState.SHARD)) {
                thrift(exchange, noteStore, STORE_ERRORS);
            } else if (path.equals(shard + "utility")) {
                thrift(exchange, utilityStore, UTILITY_ERRORS);
            } else if (path.startsWith(shard + "note/") || path.startsWith(shard + "res/")) {
                download(exchange, path.substring(shard.length()));
            } else if (path.equals("/Registration.action") && "POST".equals(exchange.getRequestMethod())) {
                register(exchange);
            } else if (path.equals("/SetPassword.action") && "POST".equals(exchange.getRequestMethod())) {
                setPassword(exchange);
            } else if (path.equals("/third/profile/public/restful/public-user-profile") && "GET".equals(exchange.getRequestMethod())) {
                profile(exchange);
            } else if (path.equals("/Captcha.action")) {
                send(exchange, 200, "image/png", captcha(state.newCaptcha()));
            } else {
                send(exchange, 404, "text/plain", path.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void thrift(HttpExchange exchange, Map<String, Handler> store, int[] errorIds) throws Exception {
        Call call = new Call(exchange.getRequestBody().readAllBytes());
        Object result = null;
        Exception error = null;
        try {
            Handler handler = store.get(call.name);
            if (handler == null) {
                throw new TApplicationException(TApplicationException.UNKNOWN_METHOD, "Invalid method name: '" + call.name + "'");
            }
            result = handler.run(call);
        } catch (Exception e) {
            error = e;
        }
        send(exchange, 200, "application/x-thrift",
                call.reply(result, error, store == utilityStore ? UTILITY_CALL_ERRORS.getOrDefault(call.name, errorIds) : errorIds));
    }

    /** A note's ENML ({@code note/GUID}) or a resource's data ({@code res/GUID}), for the auth cookie's account. */
    private void download(HttpExchange exchange, String item) throws IOException {
        ServiceState.Account account;
        try {
            account = state.account(cookie(exchange, "auth"));
        } catch (AppFeedbackInfo e) {
            send(exchange, 401, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        String guid = item.substring(item.indexOf('/') + 1);
        try {
            if (item.startsWith("note/")) {
                send(exchange, 200, "application/xml; charset=UTF-8", state.content(account, guid).getBytes(StandardCharsets.UTF_8));
            } else {
                NoteResource resource = state.resource(account, guid);
                send(exchange, 200, resource.getMime(), resource.getData().getBody());
            }
        } catch (Exception e) {
            send(exchange, 404, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The sign-up form (email, password, optional username and captcha answer): a new user, or the
     * refusal as the service's error code and the field at fault, in JSON.
     */
    private void register(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int at = pair.indexOf('=');
            if (at > 0) {
                form.put(URLDecoder.decode(pair.substring(0, at), "UTF-8"), URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
            }
        }
        String json;
        try {
            if (!form.containsKey("captcha") && !form.containsKey("otp")) {
                // a person signs up: by a captcha's answer, or else by a phone's code
                throw ServiceState.error(com.evernote.edam.error.EdamErrorCode.DATA_REQUIRED, "captcha");
            }
            if (form.containsKey("captcha") && !state.useCaptcha(form.get("captcha"))) {
                throw ServiceState.error(com.evernote.edam.error.EdamErrorCode.BAD_DATA_FORMAT, "captcha");
            }
            int userId = state.addUser(form.get("username"), form.get("email"), form.get("password"));
            json = "{\"success\":true,\"userId\":" + userId + "}";
        } catch (AppFeedbackInfo e) {
            json = "{\"success\":false,\"errorCode\":\"" + e.getErrorCode() + "\",\"parameter\":\"" + e.getParameter() + "\"}";
        }
        send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    /** The set-password form of the auth cookie's user: the new password, or the refusal as register's. */
    private void setPassword(HttpExchange exchange) throws IOException {
        String json;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String password = body.startsWith("password=") ? URLDecoder.decode(body.substring("password=".length()), "UTF-8") : null;
            state.setPassword(state.account(cookie(exchange, "auth")), password);
            json = "{\"success\":true}";
        } catch (AppFeedbackInfo e) {
            json = "{\"success\":false,\"errorCode\":\"" + e.getErrorCode() + "\",\"parameter\":\"" + e.getParameter() + "\"}";
        }
        send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    /** The public profile of the {@code auth} header's user: the user's name and the time of sign-up. */
    private void profile(HttpExchange exchange) throws IOException {
        com.evernote.account.User user;
        try {
            user = state.account(exchange.getRequestHeaders().getFirst("auth")).user;
        } catch (AppFeedbackInfo e) {
            send(exchange, 401, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, Object> profile = new LinkedHashMap<>();
        profile.put("userId", user.getId());
        profile.put("nickname", user.getName());
        profile.put("registerTime", user.getCreated());
        send(exchange, 200, "application/json", new Gson().toJson(Collections.singletonMap("userProfile", profile)).getBytes(StandardCharsets.UTF_8));
    }

    private static String cookie(HttpExchange exchange, String name) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
            for (String cookie : header.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(name)) {
                    return pair[1];
                }
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // ----- answers

    /**
     * Both of the app's service profiles, here: for a device in Chinese the China one (by the name
     * the app gives it) first, else the international one first; the app takes the first.
     */
    private BootstrapInfo bootstrapInfo(String locale) {
        List<BootstrapProfile> profiles = new ArrayList<>();
        List<String> names = Arrays.asList("International", "Evernote-China");
        if (locale != null && locale.startsWith("zh")) {
            names = Arrays.asList("Evernote-China", "International");
        }
        for (String name : names) {
            ProfileSettingsInfo settings = new ProfileSettingsInfo(url.substring("http://".length()), url + "/", url + "/support", "example.com");
            settings.setEnableSharedNotebooks(true);
            settings.setEnableSingleNoteSharing(true);
            settings.setIsShowENLogin(true);
            settings.setIsShowENRegister(true);
            settings.setIsShowYXLogin(true);
            settings.setIsShowYXRegister(true);
            BootstrapProfile profile = new BootstrapProfile();
            profile.setName(name);
            profile.setSettings(settings);
            profiles.add(profile);
        }
        BootstrapInfo info = new BootstrapInfo();
        info.setProfiles(profiles);
        return info;
    }

    private UserUrls urls() {
        UserUrls urls = new UserUrls();
        urls.setNoteStoreUrl(url + "/edam/note/" + ServiceState.SHARD);
        urls.setWebApiUrlPrefix(url + "/shard/" + ServiceState.SHARD + "/");
        urls.setUserStoreUrl(url + "/edam/user");
        urls.setUtilityUrl(url + "/shard/" + ServiceState.SHARD + "/utility");
        return urls;
    }

    /** A sign-in's answer: the token and, once signed in fully, the user and the user's addresses. */
    private BlobValue authentication(ServiceState.Session session) throws Exception {
        BlobValue result = new BlobValue();
        result.setCurrentTime(System.currentTimeMillis());
        result.setAuthenticationToken(state.token(session));
        result.setExpiration(session.expiration);
        result.setSecondFactorRequired(session.partial);
        if (session.partial) {
            result.setSecondFactorDeliveryHint("***");
        } else {
            UserUrls urls = urls();
            result.setUser(Call.copy(session.account.user));
            result.setNoteStoreUrl(urls.getNoteStoreUrl());
            result.setWebApiUrlPrefix(urls.getWebApiUrlPrefix());
            result.setUrls(urls);
        }
        return result;
    }

    /** The digits of a captcha drawn as a PNG image (a 3x5 dot font, dark on light). */
    private static byte[] captcha(String code) throws IOException {
        final int[] font = {075557, 026227, 071747, 071717, 055711, 074717, 074757, 071111, 075757, 075717};
        final int cell = 6;
        BufferedImage image = new BufferedImage((code.length() * 4 + 1) * cell, 7 * cell, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                int column = x / cell - 1;
                int row = y / cell - 1;
                boolean dot = column >= 0 && column % 4 < 3 && column / 4 < code.length() && row >= 0 && row < 5
                        && (font[code.charAt(column / 4) - '0'] >> (14 - row * 3 - column % 4) & 1) == 1;
                image.setRGB(x, y, dot ? 0x203040 : 0xf0f0e8);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
