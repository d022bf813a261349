/*
 * Keeps the app's session data, user profile and domain configuration as key-value pairs in one
 * private SharedPreferences file, reached only through static typed getters and setters. init must
 * run first with a Context, because every read and write goes through getSharedPreferences, which
 * throws IllegalStateException while that Context is null. Each setter opens its own editor,
 * writes one key and calls apply, so the new value is visible to later reads at once while the
 * disk write happens in the background. Getters return a fixed default when a key is absent:
 * mostly -1 for numbers, an empty string for text and false for flags, with a few exceptions noted
 * below. String lists are stored as JSON text and turned back into ArrayLists on read, and
 * getIdeaStatusLiterals merges stored status names with a string-array resource.
 */
package com.syreno.nextinit.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.framework.library.json.JSONParser;
import com.syreno.nextinit.R;

import java.util.ArrayList;
import java.util.List;

/**
 * All members are static and the constructor is private, so the stored Context and the preferences
 * file behind it are state shared by every caller in the process.
 */
public class SharedPreferencesManager {

    /**
     * Key for the organizations JSON text written by putOrganizations.
     */
    public static final String DOMAIN_CONF_ORGANIZATIONS_NAMES = "nxt_organizations";

    /**
     * Public key names, so other code can pass them to the public generic putString, putBoolean,
     * getInt and similar methods.
     */
    public static final String DOMAIN_CONF_CONTRIBUTION_CURRENCY = "nxt_domain_user_contribution_currency";
    public static final String DOMAIN_CONF_CONTRIBUTION_ENABLED = "nxt_domain_user_contribution_enabled";
    public static final String DOMAIN_CONF_CONTRIBUTION_CAN_CONTRIBUTE_HOURS = "nxt_domain_user_contribution_can_contribute_hours";
    public static final String DOMAIN_CONF_CONTRIBUTION_CAN_CONTRIBUTE_BUDGET = "nxt_domain_user_contribution_can_contribute_budget";
    public static final String DOMAIN_CONF_CONTRIBUTION_CAN_CONTRIBUTE_OTHER = "nxt_domain_user_contribution_can_contribute_other";

    public static final String DOMAIN_CONF_ORGANIZATIONS_ACTIVES = "nxt_domain_user_organizations_actives";
    public static final String DOMAIN_CONF_ORGANIZATIONS_NAME = "nxt_domain_user_organizations_name";

    /**
     * Role flags stored as booleans; both isDomainCorporate and isUserInnovation read false until
     * a value has been written.
     */
    public static final String DOMAIN_CORPORATE = "corporate";
    public static final String USER_INNOVATION = "innovation";
    public static final String USER_ADMIN = "admin";
    public static final String DOMAIN_DOMAINDETAILS_NUMINVESTMENTS = "numInvestments";
    public static final String DOMAIN_DOMAINDETAILS_CUREENTAMOUNTINVESTED = "currentAmountInvested";
    public static final String DOMAIN_DOMAINDETAILS_NUMIMPLEMENTED = "numImlpemented";
    public static final String DOMAIN_DOMAINDETAILS_NUMIDEAS = "numIdeas";
    public static final String DOMAIN_DOMAINDETAILS_TOTALINVEST = "totalInvest";
    /**
     * Same string as USER_NAME, so putDomainName and putUserName write one shared entry, and
     * getDomainName and getUserName both return whichever value was written last.
     */
    public static final String DOMAIN_NAME = "name";
    public static final String USER_ACTIVEIDEAS = "activeIdeas";
    public static final String USER_AMOUNTEDINVESTED = "amountInvested";
    public static final String USER_BALANCE = "balance";
    /**
     * Same string as DOMAIN_DOMAINDETAILS_CUREENTAMOUNTINVESTED, so the user and domain
     * current-amount accessors read and overwrite one shared float.
     */
    public static final String USER_CURRENTAMOUNTINVESTED = "currentAmountInvested";
    public static final String USER_EMAIL = "email";
    public static final String USER_FULLNAME = "fullname";
    public static final String USER_INITIALBALANCE = "inicialBalance";
    public static final String USER_INVESTMENTS = "investments";
    public static final String USER_NAME = "name";
    public static final String USER_NUMCHALLANGES = "numChallenges";
    public static final String USER_PHOTO = "photo";
    public static final String USER_PILOTSACTIVED = "pilotsActived";
    public static final String USER_TEAMSINVITATIONSENT = "teamsInvitationSent";
    public static final String USER_TEAMSINVOLVED = "teamsInvolved";
    public static final String USER_SELECTED_ORGANIZATIONS = "nxt_user_organizations";

