/*
 * Drives MainActivity under Robolectric through its launcher intent and checks the option lists,
 * the field validation, the calorie and BMI results, the BMI chart marker and the ad and consent
 * flow. Every test calls start() first, which fills controller and activity; the small helpers
 * then read and change views through activity. select idles the main looper so spinner listeners
 * run before the next step. The ad and consent classes used here log under the tag "Ads", so
 * adsLog is how the ad tests see what was loaded, shown and destroyed. Robolectric gives each test
 * a fresh application, so preferences and logs carry over only within one test.
 */
package com.mivivik.bmr.bmi.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The Robolectric application, usable before start(): it supplies resources, the package
     * manager and SharedPreferences to the checks.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Both this and activity stay null until start() sets them, so every view helper below needs
     * start() first; the lifecycle tests use controller to pause, stop and destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** Starts the activity the way the launcher does, from the manifest's launcher entry. */
    private Intent start() {
        // Resolves the activity the manifest marks as the launcher entry; the first test checks
        // that it is MainActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start, postCreate, resume and visible, so whatever the activity
        // does in those callbacks, including the consent and ad logging the ad tests read, has
        // happened by the time start() returns.
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        return launch;
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void select(int id, int position) {
        ((Spinner) activity.findViewById(id)).setSelection(position);
        // Spinner posts its item-selected callback to the main looper instead of calling it inside
        // setSelection, so idling here runs the activity's listener before the caller checks row
        // visibility or taps a button.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private int background(int id) {
        // ShadowDrawable reports the resource the background was created from, which lets the
        // tests tell field_bg from field_error_bg without comparing drawables.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private void tap(String label) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any view whose text contains the label, ignoring case, so the
        // size check makes a label that hits more than one view fail the test instead of clicking
        // the wrong one.
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        // performClick calls the click listener synchronously, so results are already in the views
        // when tap returns.
        found.get(0).performClick();
    }

    private List<Object> items(int id) {
        Spinner spinner = activity.findViewById(id);
        List<Object> items = new ArrayList<>();
        // Reads the adapter's entries in order, so a test can compare the whole option list with
        // List.of.
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(spinner.getItemAtPosition(i));
        }
        return items;
    }

    /** The chart rows whose marker (child 1) shows. */
    private List<String> shownMarkers() {
        ViewGroup chart = activity.findViewById(R.id.ll_bmi_chart_outer);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < chart.getChildCount(); i++) {
            View row = chart.getChildAt(i);
            // Children that are not RelativeLayout rows are skipped; a row counts when its child
            // at index 1 is visible, and its id entry name, such as rl_23, is recorded.
            if (row instanceof RelativeLayout && ((RelativeLayout) row).getChildAt(1).getVisibility() == View.VISIBLE) {
                rows.add(app.getResources().getResourceEntryName(row.getId()));
            }
        }
        return rows;
    }

    private List<String> adsLog() {
        List<String> messages = new ArrayList<>();
        // The log keeps growing across start() calls within one test until ShadowLog.clear() is
        // called.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Sets no gender or unit, so it depends on the spinners starting at Male, kg(s) and cm;
     * activity position 1 is Sedentary (Little Exercise).
     */
    private void calculateMale70kg172cmSedentary() {
        type(R.id.et_age, "30");
        type(R.id.et_weight, "70");
        // 172.72 cm is 68 in at 2.54 cm an inch.
        type(R.id.et_height_cm, "172.72");
        select(R.id.s_activity_level, 1);
        tap("Calculate");
    }

    @Test
    public void startFillsSpinnersShowsCmRowAndSavesRegularUser() {
        Intent launch = start();

        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals(List.of("Male", "Female"), items(R.id.s_gender));
        assertEquals(List.of("kg(s)", "lb(s)"), items(R.id.s_weight));
        assertEquals(List.of("cm", "foot - inches"), items(R.id.s_height));
        assertEquals(List.of("No Exercise", "Sedentary (Little Exercise)", "Lightly (1-3 Times / Week)",
                "Moderately (3-5 Times / Week)", "Very active (6-7 Times / Week)",
                "Extra active (1-2 Times / Day)"), items(R.id.s_activity_level));
        assertEquals(List.of("Lose", "Gain"), items(R.id.s_manage_lose_gain));
        assertEquals(View.VISIBLE, visibility(R.id.ll_height_cm_outer));
        assertEquals(View.GONE, visibility(R.id.ll_height_foot_outer));
        assertEquals(View.GONE, visibility(R.id.ll_calculated_calories_outer));
        assertEquals(View.GONE, visibility(R.id.ll_bmi_chart_outer));
        // The default here is false, so true can only come from a write made during start().
        assertTrue(app.getSharedPreferences(MainActivity.Prefs, Context.MODE_PRIVATE).getBoolean("regular_user", false));
    }

    @Test
    public void heightUnitSwitchTogglesCmAndFootRows() {
        start();

        // Position 1 is "foot - inches"; only one of the two height rows is visible at a time.
        select(R.id.s_height, 1);
        assertEquals(View.GONE, visibility(R.id.ll_height_cm_outer));
        assertEquals(View.VISIBLE, visibility(R.id.ll_height_foot_outer));

        select(R.id.s_height, 0);
        assertEquals(View.VISIBLE, visibility(R.id.ll_height_cm_outer));
        assertEquals(View.GONE, visibility(R.id.ll_height_foot_outer));
    }

    @Test
    public void printHashKeyLogsDigestOfEachSignatureAndLogsFailure() throws Exception {
        byte[] certificate = {1, 2, 3, 4, 5};
        // A made-up certificate is placed on the package info so that the signature loop has
        // exactly one entry to hash.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(certificate)};
        // The JDK name SHA selects SHA-1, and Base64.DEFAULT output ends with a newline, so digest
        // carries that newline too.
        String digest = Base64.encodeToString(MessageDigest.getInstance("SHA").digest(certificate), Base64.DEFAULT);

        MainActivity.printHashKey(app);
        // No installed package has this name, so the package lookup fails and this second call
        // must take the error path.
        MainActivity.printHashKey(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "no.such.package";
            }
        });

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AppLog");
        // Exactly two entries: one key line for the single signature and one line for the failing
        // call.
        assertEquals(2, logs.size());
        assertTrue(logs.get(0).msg.startsWith("key:" + digest));
        assertEquals("error:", logs.get(1).msg);
    }

    @Test
    public void calculatesCaloriesAndBmiForMaleInKgAndCm() {
        start();
        calculateMale70kg172cmSedentary();

        assertEquals("2022.02", text(R.id.tv_calories_count));
        // The lose and gain rows are the maintenance value minus and plus 500: 2022.02 − 500 =
        // 1522.02 and 2022.02 + 500 = 2522.02.
        assertEquals("1522.02", text(R.id.tv_tbl_lose_value));
        assertEquals("2522.02", text(R.id.tv_tbl_gain_value));
        assertEquals("2022.02", text(R.id.tv_tbl_maintain_value));
        // 23.41 equals 154 × 703 / 68² = 108262 / 4624, that is, 70 kg counted as 154 lb over 68
        // in; 70 / 1.7272² would give 23.46.
        assertEquals("23.41", text(R.id.tv_bmi));
        assertEquals("23.41", text(R.id.tv_bmi_chart));
        assertEquals("Normal", text(R.id.tv_bmi_class));
        assertEquals("Normal", text(R.id.tv_chart_bmi_title));
        assertEquals("Congrats you are in perfect shape", text(R.id.tv_bmi_chart_message));
        assertEquals(app.getColor(R.color.normal_weight), ((TextView) activity.findViewById(R.id.tv_bmi_class)).getCurrentTextColor());
        // Only the rl_23 row shows its marker; if several markers were visible, the list would
        // hold more entries.
        assertEquals(List.of("rl_23"), shownMarkers());
        for (int id : new int[]{R.id.ll_calculated_calories_outer, R.id.ll_extra_info_outer,
                R.id.ll_manage_calories_outer, R.id.ll_bmi_chart_outer}) {
            assertEquals(View.VISIBLE, visibility(id));
        }
        assertEquals(View.GONE, visibility(R.id.rl_ad_one));
        assertEquals(View.GONE, visibility(R.id.rl_ad_two));
    }

    @Test
    public void calculatesFemaleInPoundsAndFootInches() {
        start();
        select(R.id.s_gender, 1);
        select(R.id.s_weight, 1);
        select(R.id.s_height, 1);
        type(R.id.et_age, "30");
        type(R.id.et_weight, "132");
        type(R.id.et_height_foot, "5");
        type(R.id.et_height_inches, "4");
        // The activity spinner is left at its start position, and the 1389.00 below is expected
        // for that choice.
        tap("Calculate");

        assertEquals("1389.00", text(R.id.tv_calories_count));
        // 132 lb at 5 ft 4 in, which is 64 in, gives 132 × 703 / 64² = 92796 / 4096 = 22.66.
        assertEquals("22.66", text(R.id.tv_bmi));
        assertEquals("Normal", text(R.id.tv_bmi_class));
        assertEquals(List.of("rl_23"), shownMarkers());
    }

    @Test
    public void emptyOrNonNumericFieldsOfSelectedUnitAreMarkedAndResetOnNextTap() {
        start();
        // With every field empty, age, weight and the cm height are all marked after one tap, so
        // validation checks each field instead of stopping at the first error.
        tap("Calculate");
        assertEquals(R.drawable.field_error_bg, background(R.id.et_age));
        assertEquals(R.drawable.field_error_bg, background(R.id.et_weight));
        assertEquals(R.drawable.field_error_bg, background(R.id.et_height_cm));
        assertEquals(View.GONE, visibility(R.id.ll_calculated_calories_outer));

        select(R.id.s_height, 1);
        type(R.id.et_age, "30");
        type(R.id.et_weight, "70");
        type(R.id.et_height_foot, "5");
        tap("Calculate");
        assertEquals(R.drawable.field_bg, background(R.id.et_age));
        // et_height_cm is still empty yet goes back to field_bg, so a tap clears earlier marks and
        // checks only the fields of the selected height unit.
        assertEquals(R.drawable.field_bg, background(R.id.et_height_cm));
        assertEquals(R.drawable.field_bg, background(R.id.et_height_foot));
        assertEquals(R.drawable.field_error_bg, background(R.id.et_height_inches));
        assertEquals(View.GONE, visibility(R.id.ll_calculated_calories_outer));

        // A lone "." is not a number, so it is marked like an empty field and no result is shown.
        type(R.id.et_height_inches, ".");
        tap("Calculate");
        assertEquals(R.drawable.field_error_bg, background(R.id.et_height_inches));
        assertEquals(View.GONE, visibility(R.id.ll_calculated_calories_outer));

        type(R.id.et_height_inches, "8");
        tap("Calculate");
        assertEquals(R.drawable.field_bg, background(R.id.et_height_inches));
        assertEquals(View.VISIBLE, visibility(R.id.ll_calculated_calories_outer));
    }

    @Test
    public void bmiClassAndMarkerFollowBandBoundaries() {
        start();
        select(R.id.s_weight, 1);
        select(R.id.s_height, 1);
        type(R.id.et_age, "30");
        type(R.id.et_height_foot, "6");
        type(R.id.et_height_inches, "4");
        // At 76 in, BMI is pounds * 703 / 5776.
        String[][] cases = {
                {"152", "18.50", "Mild Thinness", "rl_18_5"},
                {"140", "17.04", "Mild Thinness", "rl_18"},
                {"206", "25.07", "Overweight", "rl_26"},
                {"247", "30.06", "Obese Class 1", "rl_31"},
        };
        // 152 × 703 = 106856 = 18.5 × 5776, so the first case sits exactly on 18.5 and still
        // expects Mild Thinness with marker rl_18_5; the others give 98420 / 5776 = 17.04, 144818
        // / 5776 = 25.07 and 173641 / 5776 = 30.06.
        for (String[] c : cases) {
            type(R.id.et_weight, c[0]);
            tap("Calculate");
            assertEquals(c[1], text(R.id.tv_bmi));
            assertEquals(c[2], text(R.id.tv_bmi_class));
            // Each pass expects a one-element list, so the marker left by the previous weight must
            // be hidden again when the BMI is recalculated.
            assertEquals(List.of(c[3]), shownMarkers());
        }
    }

    @Test
    public void manageCaloriesLosesAndGainsFromLastResult() {
        start();
        calculateMale70kg172cmSedentary();

        type(R.id.et_manage_pounds, "2");
        tap("Manage");
        // Losing 2 lb takes 2 × 500 = 1000 off the last result: 2022.02 − 1000 = 1022.02.
        assertEquals("1022.02 kcals / day", text(R.id.tv_final_managed_calories));
        assertEquals(View.VISIBLE, visibility(R.id.tv_final_managed_calories));

        type(R.id.et_manage_pounds, "1");
        // Position 1 is Gain, and 1 lb adds 500: 2022.02 + 500 = 2522.02.
        select(R.id.s_manage_lose_gain, 1);
        tap("Manage");
        assertEquals("2522.02 kcals / day", text(R.id.tv_final_managed_calories));
    }

    @Test
    public void manageCaloriesMarksEmptyOrNonNumericPounds() {
        start();
        calculateMale70kg172cmSedentary();

        // With nothing typed, Manage marks the pounds field and keeps the result line hidden.
        tap("Manage");
        assertEquals(R.drawable.field_error_bg, background(R.id.et_manage_pounds));
        assertEquals(View.GONE, visibility(R.id.tv_final_managed_calories));

        // A lone "-" fails as a number the same way an empty field does.
        type(R.id.et_manage_pounds, "-");
        tap("Manage");
        assertEquals(R.drawable.field_error_bg, background(R.id.et_manage_pounds));
        assertEquals(View.GONE, visibility(R.id.tv_final_managed_calories));
    }

    @Test
    public void firstStartRunsConsentFormThenLoadsAds() {
        start();

        List<String> log = adsLog();
        assertTrue(log.contains("consent form shown"));
        assertTrue(log.contains("banner loaded: adView1"));
        assertTrue(log.contains("interstitial loaded: " + app.getString(R.string.interstital_ad)));
        // The consent form's show stores OBTAINED in the default SharedPreferences, so a new
        // ConsentInformation can read it back here.
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED,
                UserMessagingPlatform.getConsentInformation(app).getConsentStatus());
    }

    @Test
    public void calculateShowsInterstitialThenLoadsResultBanners() {
        start();
        calculateMale70kg172cmSedentary();

        List<String> log = adsLog();
        // Showing the interstitial only writes this log line, so the log is the only evidence that
        // Calculate showed it.
        assertTrue(log.contains("interstitial shown"));
        assertTrue(log.contains("banner loaded: adView2"));
        assertTrue(log.contains("banner loaded: adView3"));
        assertEquals(View.VISIBLE, visibility(R.id.adView2));
        assertEquals(View.VISIBLE, visibility(R.id.adView3));
    }

    @Test
    public void destroyReleasesTheBanners() {
        start();
        // No calculation runs before destroy, so adView2 and adView3 must be released even though
        // they were never loaded.
        controller.pause().stop().destroy();

        List<String> log = adsLog();
        assertTrue(log.contains("banner destroyed: adView1"));
        assertTrue(log.contains("banner destroyed: adView2"));
        assertTrue(log.contains("banner destroyed: adView3"));
    }

    @Test
    public void laterStartWithConsentObtainedLoadsAdsWithoutForm() {
        start();
        controller.pause().stop().destroy();
        // The first start stores OBTAINED; clearing the log leaves only the second start's
        // messages for the checks below.
        ShadowLog.clear();

        // The second activity shares the application and its SharedPreferences within this test,
        // so the stored consent carries over and no form is expected.
        start();
        List<String> log = adsLog();
        assertFalse(log.contains("consent form shown"));
        assertTrue(log.contains("banner loaded: adView1"));
        assertTrue(log.contains("interstitial loaded: " + app.getString(R.string.interstital_ad)));
    }
}
