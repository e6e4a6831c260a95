/*
 * Starts each older help, tour, agreement, upgrade-offer, score and widget-instruction screen
 * through Robolectric with an explicit intent and runs it through setup. It then clicks the
 * screen's views and checks what it shows, which screen it opens next and whether it finishes.
 * Connectivity is switched off before every test, so pages take their offline path unless a test
 * sets a connected network itself. A screen opened by a click is followed by taking the intent it
 * started from its shadow and starting the target with that same intent, so extras arrive as they
 * would on a device. Preferences such as AgreementKey carry between screens within one test, which
 * the tour's back handling depends on.
 */
package com.obnelix.dailysuccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStream;
import java.util.List;

/** The older screens, each started as Android starts it: an explicit intent. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {
    @Before
    public void offline() {
        Home.database();
        // No active network, so the help pages and the agreement must show their offline note.
        shadowOf(Home.context().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    private static <T extends Activity> T start(Class<T> screen, String topic) {
        Intent intent = new Intent(Home.context(), screen);
        // The topic goes under StringIntentKey only when one is given; screens that need none get
        // a bare intent.
        if (topic != null) intent.putExtra("StringIntentKey", topic);
        // setup() drives create, start and resume, so anything a screen does on resume has already
        // happened when the test looks at it.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static <T extends Activity> T startNext(Activity from, Class<T> screen) {
        // Takes the next recorded start from the shadow's queue, so each click must be paired with
        // one call here or a later call would see the earlier intent.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void helpTopicsOpenTheirPagesFromTheAssetsOffline() throws Exception {
        // Rows and pages are paired by index: tapping rows[i] must open an InstructionsActivity
        // showing pages[i].html.
        int[] rows = {R.id.listActionsButton, R.id.editActionButton, R.id.listGoalsButton, R.id.editGoalButton,
                R.id.calendarButton, R.id.calendarActionButton, R.id.historyDetailButton, R.id.reportButton,
                R.id.syncSettingsButton};
        String[] pages = {"ListActions", "EditAction", "ListGoals", "EditGoal", "Calendar", "CalendarAction",
                "HistoryDetail", "Report", "SyncSettings"};
        HelpActivity help = start(HelpActivity.class, null);
        for (int i = 0; i < rows.length; i++) {
            click(help, rows[i]);
            InstructionsActivity page = startNext(help, InstructionsActivity.class);
            WebView web = page.findViewById(R.id.webview);
            assertEquals("file:///android_asset/" + pages[i] + ".html", shadowOf(web).getLastLoadedUrl());
            assertEquals(View.VISIBLE, page.findViewById(R.id.offLineView).getVisibility());
            // Opens the asset too, so a misnamed page fails here and not only as a loaded URL.
            try (InputStream asset = Home.context().getAssets().open(pages[i] + ".html")) {
                assertTrue(new String(asset.readAllBytes()).contains("<h1>"));
            }
            click(page, R.id.buttonDone);
            assertTrue(page.isFinishing());
        }
        click(help, R.id.welcomeTourButton);
        startNext(help, TourActivity.class);
        click(help, R.id.addWidgetButton);
        startNext(help, AddWidgetInstActivity.class);
        // Fixes the size of the layout that holds the topic rows, so a row added there or dropped
        // from it is noticed.
        assertEquals(11, ((LinearLayout) help.findViewById(R.id.listActionsButton).getParent()).getChildCount());
    }

    @Test
    public void helpAndItsPagesCloseWithDoneOrHome() {
        HelpActivity help = start(HelpActivity.class, null);
        click(help, R.id.buttonDone);
        assertTrue(help.isFinishing());
        for (Activity screen : new Activity[] {start(HelpActivity.class, null),
                start(InstructionsActivity.class, "report"), start(AddWidgetInstActivity.class, null),
                start(EUAActivity.class, null)}) {
            // The action bar's home item (android.R.id.home) closes each of these screens, as Done
            // does.
            shadowOf(screen).clickMenuItem(android.R.id.home);
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void anUnknownTopicShowsAnEmptyPage() {
        InstructionsActivity page = start(InstructionsActivity.class, "nosuchtopic");
        // An unmatched topic loads no URL at all, yet the screen stays open.
        assertNull(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        assertFalse(page.isFinishing());
    }

    private static TextView pageButton(TourActivity tour, int id) {
        // Settles first so the pager's fragments exist; the buttons live in the current page's
        // fragment view, not in the activity's layout.
        Home.settle();
        // Built in the tag form FragmentPagerAdapter gives its pages, android:switcher:<pager
        // id>:<position>, so the current item number finds the page on screen.
        String tag = "android:switcher:" + R.id.tourPager + ":" + tour.tourPager.getCurrentItem();
        return tour.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(id);
    }

    private static int darkDot(TourActivity tour) {
        int[] dots = {R.id.dot1, R.id.dot2, R.id.dot3, R.id.dot4, R.id.dot5};
        // Stays -1 when no dot uses the dark shape; with more than one, the last index wins, since
        // the loop never stops early.
        int dark = -1;
        for (int i = 0; i < dots.length; i++) {
            ImageView dot = tour.findViewById(dots[i]);
            if (shadowOf(dot.getDrawable()).getCreatedFromResId() == R.drawable.dark_gray_circle_shape) dark = i;
        }
        return dark;
    }

    @Test
    public void tourPagesWithNextAndBackAndItsDotsFollow() {
        TourActivity tour = start(TourActivity.class, null);
        assertEquals(0, darkDot(tour));
        assertEquals(View.GONE, pageButton(tour, R.id.prevButton).getVisibility());
        // Four Next taps walk pages 1 to 4, and the dark dot must move with each.
        for (int page = 1; page < 5; page++) {
            pageButton(tour, R.id.nextButton).performClick();
            assertEquals(page, tour.tourPager.getCurrentItem());
            assertEquals(page, darkDot(tour));
        }
        assertEquals(View.GONE, pageButton(tour, R.id.nextButton).getVisibility());
        pageButton(tour, R.id.prevButton).performClick();
        // One Back from page 4 lands on page 3.
        assertEquals(3, darkDot(tour));
        assertEquals(View.INVISIBLE, tour.findViewById(R.id.restartButton).getVisibility());
        tour.tourPager.setCurrentItem(4);
        pageButton(tour, R.id.doneButton).performClick();
        assertTrue(tour.isFinishing());
    }

    @Test
    public void backLeavesTheTourOnlyOnceTheAgreementIsAccepted() {
        TourActivity tour = start(TourActivity.class, null);
        tour.tourPager.setCurrentItem(2);
        // Without an accepted agreement, Back does not leave: it jumps from page 2 to the first
        // page.
        tour.onBackPressed();
        assertFalse(tour.isFinishing());
        assertEquals(0, tour.tourPager.getCurrentItem());

        EUAActivity agreement = start(EUAActivity.class, null);
        // Accepting on a separate agreement screen stores the acceptance, and the tour reads it
        // when Back is next pressed.
        click(agreement, R.id.acceptCheckBoxLayout);
        tour.onBackPressed();
        assertTrue(tour.isFinishing());
    }

    @Test
    public void agreementShowsItsAcceptedStateAndStoresAnAcceptance() {
        EUAActivity agreement = start(EUAActivity.class, null);
        CheckBox accepted = agreement.findViewById(R.id.acceptCheckBox);
        assertFalse(accepted.isChecked());
        TextView note = agreement.findViewById(R.id.offLineView);
        assertEquals(View.VISIBLE, note.getVisibility());
        assertEquals(agreement.getString(R.string.offLineEUA), note.getText().toString());
        click(agreement, R.id.acceptCheckBoxLayout);
        assertTrue(accepted.isChecked());
        // Once accepted, the checkbox row is disabled, so the acceptance can't be cleared from
        // this screen.
        assertFalse(agreement.findViewById(R.id.acceptCheckBoxLayout).isEnabled());
        assertTrue(MyApp.getBooleanPreference("AgreementKey", false));

        EUAActivity again = start(EUAActivity.class, null);
        // A fresh agreement screen reads the stored acceptance and shows it checked.
        assertTrue(((CheckBox) again.findViewById(R.id.acceptCheckBox)).isChecked());
        shadowOf(again).clickMenuItem(R.id.itemGDEula);
        assertEquals(View.VISIBLE, again.findViewById(R.id.geulaView).getVisibility());
        ImageView done = again.findViewById(R.id.doneButton);
        assertEquals(R.drawable.ic_done, shadowOf(done.getDrawable()).getCreatedFromResId());
        click(again, R.id.doneButton);
        assertTrue(again.isFinishing());
    }

    @Test
    public void agreementOnlineShowsTheOfflineNoteWhenItsContainerCannotLoad() {
        // Overrides the offline setup with a connected Wi-Fi network; the note still shows
        // because, as the test's name says, the container does not load.
        shadowOf(Home.context().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo
                .newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        EUAActivity agreement = start(EUAActivity.class, null);
        assertEquals(View.VISIBLE, agreement.findViewById(R.id.offLineView).getVisibility());
    }

    @Test
    public void getPlusAnswersUpgradeOrLaterAndBuysNothing() {
        GetPlusActivity offer = start(GetPlusActivity.class, null);
        click(offer, R.id.upgradeButton);
        // Upgrade answers 1000 and Later answers -1000 to the caller; neither sets Plus.
        assertEquals(1000, shadowOf(offer).getResultCode());
        assertTrue(offer.isFinishing());
        offer = start(GetPlusActivity.class, null);
        click(offer, R.id.laterButton);
        assertEquals(-1000, shadowOf(offer).getResultCode());
        assertFalse(MyApp.hasPlus());
    }

    @Test
    public void allGoodShowsTheScoreBandStreaksAndLevel() {
        DatabaseHelper db = DatabaseHelper.getInstance(Home.context());
        // Three actions scheduled every day, two done and one open: 2 × 100 / 3 truncates to the
        // 66% checked below.
        for (int state : new int[] {1, 1, 0}) {
            ContentValues action = new ContentValues();
            action.put("action", "a");
            action.put("state", state);
            action.put("schedule", 1);
            for (String day : new String[] {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"})
                action.put(day, 1);
            db.getWritableDatabase().insert("actions", null, action);
        }
        // Newest first: two days without a miss, a missed day, four days without a miss.
        for (int day = 20; day > 13; day--)
            db.insertResetRow(0, day, 2020, 2, List.of(1), day == 18 ? List.of(2) : List.of());

        AllGoodActivity allGood = start(AllGoodActivity.class, null);
        assertEquals("66%", ((TextView) allGood.findViewById(R.id.scoreValue)).getText().toString());
        // 66% falls in the medium band while no StatsHighPrefKey is stored.
        assertEquals(Home.context().getColor(R.color.MEDIUM_PERCENT),
                ((ColorDrawable) allGood.findViewById(R.id.scoreLayout).getBackground()).getColor());
        assertEquals("3", ((TextView) allGood.findViewById(R.id.streakValue)).getText().toString());
        assertEquals("Longest: 4", ((TextView) allGood.findViewById(R.id.maxStreak)).getText().toString());
        assertEquals(Typeface.BOLD, ((TextView) allGood.findViewById(R.id.level1)).getTypeface().getStyle());

        ContentValues high = new ContentValues();
        high.put("name", "StatsHighPrefKey");
        high.put("value", "65");
        // A high threshold of 65 stored in the settings table moves the same 66% into the high
        // band on the next start.
        db.getWritableDatabase().insert("settings", null, high);
        allGood = start(AllGoodActivity.class, null);
        assertEquals(Home.context().getColor(R.color.HIGH_PERCENT),
                ((ColorDrawable) allGood.findViewById(R.id.scoreLayout).getBackground()).getColor());
        click(allGood, R.id.calendarButton);
        assertEquals(MainActivity.class.getName(), shadowOf(allGood).getNextStartedActivity().getComponent().getClassName());
        click(allGood, R.id.doneButton);
        assertTrue(allGood.isFinishing());
    }

    @Test
    public void addWidgetInstructionsShowTheirPage() {
        AddWidgetInstActivity page = start(AddWidgetInstActivity.class, null);
        assertEquals("file:///android_asset/addwidget_ics.html",
                shadowOf((WebView) page.findViewById(R.id.instructionsText)).getLastLoadedUrl());
        click(page, R.id.buttonDone);
        assertTrue(page.isFinishing());
    }

    @Test
    public void everyScreenOnResumeKeepsPlusLockedAndShowsNoAd() {
        Class<?>[] screens = {HelpActivity.class, InstructionsActivity.class, TourActivity.class, EUAActivity.class,
                GetPlusActivity.class, AllGoodActivity.class, AddWidgetInstActivity.class};
        for (Class<?> screen : screens) {
            // Set before every start, so each screen must, on being shown, turn Plus back to
            // NoPLUS and switch SyncKey off.
            Home.context().getSharedPreferences("SharedPreferences", 0).edit()
                    .putString("PlusInstallFlagKey", "NewPLUS").putBoolean("SyncKey", true).commit();
            @SuppressWarnings("unchecked")
            Activity shown = start((Class<Activity>) screen, "actions");
            assertEquals("NoPLUS", MyApp.getStringValue("PlusInstallFlagKey", null));
            assertFalse(MyApp.getBooleanPreference("SyncKey", true));
            LinearLayout ad = shown.findViewById(R.id.adView);
            // A screen without an adView passes, as does one whose ad container has no children.
            assertTrue(ad == null || ad.getChildCount() == 0);
        }
    }
}