    /**
     * Read by makeBlurBackGround, which treats an absent entry as true, unlike the other flags in
     * this class.
     */
    public static final String MAKE_BLUR = "makeBlur";
    /**
     * Private, so the login endpoint can be reached only through getLoginEndpoint and
     * setLoginEndpoint.
     */
    private static final String LOGIN_ENDPOINT = "login_endpoint";
    public static final String DOMAIN_DOMAINCONF_APPROVEMULT = "approveMult";
    public static final String DOMAIN_DOMAINCONF_BADGEWINFOUNDS = "badgeWinFunds";
    public static final String DOMAIN_DOMAINCONF_CORPORATECOLOR = "corporateColor";
    public static final String DOMAIN_DOMAINCONF_COUNTDOWNDAYS = "countdownDays";
    public static final String DOMAIN_DOMAINCONF_CURRENCYLOCALE = "currencyLocale";
    public static final String DOMAIN_DOMAINCONF_FIRSTROUNDMULT = "firstRoundMult";
    public static final String DOMAIN_DOMAINCONF_GDRIVE = "gdrive";
    public static final String DOMAIN_DOMAINCONF_GOALMULT = "goalMult";
    public static final String DOMAIN_DOMAINCONF_HEADERBGCOLOR = "headerBGColor";
    public static final String DOMAIN_DOMAINCONF_HEADERTEXTCOLOR = "headerTextColor";
    public static final String DOMAIN_DOMAINCONF_IDEA_APPROVED_LITERAL = "approvedLiteral";
    public static final String DOMAIN_DOMAINCONF_IDEA_DISCARDED_LITERAL = "discardedLiteral";
    public static final String DOMAIN_DOMAINCONF_IDEA_DELETED_LITERAL = "deletedLiteral";
    public static final String DOMAIN_DOMAINCONF_IDEA_IMPLEMENTED_LITERAL = "implementedLiteral";
    public static final String DOMAIN_DOMAINCONF_IDEA_PENDING_SUPPORT_LITERAL = "pendingSupportLiteral";
    public static final String DOMAIN_DOMAINCONF_IDEA_PILOT_ACTIVE_LITERAL = "pilotActiveLiteral";
    public static final String DOMAIN_DOMAINCONF_IDEA_SUPPORTED_LITERAL = "supportedLiteral";
    public static final String DOMAIN_DOMAINCONF_IDEA_ROUND_CLOSED_LITERAL = "roundClosedLiteral";
    public static final String DOMAIN_DOMAINCONF_IMPLEMENTMULT = "implementedMult";
    public static final String DOMAIN_DOMAINCONF_INITIALBALANCE = "initialBalance";
    public static final String DOMAIN_DOMAINCONF_INNOVATIONCOUNTDOWNDAYS = "innovationCountdownDays";
    public static final String DOMAIN_DOMAINCONF_INSTANCEID = "instanceId";
    public static final String DOMAIN_DOMAINCONF_INSTANCENAME = "instanceName";
    public static final String DOMAIN_DOMAINCONF_INVESTEDREWARDMULT = "investRewardMult";
    public static final String DOMAIN_DOMAINCONF_LANG = "lang";
    public static final String DOMAIN_DOMAINCONF_MAXINVESTMULT = "maxInvestMult";
    public static final String DOMAIN_DOMAINCONF_MINIMUMGOAL = "minimunGoal";
    public static final String DOMAIN_DOMAINCONF_MINIMUMINVEST = "minimunInvest";
    public static final String DOMAIN_DOMAINCONF_POSTTONETWORK = "postToNetwork";
    public static final String DOMAIN_DOMAINCONF_PROVIDER = "provider";
    public static final String DOMAIN_DOMAINCONF_PUBLISHMULT = "publishMult";
    public static final String DOMAIN_DOMAINCONF_SECONDROUNDMULT = "secondRoundMult";
    public static final String DOMAIN_DOMAINCONF_SEEDROUNDMULT = "seedRoundMult";
    public static final String DOMAIN_DOMAINCONF_SPLASHTML = "splashHTML";
    public static final String DOMAIN_DOMAINCONF_SUPPORTMULT = "supportMult";
    public static final String DOMAIN_DOMAINCONF_THIRDROUNDMULT = "thirdRoundMult";
    public static final String DOMAIN_DOMAINCONF_VENTURE = "venture";
    public static final String DOMAIN_DOMAINCONF_WHITELIST = "whitelist";
    public static final String DOMAIN_DOMAINCONF_CHALLENGEPROPOSEENABLED = "challengeProposeEnabled";
    public static final String DOMAIN_DOMAINCONF_ANONIDEAS = "anonideas";
    /**
     * Fallback returned by getDomainConfCurrencyLocale when no locale is stored, including right
     * after clear.
     */
    private static final String DEFAULT_COMAINCONF_CURRENCYLOCALE = "es_NX";
    public static final String USER_GDRIVEACCESSTOKEN = "gDriveAccessToken";
    public static final String USER_OAUTHCLIENTID = "oAuthClientId";

    /**
     * Key for the JSON array text written by putUserGroupList.
     */
    private static final String USER_GROUPLIST = "NXT_domain_user_grouplist";

    /**
     * Private domain-detail keys of mixed types: NS, seats and sitting hold strings, au holds an
     * int, and ampu and sgm hold floats, so each must be read back through its own typed getter.
     */
    private static final String DOMAIN_DOMAINDETAILS_AU = "au";
    private static final String DOMAIN_DOMAINDETAILS_AMPU = "ampu";
    private static final String DOMAIN_DOMAINDETAILS_SEATS = "seats";
    private static final String DOMAIN_DOMAINDETAILS_SGM = "sgm";
    private static final String DOMAIN_DOMAINDETAILS_NS = "ns";
    private static final String DOMAIN_DOMAINDETAILS_SITTING = "sitting";

    private static final String CHALLENGE_IMAGE_PATH = "challenge_image_path";
    private static final String IMAGE_PATH = "image-path";
    private static final String USER_CREATED = "created";
    /**
     * Shared by both the Temp and the non-Temp cookie accessors, so either setter replaces the one
     * value that both getters read.
     */
    private static final String JSESSIONID = "JSESSIONID";

    public static final String GDPR_HTML = "nxt_domain_gdpr_html";
    public static final String LEGAL_ACCEPT_HTML = "nxt_domain_legal_accept_html";
    public static final String LEGAL_ACCEPT_TITLE = "nxt_domain_legal_accept_title";
    public static final String USER_ACCEPT_LEGAL = "nxt_user_accept_legal";

    /**
     * Set only by init and read by getSharedPreferences; while it is null every accessor throws,
     * and because it is static the last Context passed to init stays in use for the rest of the
     * process.
     */
    private static Context context;

    /**
     * Key for the JSON list written by putAllowedSocialNetworks; when it is absent or empty,
     * getAllowedSocialNetworks falls back to the login endpoint values.
     */
    private static final String ALLOWED_SOCIAL_NETWORKS = "allowed_social_networks";

    /**
     * Name of the single preferences file behind every key in this class, opened with
     * MODE_PRIVATE.
     */
    private static final String PREFS_NAME = "MyPrefsFile";

    /**
     * Removes every key in the file, including the session cookie, the login endpoint and the
     * stored lists, so afterwards each getter returns its default; for example
     * getDomainConfCurrencyLocale gives DEFAULT_COMAINCONF_CURRENCYLOCALE, makeBlurBackGround
     * gives true and getUserGroupList gives null.
     */
    public static void clear() {
        SharedPreferences.Editor editor = getEditor();
        editor.clear();
        editor.apply();
    }

