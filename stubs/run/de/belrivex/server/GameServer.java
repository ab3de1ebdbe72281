// Stands in for the game's server (https://www.game-backend.example/thewall/): the PHP calls and the levels it serves.
package de.belrivex.server;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter.OutputType;
import com.galderio.catapultbase.communication.Objects.ActionObject;
import com.galderio.catapultbase.communication.Objects.ChallengeObject;
import com.galderio.catapultbase.communication.Objects.GPObject;
import com.galderio.catapultbase.communication.Objects.SecuredObject;
import com.galderio.catapultbase.communication.Objects.ShopObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import de.belrivex.thewall.communication.Objects.WinChallengeObject;
import de.belrivex.thewall.communication.Objects.WinCoinsObject;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The game server on a free loopback port, with each player's state in memory. Shop articles
 * and challenge levels come from the bundled data under src/main/assets/level (relative to the
 * project dir); a level the app does not bundle is served from stubs/server-levels, as
 * <episode>/<level>.json. Every signed call is checked against the player's pass. responseCode:
 * 0 success, 1 refused (unknown player, bad signature, unknown article or challenge, store
 * purchase), 2 too few coins (for an article, or for a wheel turn before the free one is due).
 */
public class GameServer {

    static final String BUNDLED = "src/main/assets/level/";
    static final File LEVELS = new File("stubs/server-levels");
    static final long DAY = 24 * 60 * 60 * 1000L;
    public static final int START_COINS = 250, WHEEL_PRICE = 100;

    static class Player {
        String pass = "", chid;
        int coins = START_COINS, side;
        long nextWheel, nextChallenge;
    }

    private final Map<String, Player> players = new HashMap<>();
    private final Random random = new Random();
    private HttpServer http;

