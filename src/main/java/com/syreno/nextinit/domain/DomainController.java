/*
 * Downloads the domain information for the current session and caches it on the device.
 * downloadInfo sends a DomainConnection request carrying the stored JSESSIONID cookie, and
 * onConnectionComplete copies the domain details, domain configuration and user profile of the
 * returned Domain into SharedPreferencesManager, then applies the language, publishes a
 * configuration event, sets tracking identifiers and recolors list drawables. When organizations
 * are enabled it chains two more requests, the organization list and then the user's own
 * organizations, before reporting completion. The connection field tracks the one domain request
 * in flight, the ui field receives the outcome, and errors on the domain request go through
 * onNextinitConnectionError, which clears the connection.
 */
package com.syreno.nextinit.domain;

import android.app.Activity;
import android.util.Log;

import com.framework.library.model.ConnectionResponse;
import com.syreno.nextinit.NextinitApplication;
import com.syreno.nextinit.R;
import com.syreno.nextinit.connection.DomainConnection;
import com.syreno.nextinit.connection.NextinitConnectionException;
import com.syreno.nextinit.controller.NextinitController;
import com.syreno.nextinit.events.NXTNextinitInstanceConfigChangedEvent;
import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.managers.NXTBusManager;
import com.syreno.nextinit.managers.NXTLocaleManager;
import com.syreno.nextinit.managers.TrackingManager;
import com.syreno.nextinit.model.Domain;
import com.syreno.nextinit.organizations.connection.OrganizationsConnection;
import com.syreno.nextinit.organizations.connection.UserOrganizationsRetrieveConnection;
import com.syreno.nextinit.util.layout.ColorManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @class Domain Controller
 * @description Controller for the domain info
 */
public class DomainController extends NextinitController {

    /**
     * Domain request in flight, or null when idle; downloadInfo checks it to decide whether to
     * start a request, and both completion and error handling reset it to null.
     */
    private DomainConnection connection;

    /**
     * Listener told about the outcome; it may stay null, in which case results are only stored and
     * no callback is made.
     */
    private DomainController.UI ui;

    /**
     * onDomainError is raised for a 401 on the domain request and for any error on the two
     * organization requests; onDownloadComplete is raised once all data, including organizations
     * when enabled, has been stored.
     */
    public interface UI {
        public void onDomainError();

        public void onDownloadComplete();
    }

    /**
     * Constructor
     *
     * @param context
     */
    public DomainController(NextinitApplication context) {
        // Leaves ui null; a listener can still be supplied later through downloadInfo.
        super(context);
    }

    public DomainController(Activity context) {
        super(context);

        // An Activity implementing UI becomes the listener automatically, so a later
        // downloadInfo(null) still reports back to it.
        if (context instanceof DomainController.UI) {
            ui = (DomainController.UI) context;
        }
    }

    /**
     * load domain information from the domain service
     */
    public void downloadInfo(DomainController.UI ui) {
        // Start a new request if there is no connection yet or a new
        // listener is given, cancelling any running one
        if (connection == null || ui != null) {
            // Example: a call with a listener while a request is pending cancels that request and
            // sends a new one, while a call with null while one is pending does nothing at all.
            if (connection != null) {
                connection.cancel();
            }
            // A null argument never clears a listener set earlier, such as the Activity picked up
            // by the constructor.
            if (ui != null) {
                this.ui = ui;
            }
            connection = new DomainConnection(getContext(), this);

            // The cookie has to be attached before request() so the domain request carries the
            // stored session id.
            connection.addCookie("JSESSIONID", SharedPreferencesManager.getCookieJSessionId());

            connection.request();
        }
    }

    @Override
    public void onConnectionResponse(ConnectionResponse resp) {
        // Only logs; the data itself is handled in onConnectionComplete.
        Log.d("TAG", "response: " + resp);
    }