    /**
     * Uses the one-argument getString, so an endpoint that was never saved comes back as an empty
     * string rather than null.
     */
    public static String getLoginEndpoint() {
        return getString(LOGIN_ENDPOINT);
    }

    public static void setLoginEndpoint(String endpointName) {
        putString(LOGIN_ENDPOINT, endpointName);
    }

    /**
     * NS and seats are stored as strings, and both getters return an empty string when nothing is
     * stored.
     */
    public static String getDomainDetailsNS(){
        return getString(DOMAIN_DOMAINDETAILS_NS, "");
    }

    public static String getDomainDetailsSeats(){
        return getString(DOMAIN_DOMAINDETAILS_SEATS, "");
    }

    /**
     * Must be called before any other method here; passing null leaves every later read or write
     * throwing IllegalStateException.
     */
    public static void init(Context context)
    {
        SharedPreferencesManager.context = context;
    }

    /**
     * Writes the same JSESSIONID entry as putCookieJSessionId, so the two setters are
     * interchangeable.
     */
    public static void putCookieJSessionIdTemp(String jSesssonId)
    {
        putString(JSESSIONID, jSesssonId);
    }

    /**
     * Returns an empty string when no cookie is stored, whereas getCookieJSessionId returns null
     * for the same state.
     */
    public static String getCookieJsessionidTemp()
    {
        return getString(JSESSIONID, "");
    }

    /**
     * Flag read by isDomainConfAnonideas, which yields false until it has been written.
     */
    public static void putDomainConfAnonideas(boolean domainConfAnonideas)
    {
        putBoolean(DOMAIN_DOMAINCONF_ANONIDEAS, domainConfAnonideas);
    }

    public static boolean isDomainConfAnonideas()
    {
        return getBoolean(DOMAIN_DOMAINCONF_ANONIDEAS, false);
    }

    /**
     * Stores the JSON text exactly as given without parsing it, so whatever string arrives is kept
     * unchanged.
     */
    public static void putOrganizations(String json){
        putString(DOMAIN_CONF_ORGANIZATIONS_NAMES, json);
    }

    public static void putDomainConfApproveMult(float domainConfApproveMult)
    {
        putFloat(DOMAIN_DOMAINCONF_APPROVEMULT, domainConfApproveMult);
    }

    /**
     * -1 marks a multiplier that was never stored; a stored -1 cannot be told apart from an absent
     * one, and the other multiplier getters below use the same default.
     */
    public static float getDomainConfApproveMult()
    {
        return getFloat(DOMAIN_DOMAINCONF_APPROVEMULT, -1.0f);
    }

    public static void putDomainConfBadgeWinFunds(float domainConfBadgeWinFunds)
    {
        putFloat(DOMAIN_DOMAINCONF_BADGEWINFOUNDS, domainConfBadgeWinFunds);
    }

    public static float getDomainConfBadgeWinFunds()
    {
        return getFloat(DOMAIN_DOMAINCONF_BADGEWINFOUNDS, -1.0f);
    }

    public static void putDomainConfCorporateColor(String domainConfCorporateColor)
    {
        putString(DOMAIN_DOMAINCONF_CORPORATECOLOR, domainConfCorporateColor);
    }

    public static String getDomainConfCorporateColor()
    {
        return getString(DOMAIN_DOMAINCONF_CORPORATECOLOR, "");
    }

    public static void putDomainConfCountdownDays(int domainConfCountdownDays)
    {
        putInt(DOMAIN_DOMAINCONF_COUNTDOWNDAYS, domainConfCountdownDays);
    }

    public static int getDomainConfCountdownDays()
    {
        // Returns -1 when no countdown has been stored; 0 is a real stored value, not the default.
        return getInt(DOMAIN_DOMAINCONF_COUNTDOWNDAYS, -1);
    }

    public static void putDomainConfCurrencyLocale(String domainConfCurrencyLocale)
    {
        putString(DOMAIN_DOMAINCONF_CURRENCYLOCALE, domainConfCurrencyLocale);
    }

    /**
     * Falls back to DEFAULT_COMAINCONF_CURRENCYLOCALE instead of an empty string, so callers get
     * that locale unless an empty string was explicitly stored.
     */
    public static String getDomainConfCurrencyLocale()
    {
        return getString(DOMAIN_DOMAINCONF_CURRENCYLOCALE, DEFAULT_COMAINCONF_CURRENCYLOCALE);
    }


    public static void putDomainConfFirstRoundMult(float domainConfFirstRoundMult)
    {
        putFloat(DOMAIN_DOMAINCONF_FIRSTROUNDMULT, domainConfFirstRoundMult);
    }

    public static float getDomainConfFirstRoundMult()
    {
        return getFloat(DOMAIN_DOMAINCONF_FIRSTROUNDMULT, -1.0f);
    }

    public static void putDomainConfGdrive(String domainConfGdrive)
    {
        putString(DOMAIN_DOMAINCONF_GDRIVE, domainConfGdrive);
    }

    public static String getDomainConfGdrive()
    {
        return getString(DOMAIN_DOMAINCONF_GDRIVE, "");
    }


    public static void putDomainConfGoalMult(float domainConfGoalMult)
    {
        putFloat(DOMAIN_DOMAINCONF_GOALMULT, domainConfGoalMult);
    }

    public static float getDomainConfGoalMult()
    {
        return getFloat(DOMAIN_DOMAINCONF_GOALMULT, -1.0f);
    }

    public static void putDomainConfHeaderBGColor(String domainConfHeaderBGColor)
    {
        putString(DOMAIN_DOMAINCONF_HEADERBGCOLOR, domainConfHeaderBGColor);
    }

    public static String getDomainConfHeaderBGColor()
    {
        return getString(DOMAIN_DOMAINCONF_HEADERBGCOLOR, "");
    }

    public static void putDomainConfHeaderTextColor(String domainConfHeaderTextColor)
    {
        putString(DOMAIN_DOMAINCONF_HEADERTEXTCOLOR, domainConfHeaderTextColor);
    }

    public static String getDomainConfHeaderTextColor()
    {
        return getString(DOMAIN_DOMAINCONF_HEADERTEXTCOLOR, "");
    }

