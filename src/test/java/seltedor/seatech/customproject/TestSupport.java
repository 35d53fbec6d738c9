package seltedor.seatech.customproject;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.FutureTask;

import example.shop.ShopWebService;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the tests: the web-service stand-in, a status server, calls and the badge. */
public class TestSupport {

    /** The last form a status server was sent. */
    public static String lastForm;

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void useWebService() throws Exception {
        System.setProperty("ws.root", ShopWebService.start());
    }

    /** Waits for the calls under way, then runs what they post to the main thread. */
    public static void finishCalls() throws Exception {
        // The serial executor runs tasks in order, so once this empty task is done, every call
        // queued before it has run its background part. A queued task that never returns makes
        // get() wait forever.
        FutureTask<Void> after = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(after);
        after.get();
        // This runs what those calls posted back, such as their results, on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A server of the test's own that answers every post with the given body. */
    public static String statusServer(String answer) throws Exception {
        // Port 0 takes a free port, which is read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream form = new ByteArrayOutputStream();
            // The whole body is read before answering; lastForm keeps the raw url-encoded form.
            for (int b; (b = in.read()) != -1; ) form.write(b);
            lastForm = form.toString("UTF-8");
            byte[] body = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The context "/" serves every path, so "/check" is only the path the caller is given.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/check";
    }

    /** The phone's notification sound. */
    public static void installNotificationSound() {
        // ShadowMediaPlayer needs media info for each data source it is handed; this registers it
        // for the default notification sound.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo());
    }

    /** A launcher that shows badges, as ShortcutBadger looks for one. */
    public static void installBadgeLauncher() {
        ResolveInfo receiver = new ResolveInfo();
        receiver.activityInfo = new ActivityInfo();
        receiver.activityInfo.packageName = "launcher";
        receiver.activityInfo.name = "launcher.Badges";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent("android.intent.action.BADGE_COUNT_UPDATE"), receiver);
    }

    /** The count of the last badge broadcast, or -1. */
    public static int lastBadge() {
        // The last matching broadcast wins; none, or one without the extra, gives -1.
        int count = -1;
        for (Intent sent : shadowOf((android.app.Application) app()).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.getAction())) {
                count = sent.getIntExtra("badge_count", -1);
            }
        }
        return count;
    }
}
