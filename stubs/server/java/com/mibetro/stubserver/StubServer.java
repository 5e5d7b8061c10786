// Backend stand-in (stubs/server): a small local replacement for the work-order backend's mobile
// web API, which can't be had. POST <base>/Mibetro.WebApi/CustomerPortalMobile/<Method> (and the
// legacy /Customer/Mobile/ and /Customer/Login/ paths) with {"data":{...}}; every answer is HTTP
// 200 with {"status","data","errors"}. Binds 127.0.0.1 only. Used by tests in-process, or run alone.
package com.mibetro.stubserver;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {
  public static final ObjectMapper JSON = new ObjectMapper().enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS);
  private static final String[] SLUGS = {"/Mibetro.WebApi/CustomerPortalMobile/", "/Customer/Mobile/", "/Customer/Login/",
      "/CP30/"}; // the last: the SSO pages the browser opens under <ssoRootUrl>
  /** Cookie set by LoginByCustomerPortalToken for the web-view session. */
  public static final String SESSION_COOKIE = "CP_SessionId";

  /** One web method: reads the call, returns the response's data object (null means {}). */
  public interface Handler {
    JsonNode handle(Call call) throws Exception;
  }

  /** Ends a call with {"status":status,"errors":[{"code":code,"msg":msg}]}. */
  public static class Fail extends RuntimeException {
    final int status;
    final int code;

    public Fail(int status, int code, String msg) {
      super(msg);
      this.status = status;
      this.code = code;
    }

    public Fail(String msg) {
      this(1, 0, msg);
    }
  }

  /** One request: the method, its "data" object, the signed-in user (null if none) and the raw exchange. */
  public static class Call {
    public final State state;
    public final HttpExchange exchange;
    public final String method;
    /** Path after the method name, e.g. the file name of UploadTemporaryFile/<name>; "" if none. */
    public final String pathRest;
    public final byte[] body;
    public final ObjectNode data;
    public ObjectNode user;
    public String token;

    Call(State state, HttpExchange exchange, String method, String pathRest, byte[] body, ObjectNode data) {
      this.state = state;
      this.exchange = exchange;
      this.method = method;
      this.pathRest = pathRest;
      this.body = body;
      this.data = data;
    }

    public int integer(String name, int def) {
      return data.path(name).isInt() ? data.path(name).asInt() : def;
    }

    public String string(String name) {
      return data.path(name).isTextual() ? data.path(name).asText() : null;
    }

    public boolean bool(String name, boolean def) {
      return data.path(name).isBoolean() ? data.path(name).asBoolean() : def;
    }
  }

  private final Map<String, Handler> handlers = new HashMap<>();
  /** Methods that answer without a session (before login). */
  private final Set<String> open = new HashSet<>();
  private final State state;
  private HttpServer server;
  private ExecutorService pool;

  public StubServer() {
    this(State.loadDefault());
  }

  public StubServer(State state) {
    this.state = state;
    LoginMethods.register(this);
    ContactMethods.register(this);
    WorkOrderMethods.register(this);
    WoDetailsMethods.register(this);
    SettingsMethods.register(this);
    LoginVariantMethods.register(this);
    CreateWoMethods.register(this);
    CreateWoExtrasMethods.register(this);
    PortalMethods.register(this);
    WoApprovalMethods.register(this);
    WoEditMethods.register(this);
    LocationMethods.register(this);
  }

  /** Adds a web method that needs a signed-in user (Bearer token, or the portal cookie). */
  public void on(String method, Handler handler) {
    handlers.put(method, handler);
  }

  /** Adds a web method that also answers without a session; call.user is set when one is known. */
  public void onOpen(String method, Handler handler) {
    handlers.put(method, handler);
    open.add(method);
  }

  public State getState() {
    return state;
  }

  /** Starts on 127.0.0.1; port 0 picks a free one. */
  public synchronized StubServer start(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
    pool = Executors.newFixedThreadPool(4, r -> {
      Thread t = new Thread(r, "stub-server");
      t.setDaemon(true);
      return t;
    });
    server.setExecutor(pool);
    server.createContext("/", this::serve);
    server.createContext(WoDetailsMethods.DOCUMENTS_PATH, ex -> WoDetailsMethods.serveDocument(state, ex));
    server.start();
    return this;
  }

  public synchronized void stop() {
    if (server == null) return;
    server.stop(0);
    pool.shutdownNow();
    server = null;
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  /** "http://127.0.0.1:<port>", the CUSTOM server URL to give the app. */
  public String getBaseUrl() {
    return "http://127.0.0.1:" + getPort();
  }

  private void serve(HttpExchange ex) throws IOException {
    if (PortalMethods.servePage(state, ex)) return;
    ObjectNode answer = JSON.createObjectNode();
    JsonNode data = null;
    int status = 0;
    ObjectNode error = null;
    try {
      data = dispatch(ex, ex.getRequestBody().readAllBytes());
    } catch (Fail f) {
      status = f.status;
      error = JSON.createObjectNode().put("code", f.code).put("msg", f.getMessage());
    } catch (Exception e) {
      e.printStackTrace();
      status = 1;
      error = JSON.createObjectNode().put("code", 0).put("msg", "Stub server error: " + e);
    }
    answer.put("status", status);
    answer.set("data", data != null ? data : JSON.createObjectNode());
    answer.putArray("errors").addAll(error != null ? List.of(error) : List.of());
    byte[] out = JSON.writeValueAsBytes(answer);
    ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    ex.sendResponseHeaders(200, out.length);
    try (OutputStream os = ex.getResponseBody()) {
      os.write(out);
    }
  }

  private JsonNode dispatch(HttpExchange ex, byte[] body) throws Exception {
    String path = ex.getRequestURI().getRawPath();
    String rest = null;
    for (String slug : SLUGS) if (path.startsWith(slug)) rest = path.substring(slug.length());
    if (rest == null) throw new Fail("Unknown resource: " + path);
    int slash = rest.indexOf('/');
    String method = slash < 0 ? rest : rest.substring(0, slash);
    Handler handler = handlers.get(method);
    if (handler == null) throw new Fail("Unknown web method: " + method);
    ObjectNode data = JSON.createObjectNode();
    if (new String(body, 0, Math.min(body.length, 64), StandardCharsets.ISO_8859_1).trim().startsWith("{")) {
      JsonNode root = JSON.readTree(body);
      if (root.path("data").isObject()) data = (ObjectNode) root.get("data");
    }
    Call call = new Call(state, ex, method, slash < 0 ? "" : rest.substring(slash + 1), body, data);
    synchronized (state) {
      authenticate(call);
      if (call.user == null && !open.contains(method)) throw new Fail(5, 0, "Session expired, please sign in again");
      return handler.handle(call);
    }
  }

  private void authenticate(Call call) {
    String auth = call.exchange.getRequestHeaders().getFirst("Authorization");
    if (auth != null && auth.startsWith("Bearer ")) {
      call.token = auth.substring(7).trim();
      call.user = state.users.get(state.apiTokens.get(call.token));
    }
    List<String> cookies = call.exchange.getRequestHeaders().get("Cookie");
    if (call.user != null || cookies == null) return;
    for (String header : cookies)
      for (String cookie : header.split(";")) {
        String[] kv = cookie.trim().split("=", 2);
        if (kv.length == 2 && kv[0].equals(SESSION_COOKIE) && state.portalTokens.containsKey(kv[1])) {
          call.token = kv[1];
          call.user = state.users.get(state.portalTokens.get(kv[1]));
        }
      }
  }

  /** A list answer: {listName:[page], moreRecordsExist}, paged by pagingStartRow/pagingEndRow (1-based, inclusive) when sent. */
  public static ObjectNode listAnswer(Call call, String listName, List<? extends JsonNode> all) {
    int from = Math.max(call.integer("pagingStartRow", 1), 1) - 1;
    int to = Math.min(call.integer("pagingEndRow", all.size()), all.size());
    ObjectNode answer = JSON.createObjectNode();
    answer.putArray(listName).addAll(all.subList(Math.min(from, to), to));
    answer.put("moreRecordsExist", to < all.size());
    return answer;
  }

  /** Runs alone: StubServer [port] (default 0 = any free port); prints the base URL. */
  public static void main(String[] args) throws IOException {
    StubServer server = new StubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
    System.out.println("Backend stand-in listening on " + server.getBaseUrl());
    try {
      Thread.currentThread().join();
    } catch (InterruptedException e) {
      server.stop();
    }
  }
}