    public static void putDomainConfIdeaApprovedLiteral(String domainConfIdeaApprovedLiteral)
    {
        putString(DOMAIN_DOMAINCONF_IDEA_APPROVED_LITERAL, domainConfIdeaApprovedLiteral);
    }

    /**
     * Each idea status literal getter uses the one-argument getString, so an unset literal reads
     * as an empty string; getIdeaStatusLiterals relies on the approved literal being non-empty to
     * decide whether to use the stored literals at all.
     */
    public static String getDomainConfIdeaApprovedLiteral()
    {
        return getString(DOMAIN_DOMAINCONF_IDEA_APPROVED_LITERAL);
    }

    public static String getDomainConfIdeaDiscardedLiteral()
    {
        return getString(DOMAIN_DOMAINCONF_IDEA_DISCARDED_LITERAL);
    }

    public static void putDomainConfIdeaDiscardedLiteral(String domainConfIdeaDiscardedLiteral)
    {
        putString(DOMAIN_DOMAINCONF_IDEA_DISCARDED_LITERAL, domainConfIdeaDiscardedLiteral);
    }

    public static String getDomainConfIdeaDeletedLiteral()
    {
        return getString(DOMAIN_DOMAINCONF_IDEA_DELETED_LITERAL);
    }

    public static void putDomainConfIdeaDeletedLiteral(String domainConfIdeaDeletedLiteral)
    {
        putString(DOMAIN_DOMAINCONF_IDEA_DELETED_LITERAL, domainConfIdeaDeletedLiteral);
    }

    public static String getDomainConfIdeaImplementedLiteral()
    {
        return getString(DOMAIN_DOMAINCONF_IDEA_IMPLEMENTED_LITERAL);
    }

    public static void putDomainConfIdeaImplementedLiteral(String domainConfIdeaImplementedLiteral)
    {
        putString(DOMAIN_DOMAINCONF_IDEA_IMPLEMENTED_LITERAL, domainConfIdeaImplementedLiteral);
    }

    public static String getDomainConfIdeaPendingSupportLiteral()
    {
        return getString(DOMAIN_DOMAINCONF_IDEA_PENDING_SUPPORT_LITERAL);
    }

    public static void putDomainConfIdeaPendingSupportLiteral(String domainConfIdeaPendingSupportLiteral)
    {
        putString(DOMAIN_DOMAINCONF_IDEA_PENDING_SUPPORT_LITERAL, domainConfIdeaPendingSupportLiteral);
    }

    public static String getDomainConfIdeaPilotActiveLiteral()
    {
        return getString(DOMAIN_DOMAINCONF_IDEA_PILOT_ACTIVE_LITERAL);
    }

    public static void putDomainConfIdeaPilotActiveLiteral(String domainConfIdeaPilotActiveLiteral)
    {
        putString(DOMAIN_DOMAINCONF_IDEA_PILOT_ACTIVE_LITERAL, domainConfIdeaPilotActiveLiteral);
    }

    public static String getDomainConfIdeaSupportedLiteral()
    {
        return getString(DOMAIN_DOMAINCONF_IDEA_SUPPORTED_LITERAL);
    }

    public static void putDomainConfIdeaSupportedLiteral(String domainConfIdeaSupportedLiteral)
    {
        putString(DOMAIN_DOMAINCONF_IDEA_SUPPORTED_LITERAL, domainConfIdeaSupportedLiteral);
    }

    public static String getDomainConfIdeaRoundClosedLiteral()
    {
        return getString(DOMAIN_DOMAINCONF_IDEA_ROUND_CLOSED_LITERAL);
    }

    public static void putDomainConfIdeaRoundClosedLiteral(String domainConfIdeaRoundClosedLiteral)
    {
        putString(DOMAIN_DOMAINCONF_IDEA_ROUND_CLOSED_LITERAL, domainConfIdeaRoundClosedLiteral);
    }


    public static void putDomainConfImplementMult(float domainConfImplementedMult)
    {
        putFloat(DOMAIN_DOMAINCONF_IMPLEMENTMULT, domainConfImplementedMult);
    }

    public static float getDomainConfImplementMult()
    {
        // Same -1 default as the other multipliers, written here as -1f.
        return getFloat(DOMAIN_DOMAINCONF_IMPLEMENTMULT, -1f);
    }

    public static void putDomainConfInitalBalance(float domainConfInitalBalance)
    {
        putFloat(DOMAIN_DOMAINCONF_INITIALBALANCE, domainConfInitalBalance);
    }

    public static float getDomainConfInitalBalance()
    {
        return getFloat(DOMAIN_DOMAINCONF_INITIALBALANCE, -1.0f);
    }

    public static void putDomainConfInnavationCountdownDays(int domainConfInnovationCountdownDays)
    {
        putInt(DOMAIN_DOMAINCONF_INNOVATIONCOUNTDOWNDAYS, domainConfInnovationCountdownDays);
    }

    /**
     * Returns -1 when absent, matching getDomainConfCountdownDays.
     */
    public static int getDomainConfInnavationCountdownDays()
    {
        return getInt(DOMAIN_DOMAINCONF_INNOVATIONCOUNTDOWNDAYS, -1);
    }

    public static void putDomainConfInstanceId(String domainConfInstanceId)
    {
        putString(DOMAIN_DOMAINCONF_INSTANCEID, domainConfInstanceId);
    }

    /**
     * This no-argument overload reads the instance id stored by the one-argument form and returns
     * an empty string when none is stored.
     */
    public static String putDomainConfInstanceId()
    {
        return getString(DOMAIN_DOMAINCONF_INSTANCEID, "");
    }

    public static void putDomainConfInstanceName(String domainConfInstanceName)
    {
        putString(DOMAIN_DOMAINCONF_INSTANCENAME, domainConfInstanceName);
    }

    /**
     * Returns an empty string when no instance name is stored.
     */
    public static String gettDomainConfInstanceName()
    {
        return getString(DOMAIN_DOMAINCONF_INSTANCENAME, "");
    }

    public static void putDomainConfInvestRewardMult(float domainConfInvestRewardMult)
    {
        putFloat(DOMAIN_DOMAINCONF_INVESTEDREWARDMULT, domainConfInvestRewardMult);
    }

