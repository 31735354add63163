/*
 * Plays through the app inside Robolectric: the launcher intent starts SplashActivity, and the
 * activity it starts next is built as the game activity. The interstitial and rewarded managers,
 * the selling manager, Play Games and a native card are then called in turn, each followed by a
 * short idle so their main-looper work runs. Every callback prints a [demo] line. The run ends by
 * pressing back and drawing the game window and the exit dialog into a PNG; native graphics mode
 * is what makes the views really draw into the bitmap.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import ads.AdIds;
import ads.interfaces.IAds;
import ads.interstitial.InterstitialManager;
import ads.rewarded.RewardedManager;
import ads.unitynative.NativeCards;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.unity3d.player.googleplaygamesframework.GoogleGamesManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import selling.ISelling;
import selling.SellingManager;

/**
 * README example, not run by a plain `mvn test`: starts the program as the launcher does, then
 * calls the plug-in as the game's C# side does, prints what comes back and saves
 * target/demo-screen.png. Run: mvn -B test -Dtest=Demo -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Demo {
    static void say(String s) { System.out.println("[demo] " + s); }
    static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    @Test
    public void run() throws Exception {
        var app = RuntimeEnvironment.getApplication();
        // The package's launcher intent, as the home screen would send it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The splash only records the activity it starts, so the demo builds that activity itself
        // below.
        Intent next = shadowOf(splash).getNextStartedActivity();
        say("launcher opened " + launch.getComponent().getShortClassName() + ", which opened " + next.getComponent().getShortClassName());
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class, next).setup().get();

        IAds ads = new IAds() {
            public void onInterstitialClosed() { say("IAds.onInterstitialClosed"); }
            public void onRewardedGranted() { say("IAds.onRewardedGranted"); }
            public void onRewardedClosed() { say("IAds.onRewardedClosed"); }
            public void onRewardedNotAvailable() { say("IAds.onRewardedNotAvailable"); }
        };
        // Well-formed ids, which the stand-in ad server fills (the shipped set holds placeholders).
        List<String> none = List.of();
        // Twelve id lists with only the second and eighth filled; the eighth is the rewarded video
        // list, as in RewardedOrchestratorTest.
        AdIds ids = new AdIds(none, List.of("ca-app-pub-3940256099942544/1033173712"), none, none, none, none,
                none, List.of("ca-app-pub-3940256099942544/5224354917"), none, none, none, none);
        InterstitialManager interstitials = new InterstitialManager(game, ids, ads, false, false);
        interstitials.init();
        RewardedManager rewarded = new RewardedManager(game, ids, ads, false, false, false);
        rewarded.init();
        idle(4000); // loads, and the interstitial's warmup
        // Prints which of the two callbacks the interstitial manager chose.
        interstitials.showWithCallbacks(true, () -> say("interstitial shown"), () -> say("interstitial skipped"));
        idle(100);
        // Any reward and close reach the IAds above and are printed.
        rewarded.showRewarded();
        idle(100);

        // Each ISelling callback just prints its argument, showing what the store reports.
        SellingManager.getInstance().initSelling(game, new ISelling() {
            public void itemBuyed(String i) { say("ISelling.itemBuyed " + i); }
            public void subscribeBuyed(String i) { say("ISelling.subscribeBuyed " + i); }
            public void premiumBuyed(String i) { say("ISelling.premiumBuyed " + i); }
            public void noAdsBuyed(boolean b) { say("ISelling.noAdsBuyed " + b); }
            public void subscribed(String i) { say("ISelling.subscribed " + i); }
            public void deactivateSub(String i) { say("ISelling.deactivateSub " + i); }
            public void setPrices(String d) { say("ISelling.setPrices " + d); }
            public void setSubPrices(String d) { say("ISelling.setSubPrices " + d); }
            public void setPremiumPrices(String d) { say("ISelling.setPremiumPrices " + d); }
        });
        idle(100);
        SellingManager.getInstance().buyItem("0", true);
        idle(100);
        say("buyItem(0): the stand-in store has no catalogue here, so nothing is bought");

        // Prints whether sign-in succeeded.
        GoogleGamesManager.getInstance().initGoogleGames(game, ok -> say("IGoogleGames.isAuthenticated " + ok));
        GoogleGamesManager.getInstance().showLeaderboard("0");
        idle(100);
        // Prints the intent the leaderboard call started, or null if it started none.
        say("showLeaderboard(0) opened " + shadowOf(game).getNextStartedActivity());

        NativeCards.load(game, "card", "ca-app-pub-3940256099942544/2247696110");
        idle(100);
        // Panel [10,60,90,90] puts the card over the lower part of the player view, 80 by 30
        // hundredths of its size.
        NativeCards.show(game, game.mUnityPlayer, "{\"slot\":\"card\",\"\":100,\"panel\":[10,60,90,90],\"items\":[]}");
        idle(100);
        // Lists every message sent to the game so far, including those from the ads.
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("Unity")) say("to the game: " + l.msg);

        game.onBackPressed();
        idle(100);
        // Null if back opened no dialog, hence the check below.
        Dialog exit = ShadowDialog.getLatestDialog();
        say("back pressed: exit screen showing " + (exit != null && exit.isShowing()));
        View screen = game.getWindow().getDecorView();
        // Sized to the game window. The dialog lives in its own window, so it is drawn over the
        // same canvas afterwards.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        screen.draw(canvas);
        if (exit != null) exit.getWindow().getDecorView().draw(canvas);
        // Relative to the working directory.
        File png = new File("target/demo-screen.png");
        // PNG is lossless, so the quality of 100 does not change the image.
        try (FileOutputStream out = new FileOutputStream(png)) { shot.compress(Bitmap.CompressFormat.PNG, 100, out); }
        say("screen saved to " + png.getAbsolutePath());
    }
}
