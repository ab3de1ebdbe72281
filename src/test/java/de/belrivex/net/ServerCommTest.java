/*
 * Sends the game's server requests to an in-process GameServer and waits for their callbacks.
 * startServer starts the server once and sets the static Gdx.net and Gdx.app. register then makes
 * each test a new player: it sets the server property, points Gdx.files at a fresh folder, builds
 * TheWall over a preference map, hands it to ServerComm and registers. Every request goes through
 * send, which turns the success and failure runnables into TRUE, FALSE or null on timeout. The
 * signature test needs no server at all.
 */
package de.belrivex.net;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidNet;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Base64Coder;
import com.galderio.catapultbase.communication.Objects.ActionObject;
import com.galderio.catapultbase.communication.Objects.GPObject;
import com.galderio.catapultbase.communication.PingRequest;

import de.belrivex.server.GameServer;
import de.belrivex.thewall.ICallback;
import de.belrivex.thewall.TheWall;
import de.belrivex.thewall.communication.BuyRequest;
import de.belrivex.thewall.communication.FetchPlayerRequest;
import de.belrivex.thewall.communication.RegisterRequest;
import de.belrivex.thewall.communication.ShopRequest;
import de.belrivex.thewall.communication.Objects.WinCoinsObject;
import de.belrivex.thewall.pojo.ShopArticle;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

/**
 * The game's requests against the running server stand-in, each test as a newly registered
 * player. Light setup: libGDX's Android Net, an Application running posted runnables at once,
 * local files in a temp folder, the platform callback as a preference map.
 */
public class ServerCommTest {

    /**
     * There is one temp root for the class, and register makes a new subfolder under it for each
     * test.
     */
    @ClassRule
    public static final TemporaryFolder tmp = new TemporaryFolder();
    /**
     * One server is shared by all tests: it is started in startServer and stopped in stopServer.
     */
    private static final GameServer server = new GameServer();
    /**
     * This is the address GameServer.start returned, copied into the thewall.server property
     * before each test.
     */
    private static String url;
    /**
     * The fake ICallback reads and writes this map. JUnit 4 builds one test instance per test
     * method, so each test starts with an empty map.
     */
    private final Map<String, String> prefs = new HashMap<>();
    private TheWall game;

    @BeforeClass
    public static void startServer() throws Exception {
        url = server.start();
        Gdx.net = new AndroidNet(null, new AndroidApplicationConfiguration());
        // Any call to this fake Application casts its first argument to Runnable and runs it at
        // once on the calling thread. A posted callback therefore runs without a render loop, but
        // a call whose first argument is not a Runnable throws.
        Gdx.app = fake(Application.class, (p, m, a) -> {
            ((Runnable) a[0]).run();
            return null;
        });
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Clearing the property keeps later test classes from reaching a stopped server.
        System.clearProperty("thewall.server");
    }

    @Before
    public void register() throws Exception {
        // The property is set per test, while it is cleared only after the class ends.
        System.setProperty("thewall.server", url);
        File local = tmp.newFolder();
        // Every Gdx.files call returns a handle whose first argument is a path inside this test's
        // folder, so no file from an earlier player is found.
        Gdx.files = fake(Files.class, (p, m, a) -> new FileHandle(new File(local, (String) a[0])));
        // A new random id makes each test a new player on the shared server.
        prefs.put("id", UUID.randomUUID().toString());
        // An empty JSON object, Base64-encoded, is the stored inventory under the key inv.dat.
        prefs.put("inv.dat", Base64Coder.encodeString("{}"));
        // getId returns the stored id, and setPrefValue puts a[0] to a[1]. Any other method reads
        // key a[0] with a[1] as its default.
        game = new TheWall(fake(ICallback.class, (p, m, a) -> m.getName().equals("getId") ? prefs.get("id")
                : m.getName().equals("setPrefValue") ? prefs.put((String) a[0], (String) a[1]) : prefs.getOrDefault(a[0], (String) a[1])));
        game.loadInventory();
        // ServerComm's static game is set to this test's TheWall before getInstance, because each
        // test builds a new one.
        ServerComm.game = game;
        ServerComm.getInstance();
        // Every test body runs as a player that registered successfully.
        assertEquals(TRUE, send(new RegisterRequest(game)::send));
    }

    @Test
    public void aWrongPassIsRefused() throws Exception {
        // FetchPlayerRequest sends the pass read from the prefs, so overwriting it must make the
        // server refuse.
        prefs.put("pass", "wrong");
        assertEquals(FALSE, send(new FetchPlayerRequest(game)::send));
    }

    @Test
    public void aPurchaseBeyondTheCoinsIsRefused() throws Exception {
        ShopRequest shop = new ShopRequest(game);
        assertEquals(TRUE, send(shop::send));
        // This picks the first article priced above the start coins; get() fails the test if the
        // shop has none.
        ShopArticle article = shop.result.articles.stream().filter(a -> a.price > GameServer.START_COINS).findFirst().get();
        // BuyRequest takes the article before its callbacks, so a lambda adapts it to send's
        // two-runnable shape.
        assertEquals(FALSE, send((ok, fail) -> new BuyRequest(game).send(article, ok, fail)));
        FetchPlayerRequest fetch = new FetchPlayerRequest(game);
        assertEquals(TRUE, send(fetch::send));
        // The refused purchase leaves the balance at START_COINS.
        assertEquals(GameServer.START_COINS, fetch.result.coins);
    }

    @Test
    public void pingRoundTrip() throws Exception {
        long before = System.currentTimeMillis();
        PingRequest ping = new PingRequest(game);
        assertEquals(TRUE, send(ping::send));
        // The round trip must fall between zero and the wall time measured around the whole
        // request.
        assertTrue(ping.getResult().roundtrip >= 0 && ping.getResult().roundtrip <= System.currentTimeMillis() - before);
    }

    @Test
    public void signaturesCoverTheWheelsActionAndCoinsWithoutASessionId() {
        ActionObject turn = new ActionObject("p", "turn", "");
        ActionObject other = new ActionObject("p", "free", "");
        // Sharing the challenge leaves the action text as the only difference, so differing
        // signatures show that the action is signed.
        other.challenge = turn.challenge;
        turn.sign("k");
        other.sign("k");
        assertNotEquals(turn.signature, other.signature);
        // 50 coins for level 3 are signed as "503", as a payload of that text is
        WinCoinsObject coins = new WinCoinsObject("p", 50, 3);
        GPObject text = new GPObject("p", "503");
        // Same player, challenge and key, so equal signatures show that the coins object signs the
        // same text as the plain payload.
        text.challenge = coins.challenge;
        coins.sign("k");
        text.sign("k");
        assertEquals(text.signature, coins.signature);
    }

    /** Sends with a success and a failure runnable: TRUE or FALSE for the branch run, null for none in 10 s. */
    private static Boolean send(BiConsumer<Runnable, Runnable> request) throws InterruptedException {
        // The queue is unbounded, so add never blocks, whichever thread runs the callback.
        BlockingQueue<Boolean> branch = new LinkedBlockingQueue<>();
        request.accept(() -> branch.add(true), () -> branch.add(false));
        // poll waits at most 10 s. The first branch to run decides the result, and a later second
        // call is ignored.
        return branch.poll(10, TimeUnit.SECONDS);
    }

    @SuppressWarnings("unchecked")
    private static <T> T fake(Class<T> type, InvocationHandler handler) {
        // The proxy sends every call to the handler, including equals, hashCode and toString, so
        // the handlers above also answer those.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }
}