    /** Starts serving and returns the base URL. */
    public String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String answer = path.endsWith(".json") ? read(new File(LEVELS, path)) : answer(path, new JsonReader().parse(body));
        byte[] out = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(answer == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private String answer(String path, JsonValue r) throws IOException {
        String id = r.getString("id", "");
        if (path.equals("ping.php")) {
            return ok("\"id\":" + q(id) + ",\"oldtime\":" + q(r.getString("jso")));
        }
        if (path.equals("register.php")) {
            players.putIfAbsent(id, new Player());
        }
        Player p = players.get(id);
        if (p == null || !signed(path, r, p.pass)) {
            return code(1);
        }
        if (r.has("side")) {
            p.side = r.getInt("side");
        }
        long now = System.currentTimeMillis();
        switch (path) {
            case "register.php":
                p.pass = Long.toHexString(random.nextLong());
                return ok("\"id\":" + q(id) + ",\"pass\":" + q(p.pass) + ",\"username\":" + q("Player" + players.size()));
            case "loadPlayer.php":
                int side1 = 0;
                for (Player o : players.values()) {
                    side1 += o.side;
                }
                return ok(me(id, p) + ",\"teamtotal\":" + players.size() + ",\"teamside1\":" + side1
                        + ",\"nextChallenge\":" + p.nextChallenge + ",\"nextWheel\":" + p.nextWheel);
            case "coins.php":
                p.coins += r.getInt("coins");
                // answered as shop.php
            case "shop.php":
                return ok(me(id, p) + ",\"articles\":" + articles().toJson(OutputType.json));
            case "buy.php":
                for (JsonValue a : articles()) {
                    if (a.getInt("id") == r.getInt("sid") && a.getInt("type") == r.getInt("type") && a.getInt("amount") == r.getInt("amount")) {
                        if (p.coins < a.getInt("price", 0)) {
                            return code(2);
                        }
                        p.coins -= a.getInt("price", 0);
                        return ok(me(id, p) + ",\"sid\":" + a.getInt("id")
                                + ",\"type\":" + a.getInt("type") + ",\"amount\":" + a.getInt("amount"));
                    }
                }
                return code(1);
            case "wheel.php":
                JsonValue prizes = articles();
                while (prizes.size > 6) {
                    prizes.remove(6);
                }
                String prize = "";
                if ("turn".equals(r.getString("action", null))) {
                    // Free once the next free turn is due, else bought for the price.
                    if (now < p.nextWheel && p.coins < WHEEL_PRICE) {
                        return code(2);
                    }
                    if (now < p.nextWheel) {
                        p.coins -= WHEEL_PRICE;
                    } else {
                        p.nextWheel = now + DAY;
                    }
                    JsonValue a = prizes.get(random.nextInt(prizes.size));
                    if (a.getInt("type") == 2 && a.getInt("id") == 2) {
                        p.coins += a.getInt("amount");
                    }
                    prize = ",\"prize\":" + a.toJson(OutputType.json);
                }
                return ok(me(id, p) + ",\"nextAvail\":" + p.nextWheel + ",\"price\":" + WHEEL_PRICE
                        + ",\"prizes\":" + prizes.toJson(OutputType.json) + prize);
            case "takeChallenge.php":
                if (now < p.nextChallenge) {
                    return ok("\"id\":" + q(id) + ",\"nextAvail\":" + p.nextChallenge);
                }
                if (p.chid == null) {
                    p.chid = pickChallenge(p.side);
                }
                return ok("\"id\":" + q(id) + ",\"chid\":" + q(p.chid) + ",\"nextAvail\":" + p.nextChallenge
                        + ",\"level\":" + read(new File(BUNDLED + "episode" + p.chid + ".json")));
            case "winChallenge.php":
                if (p.chid == null || !p.chid.equals(r.getString("chid", null))) {
                    return code(1);
                }
                JsonValue allowed = new JsonReader().parse(read(new File(BUNDLED + "episode" + p.chid + ".json"))).get("allowedProjectiles");
                p.nextChallenge = now + DAY;
                String won = p.chid;
                p.chid = null;
                return ok(me(id, p) + ",\"chid\":" + q(won) + ",\"reward\":" + allowed.get(random.nextInt(allowed.size)).asInt()
                        + ",\"nextAvail\":" + p.nextChallenge);
            case "validate.php":
                // The store's stand-in never sells, so no purchase is valid.
                return code(1);
        }
        return null;
    }

    /** Signs the posted fields again, through the game's own object for the call, with the key. */
    private boolean signed(String path, JsonValue r, String key) {
        String id = r.getString("id");
        SecuredObject o;
        switch (path) {
            case "buy.php":
                o = new ShopObject(id, r.getInt("sid"), r.getInt("type"), r.getInt("amount"));
                break;
            case "validate.php":
                o = new GPObject(id, r.getString("jso"));
                break;
            case "coins.php":
                o = new WinCoinsObject(id, r.getInt("coins"), r.getInt("level"));
                break;
            case "takeChallenge.php":
                o = new ChallengeObject(id, r.getInt("character"), r.getInt("side"));
                break;
            case "winChallenge.php":
                o = new WinChallengeObject(id, r.getString("chid", null), r.getInt("side"));
                break;
            case "wheel.php":
                o = r.has("action") ? new ActionObject(id, r.getString("action"), r.getString("param")) : new SecuredObject(id);
                break;
            default:
                o = new SecuredObject(id);
        }
        o.challenge = r.getString("challenge");
        o.sign(key);
        return o.signature.equals(r.getString("signature", null));
    }

    /** A bundled level of the side's episodes (above 100 for side 1), as "<episode>/<level>". */
    private String pickChallenge(int side) {
        List<String> ids = new ArrayList<>();
        for (File e : new File(BUNDLED).listFiles((d, n) -> n.matches("episode\\d+"))) {
            String episode = e.getName().substring(7);
            if (Integer.parseInt(episode) > 100 == (side == 1)) {
                for (String l : e.list()) {
                    ids.add(episode + "/" + l.replace(".json", ""));
                }
            }
        }
        return ids.get(random.nextInt(ids.size()));
    }

    private JsonValue articles() throws IOException {
        return new JsonReader().parse(read(new File(BUNDLED + "shop.json"))).get("articles");
    }

    private static String read(File f) throws IOException {
        return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : null;
    }

    private static String me(String id, Player p) {
        return "\"id\":" + q(id) + ",\"coins\":" + p.coins;
    }

    private static String q(String s) {
        return OutputType.json.quoteValue(s);
    }

    private static String ok(String fields) {
        return "{\"responseCode\":0,\"timestamp\":" + System.currentTimeMillis() + "," + fields + "}";
    }

    private static String code(int code) {
        return "{\"responseCode\":" + code + ",\"timestamp\":" + System.currentTimeMillis() + "}";
    }
}
