// Stand-in for the game's servers (not rebuilt): one process on loopback serving the client
// config, the multiplayer system status, the account API and the support API (static pages, geo
// location, logs) over HTTP, and the room and game servers' protocol over TCP
// (StandInGameServer). Start: StandInServer [httpPort [tcpPort]].
package com.ixdaria.multiplayer.standin;

import com.ixdaria.multiplayer.standin.StandInAccounts.Account;
import com.galroren.json.JsonObject;
import com.galroren.util.UrlUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

public class StandInServer {
    public static final String Host = "127.0.0.1";

    private final StandInAccounts accounts = new StandInAccounts();
    private final StandInGameServer gameServer;
    private HttpServer httpServer;

    /** The system status file's fields; tests change them. */
    public volatile String systemStatus = "OK";
    public volatile String androidUserMessage;
    public volatile int minProtocolVersion = 1;

    /** The ids the app jumps to in each static page it asks for. */
    private static final Map<String, List<String>> staticPageIds = Map.of("help2", List.of("community-policy-7705e49088"), "companyinfo", List.of());
    /** The logs posted to the support API, as "logName: data". */
    private final List<String> logs = new ArrayList<>();

    public StandInServer() {
        gameServer = new StandInGameServer(accounts);
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Stand-in server: http://" + Host + ":" + server.getHttpPort() + ", game protocol on " + Host + ":" + server.getGamePort());
    }