    public static float getDomainConfInvestRewardMult()
    {
        return getFloat(DOMAIN_DOMAINCONF_INVESTEDREWARDMULT, -1.0f);
    }

    public static void putDomainConfLang(String domainConfLang)
    {
        putString(DOMAIN_DOMAINCONF_LANG, domainConfLang);
    }

    public static String getDomainConfLang()
    {
        return getString(DOMAIN_DOMAINCONF_LANG, "");
    }


    public static void putDomainConfMaxInvestMult(float domainConfMaxInvestMult)
    {
        putFloat(DOMAIN_DOMAINCONF_MAXINVESTMULT, domainConfMaxInvestMult);
    }

    public static float getDomainConfMaxInvestMult()
    {
        return getFloat(DOMAIN_DOMAINCONF_MAXINVESTMULT, -1.0f);
    }

    public static void putDomainConfMinimunGoal(float domainConfMinimunGoal)
    {
        putFloat(DOMAIN_DOMAINCONF_MINIMUMGOAL, domainConfMinimunGoal);
    }

    public static float getDomainConfMinimunGoal()
    {
        return getFloat(DOMAIN_DOMAINCONF_MINIMUMGOAL, -1.0f);
    }

    public static void putDomainConfMinimunInvest(float domainConfMinimunInvest)
    {
        putFloat(DOMAIN_DOMAINCONF_MINIMUMINVEST, domainConfMinimunInvest);
    }

    /**
     * Defaults to 0 rather than -1, so an unset minimum investment reads as 0 instead of the usual
     * absent marker.
     */
    public static float getDomainConfMinimunInvest()
    {
        return getFloat(DOMAIN_DOMAINCONF_MINIMUMINVEST, 0.0f);
    }

    public static void putDomainConfPostToNetwork(boolean domainConfPostToNetwork)
    {
        putBoolean(DOMAIN_DOMAINCONF_POSTTONETWORK, domainConfPostToNetwork);
    }

    public static boolean isDomainConfPostToNetwork()
    {
        // The posting, venture, whitelist and challenge-propose flags all read false until a value
        // has been written.
        return getBoolean(DOMAIN_DOMAINCONF_POSTTONETWORK, false);
    }

    public static void putDomainConfProvider(String domainConfProvider)
    {
        putString(DOMAIN_DOMAINCONF_PROVIDER, domainConfProvider);
    }

    public static String getDomainConfProvider()
    {
        return getString(DOMAIN_DOMAINCONF_PROVIDER, "");
    }

    public static void putDomainConfPublishMult(float domainConfPublishMult)
    {
        putFloat(DOMAIN_DOMAINCONF_PUBLISHMULT, domainConfPublishMult);
    }

    public static float getDomainConfPublishMult()
    {
        return getFloat(DOMAIN_DOMAINCONF_PUBLISHMULT, -1.0f);
    }

    public static void putDomainConfSecondRoundMult(float domainConfSecondRoundMult)
    {
        putFloat(DOMAIN_DOMAINCONF_SECONDROUNDMULT, domainConfSecondRoundMult);
    }

    public static float getDomainConfSecondRoundMult()
    {
        return getFloat(DOMAIN_DOMAINCONF_SECONDROUNDMULT, -1f);
    }

    public static void putDomainConfSeedRoundMult(float domainConfSeedRoundMult)
    {
        putFloat(DOMAIN_DOMAINCONF_SEEDROUNDMULT, domainConfSeedRoundMult);
    }

    public static float getDomainConfSeedRoundMult()
    {
        return getFloat(DOMAIN_DOMAINCONF_SEEDROUNDMULT, -1.0f);
    }

    public static void putDomainConfSplashHTML(String domainConfSplashHTML)
    {
        putString(DOMAIN_DOMAINCONF_SPLASHTML, domainConfSplashHTML);
    }

    public static String getDomainConfSplashHTML()
    {
        return getString(DOMAIN_DOMAINCONF_SPLASHTML, "");
    }

    public static void putDomainConfSupportMult(float domainConfSupportMult)
    {
        putFloat(DOMAIN_DOMAINCONF_SUPPORTMULT, domainConfSupportMult);
    }

    public static float getDomainConfSupportMult()
    {
        return getFloat(DOMAIN_DOMAINCONF_SUPPORTMULT, -1.0f);
    }

    public static void putDomainConfThirdRoundMult(float domainConfThirdRoundMult)
    {
        putFloat(DOMAIN_DOMAINCONF_THIRDROUNDMULT, domainConfThirdRoundMult);
    }

    public static float getDomainConfThirdRoundMult()
    {
        return getFloat(DOMAIN_DOMAINCONF_THIRDROUNDMULT, -1f);
    }

    public static void putDomainConfVenture(boolean domainConfVenture)
    {
        putBoolean(DOMAIN_DOMAINCONF_VENTURE, domainConfVenture);
    }

    public static boolean isDomainConfVenture()
    {
        return getBoolean(DOMAIN_DOMAINCONF_VENTURE, false);
    }


    public static void putDomainConfWhitelist(boolean domainConfWhitelist)
    {
        putBoolean(DOMAIN_DOMAINCONF_WHITELIST, domainConfWhitelist);
    }

    public static boolean isDomainConfWhitelist()
    {
        return getBoolean(DOMAIN_DOMAINCONF_WHITELIST, false);
    }    

    public static void putDomainConfChallengeProposeEnabled(boolean b)
    {
        putBoolean(DOMAIN_DOMAINCONF_CHALLENGEPROPOSEENABLED, b);
    }


    public static boolean isDomainConfChallengeProposeEnabled()
    {
        return getBoolean(DOMAIN_DOMAINCONF_CHALLENGEPROPOSEENABLED, false);
    }    

    public static void putDomainCorporate(boolean domainCorporate)
    {
        putBoolean(DOMAIN_CORPORATE, domainCorporate);
    }

    public static boolean isDomainCorporate()
    {
        return getBoolean(DOMAIN_CORPORATE, false);
    }

