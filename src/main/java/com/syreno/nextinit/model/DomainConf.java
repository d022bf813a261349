/*
 * Holds a domain's configuration as Gson reads it from JSON, each @SerializedName annotation tying
 * a field to its JSON key, so a key and its field can have different names. Most fields have a
 * getter and setter pair. The status literals, contribute flags and currency, and the organization
 * fields have getters only, so here only deserialization fills them. getId and setId satisfy
 * IModel without giving the object an identity. A key missing from the JSON leaves the Java
 * default: null for strings, arrays and the logo, 0 for numbers, false for flags.
 */
package com.syreno.nextinit.model;

import com.framework.library.model.IModel;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DomainConf implements IModel, Serializable {
	/**
	 * Fixed at 1 so Java serialization keeps reading older serialized instances while the field
	 * layout stays compatible; changing it makes those older forms fail to load.
	 */
	private static final long serialVersionUID = 1L;

	@SerializedName("provider")
	private String provider;
	@SerializedName("instanceId")
	private String instanceId;
	@SerializedName("instanceName")
	private String instanceName;
	/**
	 * Both day counts are int fields, so the JSON must send whole numbers; Gson fails the parse on
	 * a fractional value such as 1.5.
	 */
	@SerializedName("countdownDays")
	private int countdownDays;
	@SerializedName("innovationCountdownDays")
	private int innovationCountdownDays;
	@SerializedName("currencyLocale")
	private String currencyLocale;
	@SerializedName("lang")
	private String lang;
	@SerializedName("initialBalance")
	private float initialBalance;
	/**
	 * The JSON key is spelled minimunInvest, and so is minimunGoal below; the key text must match
	 * exactly, or Gson leaves the field at 0.
	 */
	@SerializedName("minimunInvest")
	private float minimunInvest;
	@SerializedName("minimunGoal")
	private float minimunGoal;
	/**
	 * The multiplier values from here down are stored exactly as the JSON gives them, with no
	 * range check, so 0 or a negative number is kept as is.
	 */
	@SerializedName("goalMult")
	private float goalMult;
	@SerializedName("publishMult")
	private float publishMult;
	@SerializedName("supportMult")
	private float supportMult;
	@SerializedName("approveMult")
	private float approveMult;
	@SerializedName("implementMult")
	private float implementMult;
	@SerializedName("seedRoundMult")
	private float seedRoundMult;
	@SerializedName("firstRoundMult")
	private float firstRoundMult;
	@SerializedName("secondRoundMult")
	private float secondRoundMult;
	@SerializedName("thirdRoundMult")
	private float thirdRoundMult;
	@SerializedName("badgeWinFunds")
	private float badgeWinFunds;
	@SerializedName("investRewardMult")
	private float investRewardMult;
	@SerializedName("maxInvestMult")
	private float maxInvestMult;
	@SerializedName("gdrive")
	private String gdrive;
	@SerializedName("whitelist")
	private boolean whitelist;
	@SerializedName("venture")
	private boolean venture;
	@SerializedName("anonideas")
	private boolean anonideas;
	@SerializedName("splashHTML")
	private String splashHTML;
	@SerializedName("postToNetwork")
	private boolean postToNetwork;
	/**
	 * When the key is absent this stays null, not an empty array, so code iterating
	 * getAllowedDomains must check for null first.
	 */
	@SerializedName("allowedDomains")
	private String[] allowedDomains;
	/**
	 * The mapping is crossed: the key corporateColor fills headerBGColor, while the next key,
	 * corporateAccentColor, fills the field named corporateColor.
	 */
	@SerializedName("corporateColor")
	private String headerBGColor;
	@SerializedName("corporateAccentColor")
	private String corporateColor;
	/**
	 * The key corporateColorForeground fills headerTextColor, so the key and the field share no
	 * common word.
	 */
	@SerializedName("corporateColorForeground")
	private String headerTextColor;
	@SerializedName("logo")
	private FileInfo logo;
	/**
	 * Filled from the key challengeProposals; the next field comes from gaMobileTrackId. Renaming
	 * either field is harmless, but renaming its key breaks the mapping.
	 */
	@SerializedName("challengeProposals")
	private boolean challengeProposeEnabled;
	@SerializedName("gaMobileTrackId")
	private String mobileTrackId;
	/**
	 * The status literals from here through supportedLiteral have getters and no setters, so only
	 * deserialization or reflection can set them.
	 */
	@SerializedName("approvedLiteral")
	private String approvedLiteral;
	@SerializedName("deletedLiteral")
	private String deletedLiteral;
	@SerializedName("discardedLiteral")
	private String discardedLiteral;
	@SerializedName("implementedLiteral")
	private String implementedLiteral;
	@SerializedName("pendingSupportLiteral")
	private String pendingSupportLiteral;
	@SerializedName("roundClosedLiteral")
	private String roundClosedLiteral;
	@SerializedName("pilotActiveLiteral")
	private String pilotActiveLiteral;
	@SerializedName("supportedLiteral")
	private String supportedLiteral;
	/**
	 * The contribute flags and currency are also getter-only; the three canContribute getters
	 * share their field names, which Java permits for a method and a field.
	 */
	@SerializedName("contributeAllowed")
	private boolean contributeAllowed;
	@SerializedName("canContributeHours")
	private boolean canContributeHours;
	@SerializedName("canContributeBudget")
	private boolean canContributeBudget;
	@SerializedName("canContributeOther")
	private boolean canContributeOther;
	@SerializedName("contributeCurrency")
	private String contributeCurrency;
	/**
	 * The key usingOrganizations fills organizationsActived, and the key nameOrganizations further
	 * down fills organizationsName.
	 */
	@SerializedName("usingOrganizations")
	private boolean organizationsActived;
	@SerializedName("legalAcceptTitle")
	private String legalAcceptTitle;
	@SerializedName("legalAcceptHTML")
	private String legalAcceptHTML;
	@SerializedName("legalAcceptActive")
	private boolean legalAcceptActive;
	@SerializedName("nameOrganizations")
	private String organizationsName;

	/**
	 * Always 0: the configuration has no numeric identity, and setId below discards whatever it is
	 * given.
	 */
	@Override
	public long getId() {
		return 0;
	}

	@Override
	public void setId(long id) {
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public String getInstanceName() {
		return instanceName;
	}

	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}

	public int getCountdownDays() {
		return countdownDays;
	}

	public void setCountdownDays(int countdownDays) {
		this.countdownDays = countdownDays;
	}

	public int getInnovationCountdownDays() {
		return innovationCountdownDays;
	}

	public void setInnovationCountdownDays(int innovationCountdownDays) {
		this.innovationCountdownDays = innovationCountdownDays;
	}

	public String getCurrencyLocale() {
		return currencyLocale;
	}

	public void setCurrencyLocale(String currencyLocale) {
		this.currencyLocale = currencyLocale;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public float getInitialBalance() {
		return initialBalance;
	}

	public void setInitialBalance(float initialBalance) {
		this.initialBalance = initialBalance;
	}

	public float getMinimunInvest() {
		return minimunInvest;
	}

	public void setMinimunInvest(float minimunInvest) {
		this.minimunInvest = minimunInvest;
	}

	public float getMinimunGoal() {
		return minimunGoal;
	}

	public void setMinimunGoal(float minimunGoal) {
		this.minimunGoal = minimunGoal;
	}

	public float getGoalMult() {
		return goalMult;
	}

	public void setGoalMult(float goalMult) {
		this.goalMult = goalMult;
	}

	public float getPublishMult() {
		return publishMult;
	}

	public void setPublishMult(float publishMult) {
		this.publishMult = publishMult;
	}

	public float getSupportMult() {
		return supportMult;
	}

	public void setSupportMult(float supportMult) {
		this.supportMult = supportMult;
	}

	public float getApproveMult() {
		return approveMult;
	}

	public void setApproveMult(float approveMult) {
		this.approveMult = approveMult;
	}

	public float getImplementMult() {
		return implementMult;
	}

	public void setImplementMult(float implementMult) {
		this.implementMult = implementMult;
	}

	public float getSeedRoundMult() {
		return seedRoundMult;
	}

	public void setSeedRoundMult(float seedRoundMult) {
		this.seedRoundMult = seedRoundMult;
	}

	public float getFirstRoundMult() {
		return firstRoundMult;
	}

	public void setFirstRoundMult(float firstRoundMult) {
		this.firstRoundMult = firstRoundMult;
	}

	public float getSecondRoundMult() {
		return secondRoundMult;
	}

	public void setSecondRoundMult(float secondRoundMult) {
		this.secondRoundMult = secondRoundMult;
	}

	public float getThirdRoundMult() {
		return thirdRoundMult;
	}

	public void setThirdRoundMult(float thirdRoundMult) {
		this.thirdRoundMult = thirdRoundMult;
	}

	public float getBadgeWinFunds() {
		return badgeWinFunds;
	}

	public void setBadgeWinFunds(float badgeWinFunds) {
		this.badgeWinFunds = badgeWinFunds;
	}

	public float getInvestRewardMult() {
		return investRewardMult;
	}

	public void setInvestRewardMult(float investRewardMult) {
		this.investRewardMult = investRewardMult;
	}

	public float getMaxInvestMult() {
		return maxInvestMult;
	}

	public void setMaxInvestMult(float maxInvestMult) {
		this.maxInvestMult = maxInvestMult;
	}

	public String getGdrive() {
		return gdrive;
	}

	public void setGdrive(String gdrive) {
		this.gdrive = gdrive;
	}

	public boolean isWhitelist() {
		return whitelist;
	}

	public void setWhitelist(boolean whitelist) {
		this.whitelist = whitelist;
	}

	public boolean isVenture() {
		return venture;
	}

	public void setVenture(boolean venture) {
		this.venture = venture;
	}

	public boolean isAnonideas() {
		return anonideas;
	}

	public void setAnonideas(boolean anonideas) {
		this.anonideas = anonideas;
	}

	public String getSplashHTML() {
		return splashHTML;
	}

	public void setSplashHTML(String splashHTML) {
		this.splashHTML = splashHTML;
	}

	public boolean isPostToNetwork() {
		return postToNetwork;
	}

	public void setPostToNetwork(boolean postToNetwork) {
		this.postToNetwork = postToNetwork;
	}

	/**
	 * Returns the stored array itself rather than a copy, so a caller writing into its elements
	 * changes this configuration.
	 */
	public String[] getAllowedDomains() {
		return allowedDomains;
	}

	public void setAllowedDomains(String[] allowedDomains) {
		this.allowedDomains = allowedDomains;
	}

	/**
	 * Returns the value read from the key corporateAccentColor, not from the key corporateColor.
	 */
	public String getCorporateColor() {
		return corporateColor;
	}

	public void setCorporateColor(String corporateColor) {
		this.corporateColor = corporateColor;
	}

	/**
	 * Returns the value read from the key corporateColor.
	 */
	public String getHeaderBGColor() {
		return headerBGColor;
	}

	public void setHeaderBGColor(String headerBGColor) {
		this.headerBGColor = headerBGColor;
	}

	/**
	 * Returns the value read from the key corporateColorForeground.
	 */
	public String getHeaderTextColor() {
		return headerTextColor;
	}

	public void setHeaderTextColor(String headerTextColor) {
		this.headerTextColor = headerTextColor;
	}

	public FileInfo getLogo() {
		return logo;
	}

	public void setLogo(FileInfo logo) {
		this.logo = logo;
	}

	public String getMobileTrackId() {
		return mobileTrackId;
	}

	public void setMobileTrackId(String mobileTrackId) {
		this.mobileTrackId = mobileTrackId;
	}

	public boolean isChallengeProposeEnabled() {
		return challengeProposeEnabled;
	}

	public void setChallengeProposeEnabled(boolean challengeProposeEnabled) {
		this.challengeProposeEnabled = challengeProposeEnabled;
	}

	/**
	 * Like the other literal getters below, this returns null when the JSON omitted its key.
	 */
	public String getApprovedLiteral() {
		return approvedLiteral;
	}
	
	public String getDeletedLiteral() {
		return deletedLiteral;
	}

	public String getDiscardedLiteral() {
		return discardedLiteral;
	}

	public String getImplementedLiteral() {
		return implementedLiteral;
	}

	public String getPendingSupportLiteral() {
		return pendingSupportLiteral;
	}
	
	public String getPilotActiveLiteral() {
		return pilotActiveLiteral;
	}

	public String getSupportedLiteral() {
		return supportedLiteral;
	}

	public String getRoundClosedLiteral() {
		return roundClosedLiteral;
	}

	public boolean isContributeAllowed() {
		return contributeAllowed;
	}

	/**
	 * Reads the flag from the key canContributeHours; unlike the is-prefixed getters, these three
	 * are named as questions.
	 */
	public boolean canContributeHours() {
		return canContributeHours;
	}

	public boolean canContributeBudget() {
		return canContributeBudget;
	}

	public boolean canContributeOther() {
		return canContributeOther;
	}
	
	public String getContributeCurrency() {
		return contributeCurrency;
	}

	/**
	 * True only when the JSON key usingOrganizations was true; false when that key is missing.
	 */
	public boolean isOrganizationsActived() {
		return organizationsActived;
	}

	public String getOrganizationsName() {
		return organizationsName;
	}

	public String getLegalAcceptHTML() {
		return legalAcceptHTML;
	}

	public void setLegalAcceptHTML(String legalAcceptHTML) {
		this.legalAcceptHTML = legalAcceptHTML;
	}

	public String getLegalAcceptTitle() {
		return legalAcceptTitle;
	}

	public void setLegalAcceptTitle(String legalAcceptTitle) {
		this.legalAcceptTitle = legalAcceptTitle;
	}
	
}