    /**
     * Starts on the given ports (0 for any free one).
     */
    public void start(int httpPort, int tcpPort) throws IOException {
        gameServer.start(tcpPort);
        httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName(Host), httpPort), 0);
        httpServer.createContext("/client-configs/", this::handleConfig);
        httpServer.createContext("/account/", this::handleAccount);
        httpServer.createContext("/support/", this::handleSupport);
        httpServer.start();
    }

    public void stop() {
        httpServer.stop(0);
        gameServer.stop();
    }

    public int getHttpPort() {
        return httpServer.getAddress().getPort();
    }

    public int getGamePort() {
        return gameServer.getPort();
    }

    /** The value for the app's "ServerBaseUrl" setting. */
    public String getBaseUrl() {
        return "http://" + Host + ":" + getHttpPort();
    }

    public StandInAccounts getAccounts() {
        return accounts;
    }

    public StandInGameServer getGameServer() {
        return gameServer;
    }

    private void handleConfig(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, Object> json = new HashMap<>();
        if (path.endsWith("/multiplayer/systemStatus-v3.json")) {
            json.put("minProtocolVersion", minProtocolVersion);
            json.put("status", systemStatus);
            json.put("androidStatus", systemStatus);
            json.put("androidUserMessage", androidUserMessage);
        } else if (path.endsWith("/config.json")) {
            json.put("RoomServerHostPortPairs", List.of(Host + ":" + getGamePort()));
            json.put("TokenAndroidProductIds", List.of("tokens10"));
        } else {
            reply(exchange, 404, "{}");
            return;
        }
        reply(exchange, 200, writeMap(json));
    }

    private static String writeMap(Map<String, Object> map) {
        JsonObject object = new JsonObject();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            object.put(entry.getKey(), entry.getValue());
        }
        return object.toString();
    }

    private void handleSupport(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().substring("/support/".length());
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> parameters = query != null ? UrlUtil.extractParameters(query) : new HashMap<>();
        switch (call) {
            case "getStaticContent": {
                String requestType = parameters.get("requestType");
                List<String> ids = staticPageIds.get(requestType);
                if (ids == null) {
                    reply(exchange, 404, "{}");
                    return;
                }
                StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + requestType + "</title></head><body><h1>" + requestType
                        + "</h1><p>The stand-in server's " + requestType + " page.</p>");
                for (String id : ids) {
                    html.append("<h2 id=\"").append(id).append("\">").append(id).append("</h2>");
                }
                reply(exchange, 200, html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
                return;
            }
            case "getGeoLocation": {
                // Every caller is on loopback: its place is the stand-in's setting, else this machine's locale.
                Map<String, Object> answer = new HashMap<>();
                answer.put("countryCode", System.getProperty("StandInCountryCode", Locale.getDefault().getCountry()));
                answer.put("region", System.getProperty("StandInRegion", ""));
                reply(exchange, 200, writeMap(answer));
                return;
            }
            case "log": {
                String entry = parameters.get("logName") + ": " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                synchronized (this) {
                    logs.add(entry);
                }
                System.out.println("Stand-in server: log " + entry);
                reply(exchange, 200, "{}");
                return;
            }
            default:
                reply(exchange, 404, "{}");
        }
    }

    private void handleAccount(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().substring("/account/".length());
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> parameters = query != null ? UrlUtil.extractParameters(query) : new HashMap<>();

        if (call.equals("getUserImage") || call.equals("getDefaultUserImage")) {
            replyImage(exchange, Long.parseLong(parameters.get("imageUserId")), Integer.parseInt(parameters.getOrDefault("size", "64")));
            return;
        }

        Map<String, Object> answer = new HashMap<>();
        answer.put("success", true);
        if (call.equals("login")) {
            boolean[] created = new boolean[1];
            Account account = accounts.signIn(parameters.get("authenticator"), parameters.get("signInToken"), created);
            answer = account.toJson();
            answer.put("accountCreated", created[0]);
            reply(exchange, 200, writeMap(answer));
            return;
        }

        Account account = accounts.authenticate(Long.parseLong(parameters.getOrDefault("userId", "0")), parameters.get("authToken"));
        if (account == null) {
            answer.put("success", false);
            answer.put("userMessage", "Please sign in again.");
            reply(exchange, 200, writeMap(answer));
            return;
        }
        synchronized (accounts) {
            switch (call) {
                case "autoLogin":
                    answer = account.toJson();
                    break;
                case "deleteUser":
                    accounts.delete(account);
                    break;
                case "getUserRating":
                    answer.put("rating", account.rating);
                    break;
                case "updateAvatar":
                    account.avatarName = parameters.get("avatarName");
                    break;
                case "getAchievements":
                    answer.put("achievements", account.achievements);
                    break;
                case "saveAchievements":
                    account.achievements = parameters.get("achievements");
                    break;
                case "submitAbuseReport":
                    Map<String, String> report = new HashMap<>(parameters);
                    report.remove("authToken");
                    accounts.addAbuseReport(report);
                    break;
                case "getTokens":
                    putTokens(answer, account);
                    break;
                case "completeTokenPurchase":
                    // The store stand-in answers unpaid: no purchase is ever confirmed.
                    answer.put("success", false);
                    answer.put("userMessage", "The purchase could not be confirmed with the store.");
                    break;
                case "getFriends":
                    List<Map<String, Object>> friends = new ArrayList<>();
                    for (long friendId : account.friends) {
                        Account friend = accounts.get(friendId);
                        Map<String, Object> info = new HashMap<>();
                        info.put("userId", friendId);
                        info.put("displayName", friend.displayName);
                        friends.add(info);
                    }
                    answer.put("friends", friends);
                    break;
                case "addFriend":
                    Account friend = accounts.get(Long.parseLong(parameters.get("friendUserId")));
                    if (friend == null || friend == account) {
                        answer.put("success", false);
                    } else {
                        accounts.makeFriends(account, friend);
                        answer.put("displayName", friend.displayName);
                    }
                    break;
                case "unfriend":
                    accounts.unfriend(account, Long.parseLong(parameters.get("friendUserId")));
                    break;
                default:
                    reply(exchange, 404, "{}");
                    return;
            }
        }
        reply(exchange, 200, writeMap(answer));
    }

    static void putTokens(Map<String, Object> answer, Account account) {
        answer.put("availableTokens", account.tokens);
        answer.put("unlimitedTokens", account.unlimitedTokens);
    }

    /**
     * A plain square in a colour taken from the user id.
     */
    private void replyImage(HttpExchange exchange, long userId, int size) throws IOException {
        BufferedImage image = new BufferedImage(Math.max(1, size), Math.max(1, size), BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.getHSBColor((userId * 0.17f) % 1f, 0.6f, 0.8f));
        graphics.fillRect(0, 0, size, size);
        graphics.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        reply(exchange, 200, bytes.toByteArray(), "image/png");
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        reply(exchange, status, json.getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private static void reply(HttpExchange exchange, int status, byte[] body, String contentType) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
