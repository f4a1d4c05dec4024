/*
 * Stand-in for the app's backend, which cannot be had here: one small HTTP server on this machine
 * that serves the paths of both hosts (www and passport) that ApiCall names, from the data file
 * stubs/backend.json, and the image files in stubs/ under /static/. Login decrypts identity and
 * password with stubs/private_key.pem, the private half of the key pair whose public key is in
 * RSAUtils. Every answer is {"code":…,"msg":…,"data":…}.
 */
package com.solvivel.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.Cipher;

public final class BackendStub {
    private final Path folder;
    private final JsonObject data;
    private final PrivateKey privateKey;
    private final HttpServer server;
    /** vk -> user, for the logins that have not logged out. */
    private final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();

    /** Starts the server on the loopback address; port 0 takes a free one. */
    public BackendStub(Path folder, int port) throws Exception {
        this.folder = folder;
        data = JsonParser.parseString(Files.readString(folder.resolve("backend.json"))).getAsJsonObject();
        String pem = Files.readString(folder.resolve("private_key.pem"));
        pem = pem.substring(pem.indexOf("-----BEGIN")).replaceAll("-----[A-Z ]+-----|\\s", "");
        privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base url that both of the app's url settings point at. */
    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/static/")) {
                Path file = folder.resolve(path.substring("/static/".length())).normalize();
                if (!file.getParent().equals(folder.normalize()) || !Files.isRegularFile(file)) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "image/png", Files.readAllBytes(file));
                }
                return;
            }
            JsonObject answer;
            switch (path) {
                case "/app/index_ad": answer = ok(withImageUrls(data.get("advert"))); break;
                case "/app/document_list": answer = ok(data.get("documents")); break;
                case "/sign/area_list": answer = ok(data.get("areas")); break;
                case "/sign/login": answer = login(form(exchange)); break;
                case "/setting/brief_info": answer = briefInfo(exchange.getRequestHeaders().getFirst("vk")); break;
                case "/sign/out": answer = logout(exchange.getRequestHeaders().getFirst("vk")); break;
                default:
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    return;
            }
            send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject login(Map<String, String> form) throws Exception {
        String account = decrypt(form.get("identity"));
        String password = decrypt(form.get("password"));
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            boolean areaMatches = !user.has("area_code") || user.get("area_code").getAsString().equals(form.get("area_code"));
            if (user.get("account").getAsString().equals(account) && user.get("password").getAsString().equals(password) && areaMatches) {
                String vk = UUID.randomUUID().toString().replace("-", "");
                sessions.put(vk, user);
                JsonObject answer = new JsonObject();
                answer.addProperty("vk", vk);
                return ok(answer);
            }
        }
        return failure(1001, "账号或密码错误");
    }

    private JsonObject briefInfo(String vk) {
        JsonObject user = vk == null ? null : sessions.get(vk);
        if (user == null) {
            return failure(1002, "请先登录");
        }
        JsonObject info = new JsonObject();
        for (String key : new String[] {"uid", "nickname", "gender", "avatar"}) {
            info.add(key, user.get(key));
        }
        JsonObject answer = new JsonObject();
        answer.add("user_info", withImageUrls(info));
        return ok(answer);
    }

    private JsonObject logout(String vk) {
        if (vk != null) {
            sessions.remove(vk);
        }
        return ok(null);
    }

    private String decrypt(String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    /** A copy whose img and avatar paths are full urls on this server. */
    private JsonElement withImageUrls(JsonElement element) {
        JsonObject copy = element.getAsJsonObject().deepCopy();
        for (String key : new String[] {"img", "avatar"}) {
            if (copy.has(key) && copy.get(key).getAsString().startsWith("/")) {
                copy.addProperty(key, url() + copy.get(key).getAsString().substring(1));
            }
        }
        return copy;
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static JsonObject ok(JsonElement payload) {
        JsonObject answer = failure(0, "");
        answer.add("data", payload);
        return answer;
    }

    private static JsonObject failure(int code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        return answer;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