    public static void putUserInnovation(boolean userInnovation)
    {
        putBoolean(USER_INNOVATION, userInnovation);
    }

    public static boolean isUserInnovation()
    {
        return getBoolean(USER_INNOVATION, false);
    }

    /**
     * Writes the USER_ADMIN key, which is separate from the USER_INNOVATION key written by
     * putUserInnovation.
     */
    public static void putUserAdmin(boolean userInnovation)
    {
        putBoolean(USER_ADMIN, userInnovation);
    }
    public static boolean isUserAdmin()
    {
        return getBoolean(USER_ADMIN, false);
    }

    /**
     * Stored as a float under a private key; read it only through getDomainDetailsAmpu, which
     * returns -1 when absent.
     */
    public static void putDomainDetailsAmpu(float domainDetailsAmpu)
    {
        putFloat(DOMAIN_DOMAINDETAILS_AMPU, domainDetailsAmpu);
    }

    public static float getDomainDetailsAmpu()
    {
        return getFloat(DOMAIN_DOMAINDETAILS_AMPU, -1.0f);
    }

    /**
     * Stored as an int, so it must not be read through getFloat.
     */
    public static void putDomainDetailsAu(int domainDetailsAu)
    {
        putInt(DOMAIN_DOMAINDETAILS_AU, domainDetailsAu);
    }

    public static int getDomainDetailsAu()
    {
        return getInt(DOMAIN_DOMAINDETAILS_AU, -1);
    }

    public static void putDomainDetailsCurrentAmountInvested(float domainDetailsCurrentAmountInvested)
    {
        putFloat(DOMAIN_DOMAINDETAILS_CUREENTAMOUNTINVESTED, domainDetailsCurrentAmountInvested);
    }

    public static float getDomainDetailsCurrentAmountInvested()
    {
        return getFloat(DOMAIN_DOMAINDETAILS_CUREENTAMOUNTINVESTED, -1.0f);
    }

    /**
     * Read back by getDomainDetailsNS, which returns an empty string when nothing is stored.
     */
    public static void putDomainDetailsNS(String domainDetailsNS)
    {
        putString(DOMAIN_DOMAINDETAILS_NS, domainDetailsNS);
    }

    public static void putDomainDetailsNumIdeas(int domainDetailsNumIdeas)
    {
        putInt(DOMAIN_DOMAINDETAILS_NUMIDEAS, domainDetailsNumIdeas);
    }

    public static int getDomainDetailsNumIdeas()
    {
        return getInt(DOMAIN_DOMAINDETAILS_NUMIDEAS, -1);
    }

    public static void putDomainDetailsNumImplemented(int domainDetailsNumImlpemented)
    {
        putInt(DOMAIN_DOMAINDETAILS_NUMIMPLEMENTED, domainDetailsNumImlpemented);
    }

    public static int getDomainDetailsNumImplemented()
    {
        return getInt(DOMAIN_DOMAINDETAILS_NUMIMPLEMENTED, -1);
    }

    public static void putDomainDetailsNumInvestments(int domainDetailsNumInvestments)
    {
        putInt(DOMAIN_DOMAINDETAILS_NUMINVESTMENTS, domainDetailsNumInvestments);
    }

    public static int getDomainDetailsNumInvestments()
    {
        return getInt(DOMAIN_DOMAINDETAILS_NUMINVESTMENTS, -1);
    }

    /**
     * Seats are stored as a string and read back by getDomainDetailsSeats.
     */
    public static void putDomainDetailsSeats(String domainDetailsSeats)
    {
        putString(DOMAIN_DOMAINDETAILS_SEATS, domainDetailsSeats);
    }

    public static void putDomainDetailsSgm(float domainDetailsSgm)
    {
        putFloat(DOMAIN_DOMAINDETAILS_SGM, domainDetailsSgm);
    }

    public static float getDomainDetailsSgm()
    {
        return getFloat(DOMAIN_DOMAINDETAILS_SGM, -1.0f);
    }

    public static void putDomainDetailsSitting(String domainDetailsSitting)
    {
        putString(DOMAIN_DOMAINDETAILS_SITTING, domainDetailsSitting);
    }

    /**
     * Returns an empty string when no sitting value is stored.
     */
    public static String getDomainDomaindetailsSitting()
    {
        return getString(DOMAIN_DOMAINDETAILS_SITTING, "");
    }

    public static void putDomainDetailsTotalInvest(float domainDetailsTotalInvest)
    {
        putFloat(DOMAIN_DOMAINDETAILS_TOTALINVEST, domainDetailsTotalInvest);
    }

    public static float getDomainDetailsTotalInvest()
    {
        return getFloat(DOMAIN_DOMAINDETAILS_TOTALINVEST, -1.0f);
    }

    public static void putDomainName(String domainName)
    {
        putString(DOMAIN_NAME, domainName);
    }

    public static String getDomainName()
    {
        return getString(DOMAIN_NAME, "");
    }

    public static void putUserActiveIdeas(int userActiveIdeas)
    {
        putInt(USER_ACTIVEIDEAS, userActiveIdeas);
    }

    public static int getUserActiveIdeas()
    {
        return getInt(USER_ACTIVEIDEAS, -1);
    }

    public static void putUserAmountInvested(float userAmountedInvested)
    {
        putFloat(USER_AMOUNTEDINVESTED, userAmountedInvested);
    }

    public static float getUserAmountInvested()
    {
        return getFloat(USER_AMOUNTEDINVESTED, -1.0f);
    }

    public static void putUserBalance(float userBalance)
    {
        putFloat(USER_BALANCE, userBalance);
    }

    /**
     * Defaults to 0 rather than -1, so a balance that was never stored reads as zero.
     */
    public static float getUserBalance()
    {
        return getFloat(USER_BALANCE, 0.0f);
    }

    public static void putUserCurrentAmountInvested(float userCurrentAmountInvested)
    {
        putFloat(USER_CURRENTAMOUNTINVESTED, userCurrentAmountInvested);
    }

    public static float getUserCurrentAmountInvested()
    {
        return getFloat(USER_CURRENTAMOUNTINVESTED, -1.0f);
    }

