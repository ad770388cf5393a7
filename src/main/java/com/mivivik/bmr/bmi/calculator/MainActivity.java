/*
 * Reads age, weight, height, gender and activity level, checks them, and shows a daily calorie
 * figure, a lose/gain/maintain table, a BMI value with its class, a marker on a BMI chart and an
 * optional lose or gain target. validateFields, which takes a View, starts the chain. It checks
 * the text fields, then convertUserDataInDesiredUnitsForBmr turns the inputs into pounds and
 * inches and picks a gender formula, implementActivityLevel scales the result by activity, and the
 * BMI step computes and classifies the BMI. The steps pass results through instance fields (age,
 * weight, height, bmr, bmi and the spinner positions), so each step relies on the one before it
 * having set them. Separately, onCreate runs a consent check that decides when the banner and
 * interstitial ads are loaded.
 */
package com.mivivik.bmr.bmi.calculator;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {

    // Age
    EditText et_age;
    String age_str;

    // Weight
    EditText et_weight;
    Spinner s_weight;
    String weight_str;

    // Height
    EditText et_height_cm, et_height_foot, et_height_inches;
    Spinner s_height;
    String height_cm_str, height_foot_str, height_inches_str;

    // Activity Level
    Spinner s_activity_level;

    // Gender
    Spinner s_gender;

    // Manage Calories
    EditText et_manage_pounds;
    Spinner s_manage_lose_gain;
    String manage_pounds_str;

    // Linear Layouts
    LinearLayout ll_height_cm_outer;
    LinearLayout ll_height_foot_outer;
    LinearLayout ll_calculated_calories_outer;
    LinearLayout ll_extra_info_outer;
    LinearLayout ll_manage_calories_outer;
    LinearLayout ll_bmi_chart_outer;

    // Text Views
    TextView tv_calories_count;
    TextView tv_final_managed_calories;
    TextView tv_bmi;
    TextView tv_bmi_class;

    // Tables
    TextView tv_tbl_lose_value;
    TextView tv_tbl_gain_value;
    TextView tv_tbl_maintain_value;

    // BMI Chart
    TextView tv_chart_bmi_title;
    TextView tv_bmi_chart;
    TextView tv_bmi_chart_message;

    /**
     * Spinner positions copied in validateFields. Later steps branch on these numbers, so they
     * must match the order in which the init...Spinner methods add items; for example,
     * genderPosition 0 is the first item, "Male".
     */
    int genderPosition, weightPosition, heightPosition, manageCaloriesPosition, activityPosition;

    LinearLayout adContainer2;
    LinearLayout adContainer3;

    RelativeLayout rl_ad_one;
    RelativeLayout rl_ad_two;

    /**
     * Name of the private SharedPreferences file that updateRegularStatus writes the regular_user
     * flag into.
     */
    public static String Prefs = "fitness_prefs";

    /**
     * Last parsed inputs. After convertUserDataInDesiredUnitsForBmr runs, weight holds pounds and
     * height holds inches, which are the units both the BMR and the BMI formulas below expect.
     */
    Double age = 0.0;
    Double weight = 0.0;
    Double height = 0.0;
    /**
     * Kilograms-to-pounds multiplier: 70 kg becomes 70 × 2.2 = 154 lb.
     */
    Double pound = 2.2;
    Double meter = 39.4;

    /**
     * bmr keeps the activity-scaled calorie figure from the last successful calculation, and
     * manageYourCalories reads it later. bmi is read by identifyBmiClass. Both stay 0 until a
     * calculation runs.
     */
    double bmr = 0;
    double bmi = 0;

    /**
     * The marker TextView currently shown on the BMI chart. It is kept so the next calculation can
     * hide it before showing a new one, which leaves only one marker visible.
     */
    TextView indicator = null;

    private AdView adView1;
    private AdView adView2;
    private AdView adView3;
    /**
     * Set asynchronously by the load callback in loadAds and cleared after one show in
     * validateFields. It is therefore null before loading finishes, after a failed load and after
     * use.
     */
    private InterstitialAd mInterstitialAd;

    private ConsentInformation consentInformation;
    private ConsentForm consentForm;


    private String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // isRegularUser always returns true, so the Mobile Ads SDK is initialized on every create;
        // the completion listener does nothing.
        if (isRegularUser()) {
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {

                }
            });
        }
        // The layout is set before initializeConsent because, when consent is already settled,
        // that call reaches loadAds at once, and loadAds looks up the ad views with findViewById.
        setContentView(R.layout.activity_main);

        initializeConsent();
        init();
        // The spinner setup methods need the views that init has just looked up, so they must run
        // after it.
        initGenderSpinner();
        initWeightSpinner();
        initHeightSpinner();
        initActivityLevelSpinner();
        initLoseGainSpinner();
        // Writes the regular_user flag each time the activity is created.
        updateRegularStatus();
    }

    public void initializeConsent() {
        // Debug settings are built but not attached to the request parameters
        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(this)
                .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                .addTestDeviceHashedId("4812C609C634A44753CD9374A2EA5F52")
                .build();

        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        // This status is read before any update request is made in this run, so a status stored
        // from an earlier run lets ads load without waiting for a refresh.
        int consentStatus = consentInformation.getConsentStatus();
        // Check user consent status if already granted or not required then directly load ads
        if (consentStatus == ConsentInformation.ConsentStatus.NOT_REQUIRED || consentStatus == ConsentInformation.ConsentStatus.OBTAINED) {
            loadAds();
            return;
        }
        // Request for the consent form
        consentInformation.requestConsentInfoUpdate(
                MainActivity.this,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // The consent information state was updated.
                        // Ads load at once when no consent is required; else the form is loaded.
                        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
                            loadAds();
                            return;
                        }
                        // Any status other than NOT_REQUIRED, including OBTAINED, goes to
                        // loadForm, whose callback decides between showing the form and loading
                        // ads.
                        loadForm();
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {

                    }
                });

    }

    /**
     * Loads a consent form, keeps it in consentForm, and acts on the current status: REQUIRED
     * shows the form, OBTAINED loads ads, and any other status does nothing.
     */
    public void loadForm() {
        UserMessagingPlatform.loadConsentForm(
                this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        MainActivity.this.consentForm = consentForm;
                        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            // Consent is required, show the form
                            consentForm.show(
                                    MainActivity.this,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(FormError formError) {
                                            // Handle dismissal by reloading form.
                                            if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                                                // App can start requesting ads.
                                                loadAds();
                                            }
                                            // A new form is loaded after each dismissal, and that
                                            // load's callback checks the status again. While the
                                            // status stays REQUIRED, the form is therefore shown
                                            // again.
                                            loadForm();
                                        }
                                    });
                        } else if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                            // App can start requesting ads.
                            loadAds();
                        }

                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                    }
                }
        );
    }

    /**
     * Looks up all three banner views but loads only adView1 here. adView2 and adView3 stay null
     * until this method runs; they are loaded later, after a BMI calculation. The interstitial
     * unit id comes from a string resource, and the same request is reused for it.
     */
    private void loadAds() {

        adView1 = findViewById(R.id.adView1);
        adView2 = findViewById(R.id.adView2);
        adView3 = findViewById(R.id.adView3);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView1.loadAd(adRequest);

        InterstitialAd.load(this, getApplicationContext().getString(R.string.interstital_ad), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        mInterstitialAd = null;
                    }
                });
    }


    /**
     * Looks up every view the calculations write to. It must run after setContentView and before
     * any spinner setup or calculation.
     */
    private void init() {

        s_gender = findViewById(R.id.s_gender);
        s_weight = findViewById(R.id.s_weight);
        s_height = findViewById(R.id.s_height);
        s_activity_level = findViewById(R.id.s_activity_level);
        s_manage_lose_gain = findViewById(R.id.s_manage_lose_gain);

        ll_height_cm_outer = findViewById(R.id.ll_height_cm_outer);
        ll_height_foot_outer = findViewById(R.id.ll_height_foot_outer);

        et_age = findViewById(R.id.et_age);
        et_weight = findViewById(R.id.et_weight);
        et_height_cm = findViewById(R.id.et_height_cm);
        et_height_foot = findViewById(R.id.et_height_foot);
        et_height_inches = findViewById(R.id.et_height_inches);
        et_manage_pounds = findViewById(R.id.et_manage_pounds);

        tv_calories_count = findViewById(R.id.tv_calories_count);
        tv_final_managed_calories = findViewById(R.id.tv_final_managed_calories);
        tv_bmi = findViewById(R.id.tv_bmi);
        tv_bmi_class = findViewById(R.id.tv_bmi_class);

        tv_tbl_lose_value = findViewById(R.id.tv_tbl_lose_value);
        tv_tbl_gain_value = findViewById(R.id.tv_tbl_gain_value);
        tv_tbl_maintain_value = findViewById(R.id.tv_tbl_maintain_value);

        tv_chart_bmi_title = findViewById(R.id.tv_chart_bmi_title);
        tv_bmi_chart = findViewById(R.id.tv_bmi_chart);
        tv_bmi_chart_message = findViewById(R.id.tv_bmi_chart_message);

        ll_calculated_calories_outer = findViewById(R.id.ll_calculated_calories_outer);
        ll_extra_info_outer = findViewById(R.id.ll_extra_info_outer);
        ll_manage_calories_outer = findViewById(R.id.ll_manage_calories_outer);
        ll_bmi_chart_outer = findViewById(R.id.ll_bmi_chart_outer);

        rl_ad_one = findViewById(R.id.rl_ad_one);
        rl_ad_two = findViewById(R.id.rl_ad_two);

        // Position 0 ("cm") shows the single centimetre field, and any other position shows the
        // foot and inches pair. validateFields reads only the set that matches the same position.
        s_height.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    ll_height_cm_outer.setVisibility(View.VISIBLE);
                    ll_height_foot_outer.setVisibility(View.GONE);
                }
                else {
                    ll_height_cm_outer.setVisibility(View.GONE);
                    ll_height_foot_outer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private double convertCmIntoInches(double height_cms) {
        // 2.54 cm per inch: 182.88 cm gives 72 inches.
        return height_cms / 2.54;
    }

    private double convertFootsIntoInches(double foot, double inches) {
        // 5 ft 8 in gives 5 × 12 + 8 = 68 inches. Inches above 11 are simply added, so 5 ft 14 in
        // gives 74.
        return (foot * 12) + inches;
    }

    /**
     * True when Double.parseDouble accepts the text. An empty field fails, but text with
     * surrounding spaces, exponents such as "1e2", signs such as "-5", and "NaN" or "Infinity" all
     * pass.
     */
    private boolean isNumber(String value) {
        try {
            Double.parseDouble(value);
            return true;
        }
        catch (NumberFormatException e) {
            return false;
        }
    }


    /**
     * Item order sets the meaning: genderPosition 0 picks the male formula and any other position
     * picks the female one.
     */
    private void initGenderSpinner() {

        List<String> list = new ArrayList<String>();
        list.add("Male");
        list.add("Female");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(MainActivity.this, R.layout.spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s_gender.setAdapter(dataAdapter);
    }

    /**
     * Position 0 (kg) triggers the kg-to-lb conversion, while position 1 leaves the number as
     * pounds.
     */
    private void initWeightSpinner() {
        List<String> list = new ArrayList<String>();
        list.add("kg(s)");
        list.add("lb(s)");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(MainActivity.this, R.layout.spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s_weight.setAdapter(dataAdapter);
    }

    private void initHeightSpinner() {

        List<String> list = new ArrayList<String>();
        list.add("cm");
        list.add("foot - inches");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(MainActivity.this, R.layout.spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s_height.setAdapter(dataAdapter);
    }

    /**
     * The six positions map to the multipliers 1.0, 1.2, 1.375, 1.55, 1.725 and 1.9 in
     * implementActivityLevel, so adding or reordering items here changes the factor that is
     * applied.
     */
    private void initActivityLevelSpinner() {
        List<String> list = new ArrayList<String>();
        list.add("No Exercise");
        list.add("Sedentary (Little Exercise)");
        list.add("Lightly (1-3 Times / Week)");
        list.add("Moderately (3-5 Times / Week)");
        list.add("Very active (6-7 Times / Week)");
        list.add("Extra active (1-2 Times / Day)");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(MainActivity.this, R.layout.spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s_activity_level.setAdapter(dataAdapter);
    }

    /**
     * manageYourCalories treats position 0 as lose (subtract) and any other position as gain
     * (add).
     */
    private void initLoseGainSpinner() {
        List<String> list = new ArrayList<String>();
        list.add("Lose");
        list.add("Gain");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(MainActivity.this, R.layout.spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s_manage_lose_gain.setAdapter(dataAdapter);
    }

    /**
     * Start of the calculation chain. The given View's window token is used to close the keyboard.
     */
    public void validateFields(View v) {
        // Shown once after an ad has loaded, before validation runs. An interstitial can be shown
        // only once, so the reference is cleared.
        if (mInterstitialAd != null) {
            mInterstitialAd.show(MainActivity.this);
            mInterstitialAd = null;
        }
        boolean is_valid = true;

        // Resetting every field to the normal background first clears marks left by the previous
        // attempt before the fields are checked again; this includes the hidden height fields.
        et_age.setBackgroundResource(R.drawable.field_bg);
        et_weight.setBackgroundResource(R.drawable.field_bg);
        et_height_cm.setBackgroundResource(R.drawable.field_bg);
        et_height_foot.setBackgroundResource(R.drawable.field_bg);
        et_height_inches.setBackgroundResource(R.drawable.field_bg);

        // Positions are captured here so the later steps use the selections made at the moment of
        // validation.
        genderPosition = s_gender.getSelectedItemPosition();
        weightPosition = s_weight.getSelectedItemPosition();
        heightPosition = s_height.getSelectedItemPosition();
        activityPosition = s_activity_level.getSelectedItemPosition();

        age_str = et_age.getText().toString();
        weight_str = et_weight.getText().toString();

        // Only the height fields for the selected unit are read and checked. The strings for the
        // other unit keep whatever they held from earlier runs and are not used.
        if (heightPosition == 0) {
            height_cm_str = et_height_cm.getText().toString();
            if(!isNumber(height_cm_str)) {
                et_height_cm.setBackgroundResource(R.drawable.field_error_bg);
                is_valid = false;
            }
        }

        else {
            height_foot_str     = et_height_foot.getText().toString();
            height_inches_str   = et_height_inches.getText().toString();

            if(!isNumber(height_foot_str)) {
                et_height_foot.setBackgroundResource(R.drawable.field_error_bg);
                is_valid = false;
            }
            if(!isNumber(height_inches_str)) {
                et_height_inches.setBackgroundResource(R.drawable.field_error_bg);
                is_valid = false;
            }
        }

        // Age and weight are checked after height without returning early, so all invalid fields
        // are marked in a single pass.
        if (!isNumber(age_str)) {
            et_age.setBackgroundResource(R.drawable.field_error_bg);
            is_valid = false;
        }
        if (!isNumber(weight_str)) {
            et_weight.setBackgroundResource(R.drawable.field_error_bg);
            is_valid = false;
        }

        // The keyboard closes whether or not the checks passed.
        hideKeyboard(v);

        // Only empty fields and fields that are not a number are flagged here. Every flagged field
        // stays marked and no result is computed.
        if (is_valid) {
            convertUserDataInDesiredUnitsForBmr();
        }
    }

    /**
     * Relies on validateFields having checked the stored strings, so these parseDouble calls do
     * not throw. Weight becomes pounds and height becomes inches before either formula runs, and
     * BMI is computed last from the same converted values.
     */
    private void convertUserDataInDesiredUnitsForBmr() {

        age = Double.parseDouble(age_str);
        weight = Double.parseDouble(weight_str);
        if (weightPosition == 0) {
            // convert kg(s) into lb(s)
            weight = weight * pound;
        }

        if (heightPosition == 0) {
            // convert cm into inches
            double height_cm = Double.parseDouble(height_cm_str);
            // 172.72 cm gives 172.72 / 2.54 = 68 inches.
            height = convertCmIntoInches(height_cm);
        }
        else {
            // convert feet and inches into inches
            double foot = Double.parseDouble(height_foot_str);
            double inches = Double.parseDouble(height_inches_str);
            height = convertFootsIntoInches(foot, inches);
        }

        // proceed with BMR calculations here
        if (genderPosition == 0) { // Male
            calculateBmrForMen();
        }
        else { // Female
            // Any gender position other than 0, including -1 when nothing is selected, uses the
            // female formula.
            calculateBmrForWomen();
        }

        // proceed with BMI calculations here
        convertUserDataInDesireUnitsForBmi();
    }

    /**
     * BMI in imperial form: pounds × 703 ÷ inches². For 154 lb and 68 in: 154 × 703 = 108262, 68²
     * = 4624, and 108262 / 4624 ≈ 23.41, shown as "23.41".
     */
    private void convertUserDataInDesireUnitsForBmi() {

        bmi = (weight * 703) / (height * height);
        // "%.2f" formats with the default locale, so the decimal separator follows the device
        // setting.
        tv_bmi.setText(String.format("%.2f", bmi));
        tv_bmi_chart.setText(String.format("%.2f", bmi));

        try {
            // The ad placeholders are hidden after each successful calculation, and any exception
            // from these calls is swallowed.
            rl_ad_one.setVisibility(View.GONE);
            rl_ad_two.setVisibility(View.GONE);
        }
        catch (Exception e) {

        }

        // Banners 2 and 3 are requested again after every calculation, but only once loadAds has
        // assigned them. Until a consent path reaches loadAds, both are null and this block is
        // skipped.
        if (isRegularUser() && (adView2 != null && adView3 != null)) {

            AdRequest adRequestTwoTwo = new AdRequest.Builder().build();
            adView2.loadAd(adRequestTwoTwo);
            adView3.loadAd(adRequestTwoTwo);
            adView2.setVisibility(View.VISIBLE);
            adView3.setVisibility(View.VISIBLE);

        }

        // identify BMI class
        identifyBmiClass();
    }

    /**
     * Sets the class text and message, colors them by band, marks the matching chart cell using
     * the rounded BMI, and finally makes the chart visible.
     */
    private void identifyBmiClass() {

        String bmi_class = "";
        String message = "";

        // Ranges are checked in order with inclusive upper bounds: exactly 17 is Moderate
        // Thinness, 18.5 is Mild Thinness, 25 is Normal, 30 is Overweight, 35 is Obese Class 1 and
        // 40 is Obese Class 2.
        if (bmi < 16) {
            bmi_class = "Severe Thinness";
            message = "Severe Thinness gain some weight";
        }
        else if (bmi >= 16 && bmi <= 17) {
            bmi_class = "Moderate Thinness";
            message = "Moderate Thinness gain some weight";
        }
        else if (bmi > 17 && bmi <= 18.5) {
            bmi_class = "Mild Thinness";
            message = "Mild Thinness gain some weight";
        }
        else if (bmi > 18.5 && bmi <= 25) {
            bmi_class = "Normal";
            message = "Congrats you are in perfect shape";
        }
        else if (bmi > 25 && bmi <= 30) {
            bmi_class = "Overweight";
            message = "Yor are overweight try to lose some weight";
        }
        else if (bmi > 30 && bmi <= 35) {
            bmi_class = "Obese Class 1";
            message = "Obese Class 1 You should lose some weight";
        }
        else if (bmi > 35 && bmi <= 40) {
            bmi_class = "Obese Class 2";
            message = "Obese Class 2 You should lose some weight";
        }
        else if (bmi > 40) {
            bmi_class = "Obese Class 3";
            message = "Obese Class 3 You should lose some weight";
        }

        tv_bmi_class.setText(bmi_class);
        tv_bmi_chart_message.setText(message);

        // Colors follow four bands: below 18.5, 18.5 to 25, above 25 up to 30, and above 30. The
        // first matching branch wins.
        if (bmi < 18.5) {
            tv_bmi_class.setTextColor(getResources().getColor(R.color.under_weight));
            tv_chart_bmi_title.setTextColor(getResources().getColor(R.color.under_weight));
            tv_bmi_chart.setTextColor(getResources().getColor(R.color.under_weight));
            tv_bmi_chart_message.setTextColor(getResources().getColor(R.color.under_weight));
        }
        else if (bmi >= 18.5 && bmi <= 25) {
            tv_bmi_class.setTextColor(getResources().getColor(R.color.normal_weight));
            tv_chart_bmi_title.setTextColor(getResources().getColor(R.color.normal_weight));
            tv_bmi_chart.setTextColor(getResources().getColor(R.color.normal_weight));
            tv_bmi_chart_message.setTextColor(getResources().getColor(R.color.normal_weight));
        }
        else if (bmi > 25 && bmi <= 30) {
            tv_bmi_class.setTextColor(getResources().getColor(R.color.over_weight));
            tv_chart_bmi_title.setTextColor(getResources().getColor(R.color.over_weight));
            tv_bmi_chart.setTextColor(getResources().getColor(R.color.over_weight));
            tv_bmi_chart_message.setTextColor(getResources().getColor(R.color.over_weight));
        }
        else if (bmi > 30) {
            tv_bmi_class.setTextColor(getResources().getColor(R.color.obesity));
            tv_chart_bmi_title.setTextColor(getResources().getColor(R.color.obesity));
            tv_bmi_chart.setTextColor(getResources().getColor(R.color.obesity));
            tv_bmi_chart_message.setTextColor(getResources().getColor(R.color.obesity));
        }
        else if (bmi <= 17) {
            tv_chart_bmi_title.setTextColor(getResources().getColor(R.color.under_weight_severe));
            tv_bmi_chart.setTextColor(getResources().getColor(R.color.under_weight_severe));
            tv_bmi_chart_message.setTextColor(getResources().getColor(R.color.under_weight_severe));
        }

        tv_chart_bmi_title.setText(bmi_class);

        RelativeLayout rl = null;
        // Math.round picks the nearest chart cell: 23.41 rounds to 23, so rl_23 is marked.
        int bmi_status = (int)Math.round(bmi);

        // These nudges keep the marker on the same side of a class boundary as the class text. For
        // example, 17.3 rounds to 17 but is Mild Thinness, so it moves to 18; likewise 25.2 goes
        // to 26 and 30.4 goes to 31.
        if (bmi_status == 17 && bmi > 17) {
            bmi_status = 18;
        }

        if (bmi_status == 25 && bmi > 25) {
            bmi_status = 26;
        }

        if (bmi_status == 30 && bmi > 30) {
            bmi_status = 31;
        }

        // Exact equality is checked before the rounded cases because Math.round(18.5) is 19. Only
        // a value that computes to exactly 18.5 gets rl_18_5, while 18.4 lands on rl_18.
        if (bmi == 18.5) {
            rl = findViewById(R.id.rl_18_5);
        }
        else if (bmi_status < 16) {
            // Every rounded value below 16 shares this cell, just as every value above 40 shares
            // rl_41.
            rl = findViewById(R.id.rl_15);
        }
        else if (bmi_status == 16) {
            rl = findViewById(R.id.rl_16);
        }
        else if (bmi_status == 17) {
            rl = findViewById(R.id.rl_17);
        }
        else if (bmi_status == 18) {
            rl = findViewById(R.id.rl_18);
        }
        else if (bmi_status == 19) {
            rl = findViewById(R.id.rl_19);
        }
        else if (bmi_status == 20) {
            rl = findViewById(R.id.rl_20);
        }
        else if (bmi_status == 21) {
            rl = findViewById(R.id.rl_21);
        }
        else if (bmi_status == 22) {
            rl = findViewById(R.id.rl_22);
        }
        else if (bmi_status == 23) {
            rl = findViewById(R.id.rl_23);
        }
        else if (bmi_status == 24) {
            rl = findViewById(R.id.rl_24);
        }
        else if (bmi_status == 25) {
            rl = findViewById(R.id.rl_25);
        }
        else if (bmi_status == 26) {
            rl = findViewById(R.id.rl_26);
        }
        else if (bmi_status == 27) {
            rl = findViewById(R.id.rl_27);
        }
        else if (bmi_status == 28) {
            rl = findViewById(R.id.rl_28);
        }
        else if (bmi_status == 29) {
            rl = findViewById(R.id.rl_29);
        }
        else if (bmi_status == 30) {
            rl = findViewById(R.id.rl_30);
        }
        else if (bmi_status == 31) {
            rl = findViewById(R.id.rl_31);
        }
        else if (bmi_status == 32) {
            rl = findViewById(R.id.rl_32);
        }
        else if (bmi_status == 33) {
            rl = findViewById(R.id.rl_33);
        }
        else if (bmi_status == 34) {
            rl = findViewById(R.id.rl_34);
        }
        else if (bmi_status == 35) {
            rl = findViewById(R.id.rl_35);
        }
        else if (bmi_status == 36) {
            rl = findViewById(R.id.rl_36);
        }
        else if (bmi_status == 37) {
            rl = findViewById(R.id.rl_37);
        }
        else if (bmi_status == 38) {
            rl = findViewById(R.id.rl_38);
        }
        else if (bmi_status == 39) {
            rl = findViewById(R.id.rl_39);
        }
        else if (bmi_status == 40) {
            rl = findViewById(R.id.rl_40);
        }
        else if (bmi_status > 40) {
           rl = findViewById(R.id.rl_41);
        }

        // Hiding the previous marker first keeps only one marker on the chart across repeated
        // calculations.
        if (indicator != null) {
            indicator.setVisibility(View.GONE);
        }

        // The second child (index 1) of each chart cell is its marker TextView.
        indicator = (TextView)rl.getChildAt(1);
        indicator.setVisibility(View.VISIBLE);
        ll_bmi_chart_outer.setVisibility(View.VISIBLE);
    }

    /**
     * Takes weight in pounds and height in inches. For 154 lb, 68 in and age 30: 959.42 + 66 +
     * 863.6 − 204 = 1685.02.
     */
    private void calculateBmrForMen() {
        double bmr_value = (6.23 * weight) + 66 + (12.7 * height) - (6.8 * age);
        implementActivityLevel(bmr_value);
    }

    /**
     * Same inputs for the female formula: 669.9 + 655 + 319.6 − 141 = 1503.5.
     */
    private void calculateBmrForWomen() {
        double bmr_value = (4.35 * weight) + 655 + (4.7 * height) - (4.7 * age);
        implementActivityLevel(bmr_value);
    }

    /**
     * Multiplies by the factor for the selected activity position and stores the result in bmr.
     * Any position outside 0 to 5, such as -1 when nothing is selected, falls back to 1.0. For
     * example, 1685.02 × 1.375 (position 2) ≈ 2316.90.
     */
    private void implementActivityLevel(double bmr_value) {

        switch (activityPosition) {
            case 0:
                bmr = bmr_value * 1.0;
                break;

            case 1:
                bmr = bmr_value * 1.2;
                break;

            case 2:
                bmr = bmr_value * 1.375;
                break;

            case 3:
                bmr = bmr_value * 1.55;
                break;

            case 4:
                bmr = bmr_value * 1.725;
                break;

            case 5:
                bmr = bmr_value * 1.9;
                break;

            default:
                bmr = bmr_value * 1.0;
        }

        tv_calories_count.setText(String.format("%.2f", bmr));
        // The table uses a fixed 500 kcal per day either way: a bmr of 2316.90 shows lose 1816.90,
        // gain 2816.90 and maintain 2316.90.
        tv_tbl_lose_value.setText(String.format("%.2f", bmr - 500));
        tv_tbl_gain_value.setText(String.format("%.2f", bmr + 500));
        tv_tbl_maintain_value.setText(String.format("%.2f", bmr));

        ll_calculated_calories_outer.setVisibility(View.VISIBLE);
        ll_extra_info_outer.setVisibility(View.VISIBLE);
        ll_manage_calories_outer.setVisibility(View.VISIBLE);
        // Showing these containers is wrapped so that any exception is ignored.
        try {
            adContainer2.setVisibility(View.VISIBLE);
            adContainer3.setVisibility(View.VISIBLE);
        }
        catch (Exception e) {

        }
    }

    /**
     * Closes the soft keyboard for the window the given view belongs to.
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Uses bmr from the last calculation and adds or subtracts 500 kcal per day for each pound
     * entered: with bmr 2316.90, losing 2 gives 2316.90 − 1000 = 1316.90 kcals / day. Before any
     * calculation bmr is 0, so the result is just ±500 per pound.
     */
    public void manageYourCalories(View v) {

        et_manage_pounds.setBackgroundResource(R.drawable.field_bg);
        manage_pounds_str = et_manage_pounds.getText().toString();

        // An empty field or one that is not a number is only marked, and the keyboard stays open.
        if (!isNumber(manage_pounds_str)) {
            et_manage_pounds.setBackgroundResource(R.drawable.field_error_bg);
        }
        else {

            hideKeyboard(v);
            double pounds = Double.parseDouble(manage_pounds_str);
            double calories = 0;

            if (s_manage_lose_gain.getSelectedItemPosition() == 0) { // lose pounds
                calories = bmr - (pounds * 500);
            }
            else calories = bmr + (pounds * 500);

            tv_final_managed_calories.setText(String.format("%.2f", calories)+" kcals / day");
            tv_final_managed_calories.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always true here; onCreate and the BMI step check it before touching ads.
     */
    public boolean isRegularUser() {
        return true;
    }

    /**
     * Logs a Base64 SHA-1 digest of each signing certificate of the given context's package under
     * the "AppLog" tag. Any failure, such as an unknown package name, is logged as an error
     * instead of thrown. Being static, it needs only a Context.
     */
    public static void printHashKey(Context pContext) {
        try {
            PackageInfo info = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String hashKey = new String(Base64.encode(md.digest(), Base64.DEFAULT));
                Log.i("AppLog", "key:" + hashKey + "=");
            }
        } catch (Exception e) {
            Log.e("AppLog", "error:", e);
        }
    }

    /**
     * Stores regular_user = true in the private preferences file. apply() writes in the
     * background, and any exception is swallowed.
     */
    public void updateRegularStatus() {
        try {
            SharedPreferences p = getSharedPreferences(Prefs, Context.MODE_PRIVATE);
            SharedPreferences.Editor e = p.edit();
            e.putBoolean("regular_user", true);
            e.apply();
        }
        catch (Exception e) {

        }

    }

    /**
     * Destroys only the banners that loadAds has assigned; views it never reached stay null and
     * are skipped.
     */
    @Override
    protected void onDestroy() {
        if (adView1 != null) {
            adView1.destroy();
        }
        if (adView2 != null) {
            adView2.destroy();
        }
        if (adView3 != null) {
            adView3.destroy();
        }

        super.onDestroy();
    }
}
