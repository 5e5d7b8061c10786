// Backend stand-in (stubs/server): the web customer portal the app shows in its WebView (pages
// under <base>/Customer/, served as plain pages) and the portal's GetWoDetails web method.
package com.mibetro.stubserver;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static com.mibetro.stubserver.StubServer.JSON;

final class PortalMethods {
  static final String PORTAL = "/Customer/";
  static final String LOGIN_PAGE = "/Customer/Login.aspx";

  private PortalMethods() {
  }

  static void register(StubServer s) {
    s.on("GetWoDetails", c -> {
      ObjectNode wo = c.state.workOrders.get(c.integer("woId", 0));
      if (wo == null || !c.state.isVisible(c.user, wo)) throw new StubServer.Fail("Unknown work order: " + c.integer("woId", 0));
      return JSON.createObjectNode().put("number", wo.path("number").asText());
    });
  }

  /**
   * Serves a GET of a portal page (not an API slug) as a plain page: for the signed-in portal
   * session (cookie), else a redirect to the login page. Returns false for anything else.
   */
  static boolean servePage(State state, HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getRawPath();
    if (!"GET".equals(ex.getRequestMethod()) || !path.startsWith(PORTAL)
        || path.startsWith("/Customer/Mobile/") || path.startsWith("/Customer/Login/")) return false;
    if (!path.equals(LOGIN_PAGE) && !hasSession(state, ex)) {
      ex.getResponseHeaders().set("Location", LOGIN_PAGE);
      ex.sendResponseHeaders(302, -1);
      ex.close();
      return true;
    }
    String title = path.substring(PORTAL.length());
    byte[] out = ("<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>")
        .getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
    ex.sendResponseHeaders(200, out.length);
    try (OutputStream os = ex.getResponseBody()) {
      os.write(out);
    }
    return true;
  }

  private static boolean hasSession(State state, HttpExchange ex) {
    List<String> cookies = ex.getRequestHeaders().get("Cookie");
    if (cookies == null) return false;
    synchronized (state) {
      for (String header : cookies)
        for (String cookie : header.split(";")) {
          String[] kv = cookie.trim().split("=", 2);
          if (kv.length == 2 && kv[0].equals(StubServer.SESSION_COOKIE) && state.portalTokens.containsKey(kv[1])) return true;
        }
    }
    return false;
  }
}