    public static void putUserEmail(String userEmail)
    {
        putString(USER_EMAIL, userEmail);
    }

    public static String getUserEmail()
    {
        return getString(USER_EMAIL, "");
    }

    public static void putUserFullname(String userFullname)
    {
        putString(USER_FULLNAME, userFullname);
    }

    public static String getUserFullname()
    {
        return getString(USER_FULLNAME, "");
    }

    public static void putUserInitialBalance(float userInitialBalance)
    {
        putFloat(USER_INITIALBALANCE, userInitialBalance);
    }

    public static float getUserInitialBalance()
    {
        return getFloat(USER_INITIALBALANCE, -1.0f);
    }

    public static void putUserInvestments(int userInvestments)
    {
        putInt(USER_INVESTMENTS, userInvestments);
    }

    /**
     * This no-argument overload reads the investments count and returns -1 when none is stored.
     */
    public static int putUserInvestments()
    {
        return getInt(USER_INVESTMENTS, -1);
    }

    public static void putUserName(String userName)
    {
        putString(USER_NAME, userName);
    }

    public static String getUserName()
    {
        return getString(USER_NAME, "");
    }

    public static void putUserNumChallenges(int userNumChallenges)
    {
        putInt(USER_NUMCHALLANGES, userNumChallenges);
    }

    public static int getUserNumChallenges()
    {
        return getInt(USER_NUMCHALLANGES, -1);
    }

    public static void putUserPhoto(String userPhoto)
    {
        putString(USER_PHOTO, userPhoto);
    }

    public static String getUserPhoto()
    {
        return getString(USER_PHOTO, "");
    }

    public static void putUserPilotsActived(int userPilotsActived)
    {
        putInt(USER_PILOTSACTIVED, userPilotsActived);
    }

    public static int getUserPilotsActived()
    {
        return getInt(USER_PILOTSACTIVED, -1);
    }


    public static void putUserTeamsInvitationSent(int userTeamsInvitationSent)
    {
        putInt(USER_TEAMSINVITATIONSENT, userTeamsInvitationSent);
    }

    public static int getUserTeamsInvitationSent()
    {
        return getInt(USER_TEAMSINVITATIONSENT, -1);
    }

    public static void putUserTeamsInvolved(int userTeamsInvolved)
    {
        putInt(USER_TEAMSINVOLVED, userTeamsInvolved);
    }

    public static int getUserTeamsInvolved()
    {
        return getInt(USER_TEAMSINVOLVED, -1);
    }

    public static void putUsergDriveAccessToken(String accessToken)
    {
        putString(USER_GDRIVEACCESSTOKEN, accessToken);
    }

    /**
     * Returns an empty string when no token is stored.
     */
    public static String getUsergDriveAccessToken()
    {
        return getString(USER_GDRIVEACCESSTOKEN, "");
    }

    public static void putUseroAuthClientId(String clientId)
    {
        putString(USER_OAUTHCLIENTID, clientId);
    }

    public static String getUseroAuthClientId()
    {
        return getString(USER_OAUTHCLIENTID, "");
    }

    /**
     * A null list writes nothing and keeps any list saved earlier, while an empty list serializes
     * to "[]", which is not empty text and is therefore stored; for example a list of "a" and "b"
     * is saved as the JSON array text holding those two strings.
     */
    public static void putUserGroupList(ArrayList<String> groupList)
    {
        String json = null;

        if(groupList != null)
            json = new JSONParser<String>().newDefaultGson().toJson(groupList);

        // TextUtils.isEmpty is true for null, so this check also covers the case where groupList
        // was null and json stayed unset.
        if (!TextUtils.isEmpty(json))
            putString(USER_GROUPLIST, json);
    }

    /**
     * Returns null rather than an empty list when nothing has been stored or after clear, so
     * callers must check for null.
     */
    public static ArrayList<String> getUserGroupList()
    {
        // A null default lets an absent key skip parsing and fall through to the null result.
        String json = getString(USER_GROUPLIST, null);
        ArrayList<String> groupList = null;

        if (!TextUtils.isEmpty(json))
            groupList = new JSONParser<String>().newDefaultGson().fromJson(json, new ArrayList<String>().getClass());

        return groupList;
    }

    /**
     * Fetches the preferences on every call instead of keeping them in a field, and fails fast
     * with IllegalStateException while init has not supplied a Context.
     */
    private static SharedPreferences getSharedPreferences(){
        if(context == null)
            throw new IllegalStateException("SharedPreferencesManager not initialized");

        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Each call returns a new editor, so every setter applies its own single change independently
     * of the others.
     */
    private static SharedPreferences.Editor getEditor() {
        SharedPreferences sp = getSharedPreferences();
        return sp.edit();
    }

    /**
     * Private constructor keeps the class static-only.
     */
    private SharedPreferencesManager() {
    }


    /**
     * apply updates the in-memory values immediately and writes to disk asynchronously without
     * reporting failure, unlike commit, which blocks and returns a success flag.
     */
    public static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(key, value);
        editor.apply();
    }


    /**
     * Returns a boxed Boolean, but it comes from the primitive platform call, so it is never null
     * here.
     */
    public static Boolean getBoolean(String key, boolean defValue) {
        SharedPreferences sp = getSharedPreferences();
        return sp.getBoolean(key, defValue);
    }

