/*
 * Drives the library under Robolectric the way the game does and prints each answer, along with
 * the log lines its dependencies wrote in between. One Activity becomes the GGame context and is
 * resumed. Sites are then polled for ads and displayed, and the banner is clicked, shown and
 * hidden. After that a MopubLoader is polled on its own. Time moves only through runFor, so
 * delayed loads finish only when the main looper is idled.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.brivozo.ad.game.GGame;
import com.dalnora.sdk.mopub.MopubLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * The Unity game's part, under Robolectric: it calls the library as the game does and prints what GSdk and
 * analytics receive (the stand-ins log it) and what each call answers.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    /**
     * Log tags that say() prints; lines under any other tag, such as DalnoraSdk, are skipped.
     */
    private static final List<String> STAND_INS = Arrays.asList("UnityPlayer", "FirebaseAnalytics", "IronSource", "MobileAds", "MoPub");

    /**
     * Index into ShadowLog.getLogs() of the next line not yet printed; it only grows, so each line
     * prints once.
     */
    private int printed;

    @Test
    public void playAsTheGame() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GGame game = GGame.getInstance();
        // Taken once and passed unchanged to every adAvailable and displayAd call.
        long serverTime = System.currentTimeMillis();

        game.setContext(activity);
        game.onResume(activity);
        say("adAvailable(\"Interstitial\") = " + game.adAvailable("Interstitial", serverTime));
        say("adAvailable(\"Reward\") = " + game.adAvailable("Reward", serverTime));
        say("adAvailable(\"Banner\") = " + game.adAvailable("Banner", serverTime));
        say("adAvailable(\"\") = " + game.adAvailable("", serverTime));
        // Three seconds covers IronSource's 1500 ms load delay, so the two checks below can see
        // loads that the first checks started.
        runFor(3);
        say("adAvailable(\"Interstitial\") = " + game.adAvailable("Interstitial", serverTime));
        say("adAvailable(\"Reward\") = " + game.adAvailable("Reward", serverTime));

        game.displayAd("Interstitial", serverTime);
        game.displayAd("Reward", serverTime);
        game.displayAd("", serverTime);
        // Zero seconds runs the tasks already due without moving the clock.
        runFor(0);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The banner container is the decor view's last child; the next line expects it to hold a
        // view by now, since getChildAt(0) gives null otherwise.
        ViewGroup banner = (ViewGroup) decor.getChildAt(decor.getChildCount() - 1);
        say("banner container holds " + banner.getChildCount() + " view: " + banner.getChildAt(0).getClass().getSimpleName());
        banner.getChildAt(0).performClick();
        say("clicked the banner");
        // 0 and 8 are the values of View.VISIBLE and View.GONE.
        game.changeSiteVisibility("Banner", 0);
        runFor(0);
        say("changeSiteVisibility(\"Banner\", 0): shown = " + banner.isShown());
        game.changeSiteVisibility("Banner", 8);
        runFor(0);
        say("changeSiteVisibility(\"Banner\", 8): shown = " + banner.isShown());
        game.onPause(activity);
        say("onPause");

        MopubLoader mopub = new MopubLoader(activity);
        boolean ready = mopub.hasAdAtPosition(activity, "Pause");
        say("mopub hasAdAtPosition(\"Pause\") = " + ready);
        // Polls at most five more times, one second apart, and stops as soon as the place reports
        // ready.
        for (int i = 0; i < 5 && !ready; i++) {
            runFor(1);
            ready = mopub.hasAdAtPosition(activity, "Pause");
            say("mopub hasAdAtPosition(\"Pause\") = " + ready);
        }
        say("mopub showAdAtPosition(\"Pause\") = " + mopub.showAdAtPosition(activity, "Pause"));
        say("mopub getSSPlaceId() = " + mopub.getSSPlaceId());
    }

    private static void runFor(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Prints what the stand-ins logged since the last call, then the line. */
    private void say(String line) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; printed < logs.size(); printed++) {
            ShadowLog.LogItem item = logs.get(printed);
            if (STAND_INS.contains(item.tag)) {
                System.out.println("  " + item.tag + ": " + item.msg);
            }
        }
        System.out.println("> " + line);
    }
}