    @Override
    public void onConnectionComplete(ConnectionResponse resp) {
        try {
            // The parent's completion handling runs first, before any data is stored.
            super.onConnectionComplete(resp);
            // A null payload counts as a failure, but with a null error object the handler below
            // only cancels and clears the connection, so ui receives no callback; a non-null
            // payload that is not a Domain falls through and only the cleanup at the end runs.
            if (resp.getData() != null) {
                if (resp.getData() instanceof Domain) {
                    Domain d = (Domain) resp.getData();
                    // Writes happen one after another with no rollback: if getDomain(),
                    // getDomainconf(), getUser() or getCreated() returns null, the resulting
                    // exception reaches the catch below after the earlier values have already been
                    // stored.
                    SharedPreferencesManager.putDomainDetailsNS(d.getDomain().getNs());
                    SharedPreferencesManager.putDomainDetailsSeats(d.getDomain().getSeats());
                    SharedPreferencesManager.putDomainDetailsSitting(d.getDomain().getSitting());
                    SharedPreferencesManager.putDomainDetailsAu(d.getDomain().getAu());
                    SharedPreferencesManager.putDomainDetailsAmpu(d.getDomain().getAmpu());
                    SharedPreferencesManager.putDomainDetailsSgm(d.getDomain().getSgm());
                    SharedPreferencesManager.putDomainDetailsTotalInvest(d.getDomain().getTotalInvest());
                    SharedPreferencesManager.putDomainDetailsCurrentAmountInvested(d.getDomain().getCurrentAmountInvested());
                    SharedPreferencesManager.putDomainDetailsNumInvestments(d.getDomain().getNumInvestments());
                    SharedPreferencesManager.putDomainDetailsNumIdeas(d.getDomain().getNumIdeas());
                    SharedPreferencesManager.putDomainDetailsNumImplemented(d.getDomain().getNumImlpemented());
                    SharedPreferencesManager.putDomainConfProvider(d.getDomainconf().getProvider());
                    SharedPreferencesManager.putDomainConfInstanceId(d.getDomainconf().getInstanceId());
                    SharedPreferencesManager.putDomainConfInstanceName(d.getDomainconf().getInstanceName());
                    SharedPreferencesManager.putDomainConfCountdownDays(d.getDomainconf().getCountdownDays());
                    SharedPreferencesManager.putDomainConfInnavationCountdownDays(d.getDomainconf()
                            .getInnovationCountdownDays());
                    SharedPreferencesManager.putDomainConfCurrencyLocale(d.getDomainconf().getCurrencyLocale());
                    SharedPreferencesManager.putDomainConfLang(d.getDomainconf().getLang());
                    SharedPreferencesManager.putDomainConfInitalBalance(d.getDomainconf().getInitialBalance());
                    SharedPreferencesManager.putDomainConfMinimunInvest(d.getDomainconf().getMinimunInvest());
                    SharedPreferencesManager.putDomainConfMinimunGoal(d.getDomainconf().getMinimunGoal());
                    SharedPreferencesManager.putDomainConfGoalMult(d.getDomainconf().getGoalMult());
                    SharedPreferencesManager.putDomainConfPublishMult(d.getDomainconf().getPublishMult());
                    SharedPreferencesManager.putDomainConfSupportMult(d.getDomainconf().getSupportMult());
                    SharedPreferencesManager.putDomainConfApproveMult(d.getDomainconf().getApproveMult());
                    SharedPreferencesManager.putDomainConfImplementMult(d.getDomainconf().getImplementMult());
                    SharedPreferencesManager.putDomainConfSeedRoundMult(d.getDomainconf().getSeedRoundMult());
                    SharedPreferencesManager.putDomainConfFirstRoundMult(d.getDomainconf().getFirstRoundMult());
                    SharedPreferencesManager.putDomainConfSecondRoundMult(d.getDomainconf().getSecondRoundMult());
                    SharedPreferencesManager.putDomainConfThirdRoundMult(d.getDomainconf().getThirdRoundMult());
                    SharedPreferencesManager.putDomainConfBadgeWinFunds(d.getDomainconf().getBadgeWinFunds());
                    SharedPreferencesManager.putDomainConfInvestRewardMult(d.getDomainconf().getInvestRewardMult());
                    SharedPreferencesManager.putDomainConfMaxInvestMult(d.getDomainconf().getMaxInvestMult());
                    SharedPreferencesManager.putDomainConfGdrive(d.getDomainconf().getGdrive());
                    SharedPreferencesManager.putDomainConfWhitelist(d.getDomainconf().isWhitelist());
                    SharedPreferencesManager.putDomainConfVenture(d.getDomainconf().isVenture());
                    SharedPreferencesManager.putDomainConfAnonideas(d.getDomainconf().isAnonideas());
                    SharedPreferencesManager.putDomainConfSplashHTML(d.getDomainconf().getSplashHTML());
                    SharedPreferencesManager.putDomainConfPostToNetwork(d.getDomainconf().isPostToNetwork());
                    SharedPreferencesManager.putDomainConfCorporateColor(d.getDomainconf().getCorporateColor());
                    SharedPreferencesManager.putDomainConfHeaderBGColor(d.getDomainconf().getHeaderBGColor());
                    SharedPreferencesManager.putDomainConfHeaderTextColor(d.getDomainconf().getHeaderTextColor());
                    SharedPreferencesManager.putDomainConfIdeaApprovedLiteral(d.getDomainconf().getApprovedLiteral());
                    SharedPreferencesManager.putDomainConfIdeaDeletedLiteral(d.getDomainconf().getDeletedLiteral());
                    SharedPreferencesManager.putDomainConfIdeaDiscardedLiteral(d.getDomainconf().getDiscardedLiteral());
                    SharedPreferencesManager.putDomainConfIdeaImplementedLiteral(d.getDomainconf()
                            .getImplementedLiteral());
                    SharedPreferencesManager.putDomainConfIdeaPendingSupportLiteral(d.getDomainconf()
                            .getPendingSupportLiteral());
                    SharedPreferencesManager.putDomainConfIdeaPilotActiveLiteral(d.getDomainconf()
                            .getPilotActiveLiteral());
                    SharedPreferencesManager
                            .putDomainConfIdeaRoundClosedLiteral(d.getDomainconf().getRoundClosedLiteral());
                    SharedPreferencesManager.putDomainConfIdeaSupportedLiteral(d.getDomainconf().getSupportedLiteral());
                    SharedPreferencesManager.putUserEmail(d.getUser().getEmail());
                    SharedPreferencesManager.putUserFullname(d.getUser().getFullname());
                    SharedPreferencesManager.putUsergDriveAccessToken(d.getUser().getgDriveAccessToken());
                    SharedPreferencesManager.putUserName(d.getUser().getName());
                    SharedPreferencesManager.putUseroAuthClientId(d.getUser().getoAuthClientId());
                    SharedPreferencesManager.putUserPhoto(d.getUser().getPhoto());
                    SharedPreferencesManager.putUserActiveIdeas(d.getUser().getActiveIdeas());
                    SharedPreferencesManager.putUserAmountInvested(d.getUser().getAmountInvested());
                    SharedPreferencesManager.putUserBalance(d.getUser().getBalance());
                    SharedPreferencesManager.putUserCurrentAmountInvested(d.getUser().getCurrentAmountInvested());
                    SharedPreferencesManager.putUserInitialBalance(d.getUser().getInitialBalance());
                    SharedPreferencesManager.putUserInvestments(d.getUser().getInvestments());
                    SharedPreferencesManager.putUserNumChallenges(d.getUser().getNumChallenges());
                    SharedPreferencesManager.putUserPilotsActived(d.getUser().getPilotsActived());
                    SharedPreferencesManager.putUserTeamsInvitationSent(d.getUser().getTeamsInvitationSent());
                    SharedPreferencesManager.putUserTeamsInvolved(d.getUser().getTeamsInvolved());
                    SharedPreferencesManager.putUserCreatedTime(d.getUser().getCreated().getTime());
                    SharedPreferencesManager.putDomainName(d.getName());
                    SharedPreferencesManager.putDomainCorporate(d.isCorporate());
                    SharedPreferencesManager.putDomainConfChallengeProposeEnabled(d.getDomainconf()
                            .isChallengeProposeEnabled());
                    SharedPreferencesManager.putUserInnovation(d.getUser().isInnovation());
                    SharedPreferencesManager.putUserAdmin(d.getUser().isAdmin());
                    SharedPreferencesManager.putUserGroupList(d.getUser().getGroupList());
                    // These values go under literal keys through the generic putBoolean and
                    // putString calls, so any reader must use the same key strings, as the
                    // organizations flag read further down does.
                    SharedPreferencesManager.putBoolean("nxt_domain_user_contribution_enabled",
                            d.getDomainconf().isContributeAllowed());
                    SharedPreferencesManager.putBoolean("nxt_domain_user_contribution_can_contribute_hours",
                            d.getDomainconf().canContributeHours());
                    SharedPreferencesManager.putBoolean("nxt_domain_user_contribution_can_contribute_budget",
                            d.getDomainconf().canContributeBudget());
                    SharedPreferencesManager.putBoolean("nxt_domain_user_contribution_can_contribute_other",
                            d.getDomainconf().canContributeOther());
                    SharedPreferencesManager.putString("nxt_domain_user_contribution_currency",
                            d.getDomainconf().getContributeCurrency());
                    SharedPreferencesManager.putBoolean("nxt_domain_user_organizations_actives",
                            d.getDomainconf().isOrganizationsActived());
                    SharedPreferencesManager.putString("nxt_domain_user_organizations_name", d.getDomainconf().getOrganizationsName());
                    // Clears organization ids cached by an earlier download, so the value stays
                    // empty unless the user-organizations request below succeeds.
                    SharedPreferencesManager.putString("nxt_user_organizations", "");
                    SharedPreferencesManager.putString("nxt_domain_legal_accept_html", d.getDomainconf().getLegalAcceptHTML());
                    SharedPreferencesManager.putString("nxt_domain_legal_accept_title", d.getDomainconf()
                            .getLegalAcceptTitle());
                    SharedPreferencesManager.putString("nxt_domain_gdpr_html", d.getGdpr());
                    SharedPreferencesManager.putBoolean("nxt_user_accept_legal", d.getUser().isLegalAcceptance());

                    // The language, configuration event, tracking ids and drawable colors are
                    // applied only after every preference above is written, so anything they read
                    // from SharedPreferencesManager already sees the new domain.
                    NXTLocaleManager.getSingleton().changeLangIfNeeded(getContext(), d.getDomainconf().getLang());
                    Log.e("LANGUAGE", d.getDomainconf().getLang());

                    // The event carries the domain's nextinits list together with the domain ns.
                    NXTBusManager.publishEvent(new NXTNextinitInstanceConfigChangedEvent(d.getNextinits(), d.getDomain()
                            .getNs()));

                    // Setting the mobileTrackingId
                    TrackingManager.setCustomTrackId(d.getDomainconf().getMobileTrackId(), getContext());
                    TrackingManager.setUserId(d.getUserId(), getContext());
                    TrackingManager.setInstanceName(d.getDomain().getNs());

                    // Each of the three list selector drawables is loaded from resources and
                    // passed with the context to ColorManager's corporate-color update.
                    ColorManager.updateEveryDrawableWithCorporateColor(getContext(), getContext().getResources()
                            .getDrawable(R.drawable.nextinit_list_focused_holo));
                    ColorManager.updateEveryDrawableWithCorporateColor(getContext(), getContext().getResources()
                            .getDrawable(R.drawable.nextinit_list_pressed_holo_light));
                    ColorManager.updateEveryDrawableWithCorporateColor(getContext(), getContext().getResources()
                            .getDrawable(R.drawable.nextinit_list_longpressed_holo));

                    // Read back from the preference just written rather than from the Domain
                    // object, so it matches the isOrganizationsActived value stored above.
                    boolean organizationsActive = SharedPreferencesManager.getBoolean("nxt_domain_user_organizations_actives");

                    if (organizationsActive) {
                        // Organization loading is a chain of two requests, each with its own
                        // anonymous NextinitController; neither is held in the connection field,
                        // so the cleanup at the end of this method does not cancel them and they
                        // finish after it returns.
                        OrganizationsConnection orgConnection = new OrganizationsConnection(getContext(),
                                new NextinitController(getContext()) {

                                    @Override
                                    public void onNextinitConnectionError(NextinitConnectionException error) {
                                        // Unlike the domain request, any error here is reported to
                                        // the listener, not only a 401, and onDownloadComplete is
                                        // then never called.
                                        if (DomainController.this.ui != null) {
                                            DomainController.this.ui.onDomainError();
                                        }
                                    }

                                    @Override
                                    public void onConnectionComplete(ConnectionResponse response) {
                                        super.onConnectionComplete(response);
                                        // The payload is cast to a JSONArray and stored as its
                                        // JSON text before the user's memberships are requested.
                                        JSONArray orgs = (JSONArray) response.getData();
                                        SharedPreferencesManager.putOrganizations(orgs.toString());

                                        // Second request of the chain, started only after the
                                        // organization list has been stored.
                                        UserOrganizationsRetrieveConnection connection = new UserOrganizationsRetrieveConnection(
                                                getContext(), new NextinitController(getContext()) {
                                            @Override
                                            public void onNextinitConnectionError(NextinitConnectionException error) {
                                                if (DomainController.this.ui != null) {
                                                    DomainController.this.ui.onDomainError();
                                                }
                                            }

                                            @Override
                                            public void onConnectionComplete(ConnectionResponse response) {

                                                super.onConnectionComplete(response);
                                                try {
                                                    // Builds a comma-separated id list. Example:
                                                    // organizations [{"id":3},{"id":7}] appends "3",
                                                    // then a comma since 1 < 2, then "7" with no
                                                    // trailing comma, giving "3,7"; an empty array gives
                                                    // an empty string.
                                                    JSONObject userObj = (JSONObject) response.getData();
                                                    JSONArray userOrgs = userObj.getJSONArray("organizations");
                                                    String orgsStr = "";
                                                    JSONObject jobj;
                                                    for (int i = 0; i < userOrgs.length(); i++) {
                                                        jobj = userOrgs.getJSONObject(i);
                                                        orgsStr += jobj.get("id");
                                                        if ((i + 1) < userOrgs.length()) {
                                                            orgsStr += ",";
                                                        }
                                                    }
                                                    SharedPreferencesManager.putString("nxt_user_organizations", orgsStr);
                                                } catch (Exception e) {
                                                    // Any parsing problem, such as a missing
                                                    // organizations key or an entry that is not an
                                                    // object, stores an empty list; the partly built
                                                    // string is never written.
                                                    SharedPreferencesManager.putString("nxt_user_organizations", "");
                                                }

                                                // Completion is reported whether the id list parsed
                                                // or fell back to empty.
                                                if (DomainController.this.ui != null) {
                                                    DomainController.this.ui.onDownloadComplete();
                                                } else {
                                                    Log.e("koncomplete", "mal muy mal");
                                                }

                                            }
                                        }
                                                );

                                        // Same session cookie as the other requests, attached
                                        // before request().
                                        connection.addCookie("JSESSIONID", SharedPreferencesManager.getCookieJSessionId());
                                        connection.request();

                                    }
                                }
                                );

                        // The first organization request also needs the session cookie in place
                        // before request() sends it.
                        orgConnection.addCookie("JSESSIONID", SharedPreferencesManager.getCookieJSessionId());
                        orgConnection.request();
                    } else {
                        // Without organizations the download is complete as soon as the
                        // preferences and settings above are applied.
                        if (ui != null) {
                            ui.onDownloadComplete();
                        }
                    }
                }
            } else {
                onNextinitConnectionError(null);
            }
        } catch (Exception e) {
            // Any exception from storing or applying the data counts as a failure with no error
            // object, so, as with a null payload, ui is not notified.
            e.printStackTrace();
            onNextinitConnectionError(null);
        }
        // Runs after success and failure alike; the null check is needed because the error handler
        // may already have cleared connection, and resetting the field lets the next
        // downloadInfo(null) start a fresh request.
        try {
            if (connection != null) {
                connection.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        connection = null;
    }

    @Override
    public void onConnectionStart(ConnectionResponse resp) {
        // Only the parent's handling plus a log entry; nothing is stored when the request starts.
        super.onConnectionStart(resp);
        Log.d("LEGAL", "onConnectionStart");
    }

    @Override
    public void onNextinitConnectionError(NextinitConnectionException e) {
        // Exceptions here, including one thrown by cancel(), are printed and swallowed, and the
        // field is still cleared afterwards.
        try {
            connection.cancel();
            if (e != null && e.getRemoteConnection() != null) {
                // Only a 401 status on the domain request reaches onDomainError; other statuses
                // and a null error object produce no callback.
                if (e.getRemoteConnection().getStatusCode() == 401) {
                    if (ui != null) {
                        ui.onDomainError();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        connection = null;
    }
}