    /**
     * The platform editor treats a null value as removing the key, so a later getString returns
     * the caller's default instead of null being stored.
     */
    public static void putString(String key, String value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Public overload that defaults to an empty string; the two-argument form is private, so
     * callers outside this class cannot choose the default.
     */
    public static String getString(String key) {
        return getString(key, "");
    }

    private static String getString(String key, String defValue) {
        SharedPreferences sp = getSharedPreferences();
        return sp.getString(key, defValue);
    }

    /**
     * Returns -1 when no creation time is stored.
     */
    public static long getUserCreatedTime() {
        return getLong(USER_CREATED, -1L);
    }

    /**
     * SharedPreferences throws ClassCastException when a key holds a different type, so each key
     * must be read with the type it was written with; reading the float stored by
     * putDomainDetailsAmpu through getInt would fail.
     */
    public static float getFloat(String key, float defValue) {
        SharedPreferences sp = getSharedPreferences();
        return sp.getFloat(key, defValue);
    }

    /**
     * Private, so long values are reachable only through the user creation time accessors.
     */
    private static long getLong(String key, long defValue) {
        SharedPreferences sp = getSharedPreferences();
        return sp.getLong(key, defValue);
    }

    /**
     * Same type rule as getFloat: an int key written through putInt must not be read through
     * getFloat or getLong.
     */
    public static int getInt(String key, int defValue) {
        SharedPreferences sp = getSharedPreferences();
        return sp.getInt(key, defValue);
    }

    /**
     * Stores under USER_CREATED, which getUserCreatedTime reads back with a -1 default.
     */
    public static void putUserCreatedTime(long previousLong) {
        putLong(USER_CREATED, previousLong);
    }

    public static void putFloat(String key, float prevFloat) {
        SharedPreferences.Editor editor = getEditor();
        editor.putFloat(key, prevFloat);
        editor.apply();
    }

    private static void putLong(String key, long prevLong) {
        SharedPreferences.Editor editor = getEditor();
        editor.putLong(key, prevLong);
        editor.apply();
    }

    public static void putInt(String key, int prevInt) {
        SharedPreferences.Editor editor = getEditor();
        editor.putInt(key, prevInt);
        editor.apply();
    }

    /**
     * Single-argument overload that defaults to false and returns a primitive, unlike the
     * two-argument overload.
     */
    public static boolean getBoolean(String ableNewIdeaClose) {
        SharedPreferences sp = getSharedPreferences();
        return sp.getBoolean(ableNewIdeaClose, false);
    }

    public static void putCookieJSessionId(String jSessionId)
    {
        putString(JSESSIONID, jSessionId);
    }

    /**
     * Reads the platform directly with a null default, so callers must handle null when no cookie
     * has been stored.
     */
    public static String getCookieJSessionId()
    {
        return getSharedPreferences().getString(JSESSIONID, null);
    }

    public static void setImagePath(String imagePath)
    {
        putString(IMAGE_PATH, imagePath);
    }

    public static String getImagePath()
    {
        // Returns an empty string when no image path is stored.
        return getString(IMAGE_PATH, "");
    }

    /**
     * Returns the string-array resource unchanged unless the approved literal is stored and
     * non-empty, in which case it returns eight entries: the resource's first item, then the
     * stored pending support, supported, round closed, approved, pilot active, implemented and
     * discarded literals, in that order; for example with approved set to "OK" and nothing else
     * stored, the result is the first resource item, three empty strings, "OK", then three more
     * empty strings.
     */
    public static String[] getIdeaStatusLiterals(Context context){
        List<String> literals = new ArrayList<>(10);
        // When the approved literal is set, index 0 of this array is read, so the resource must
        // hold at least one item.
        String[] ideaStatusItems = context.getResources().getStringArray(R.array.sections_ideas_discover_array);

        // Only the approved literal is checked; any other literal that is unset is still added, as
        // an empty string.
        if(!TextUtils.isEmpty(SharedPreferencesManager.getDomainConfIdeaApprovedLiteral())){
            literals.add(ideaStatusItems[0]);
            literals.add(SharedPreferencesManager.getDomainConfIdeaPendingSupportLiteral());
            literals.add(SharedPreferencesManager.getDomainConfIdeaSupportedLiteral());
            literals.add(SharedPreferencesManager.getDomainConfIdeaRoundClosedLiteral());
            literals.add(SharedPreferencesManager.getDomainConfIdeaApprovedLiteral());
            literals.add(SharedPreferencesManager.getDomainConfIdeaPilotActiveLiteral());
            literals.add(SharedPreferencesManager.getDomainConfIdeaImplementedLiteral());
            literals.add(SharedPreferencesManager.getDomainConfIdeaDiscardedLiteral());
            // Replaces the resource array with the eight-item list; the initial capacity of 10 is
            // above that count, so the list never grows.
            ideaStatusItems = literals.toArray(new String[literals.size()]);
        }
        return ideaStatusItems;
    }

    public static boolean makeBlurBackGround() {
        // Defaults to true, so the blur stays on until setMakeBlurBackGround(false) is stored.
        return getBoolean(MAKE_BLUR, true);
    }

    public static void setMakeBlurBackGround(boolean make){
        putBoolean(MAKE_BLUR, make);
    }

    /**
     * Same rules as putUserGroupList: a null list writes nothing and keeps the earlier value,
     * while an empty list is stored as "[]".
     */
    public static void putAllowedSocialNetworks(ArrayList<String> socialNetworks) {
        String json = null;

        if(socialNetworks != null)
            json = new JSONParser<String>().newDefaultGson().toJson(socialNetworks);

        if (!TextUtils.isEmpty(json))
            putString(ALLOWED_SOCIAL_NETWORKS, json);
    }

    /**
     * Unlike getUserGroupList, this never returns null for a missing entry: an absent or empty
     * entry yields the default login endpoint list, which is built fresh and not saved.
     */
    public static ArrayList<String> getAllowedSocialNetworks() {
        String json = getString(ALLOWED_SOCIAL_NETWORKS, null);
        ArrayList<String> socialNetworks = null;

        // An empty stored string is treated the same as an absent one and also leads to the
        // defaults.
        if (json != null && !TextUtils.isEmpty(json))
            socialNetworks = new JSONParser<String>().newDefaultGson().fromJson(json, new ArrayList<String>().getClass());
        else
            socialNetworks = getDefaultSocialNetworks();

        return socialNetworks;
    }

    /**
     * Builds a new list with one entry per LoginEndpoint constant, taken from getEndPointValue in
     * the enum's declared order, so callers can change the returned list without affecting stored
     * data.
     */
    private static ArrayList<String> getDefaultSocialNetworks(){

        ArrayList<String> socialNetworks = new ArrayList<String>();

        for (EventTrackingHelper.LoginHelper.LoginEndpoint loginEndpoint : EventTrackingHelper.LoginHelper.LoginEndpoint.values())
            socialNetworks.add(loginEndpoint.getEndPointValue());

        return socialNetworks;

    }
}
