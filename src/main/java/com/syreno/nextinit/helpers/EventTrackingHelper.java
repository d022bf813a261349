/*
 * Defines fixed category and action pairs for analytics events and sends each event to
 * TrackingManager.trackEvent as category, action, label and value. A caller either passes an
 * EventType with a label and an optional value, or passes an NXTEventTrackerConfiguratorProtocol
 * that builds a full TrackingManager.NXTTrackerEventConfiguration for a type. The earlier event
 * constants use literal categories, while the later ones take theirs from CategoryType.
 * LoginHelper maps login providers to display strings.
 */
package com.syreno.nextinit.helpers;

import com.syreno.nextinit.managers.TrackingManager;

public class EventTrackingHelper {

	/**
	 * Each constant pairs a category with an action; from EventTrackingTypeIdeaSearch on,
	 * categories come from CategoryType, so search and pagination both report category "Idea" and
	 * the five document events all report "Idea documents".
	 */
	public enum EventType {
		EventTrackingTypeCommentCreate("Idea comment create", "Comment complete"),
		EventTrackingTypeInvest("Invest in idea", "Invest complete"),
		EventTrackingTypeCommentReply("Idea comment reply", "Reply complete"),
		EventTrackingTypeCommentVote("Idea comment like", "Like complete"),
		EventTrackingTypeCommentDelete("Idea comment delete", "Delete complete"),
		EventTrackingTypeCreateIdea("Create idea", "Create idea complete"),
		EventTrackingTypePublishIdea("Publish idea", "Publish idea complete"),
		EventTrackingTypeProposeChallenge("Propose challenge", "Propose challenge complete"),
		EventTrackingTypeLogin("User login", "User login complete"),
		EventTrackingTypeAdminInviteUsers("Invite Users", "Admin invite complete"),
		EventTrackingTypeNextinitCreationTime("Nextinit creation", "Nextinit creation complete"),
		EventTrackingTypeUserForgotPassword("User forgot password", "User forgot password complete"),
		EventTrackingTypeIdeaSearch(CategoryType.CategoryTypeIDEA.getCategory(), "Do search"),
		EventTrackingTypeIdeaPaginate(CategoryType.CategoryTypeIDEA.getCategory(), "Pagination"),
		EventTrackingTypeDashboardDatePicker(CategoryType.CategoryTypeDASHBOARD.getCategory(), "Date picker"),
		EventTrackingTypeIdeaDocumentUpload(CategoryType.CategoryTypeIDEADOCUMENT.getCategory(), "Upload document"),
		EventTrackingTypeIdeaDocumentDownload(CategoryType.CategoryTypeIDEADOCUMENT.getCategory(), "Download document"),
		EventTrackingTypeIdeaDocumentPreview(CategoryType.CategoryTypeIDEADOCUMENT.getCategory(), "Preview document"),
        EventTrackingTypeIdeaDocumentOpen(CategoryType.CategoryTypeIDEADOCUMENT.getCategory(), "Open in app"),
		EventTrackingTypeIdeaDocumentDelete(CategoryType.CategoryTypeIDEADOCUMENT.getCategory(), "Delete document");

		private String category;
		private String action;

		EventType (String category, String action) {
			this.category = category;
			this.action = action;
		}

		public String getCategory() {
			return category;
		}

		public String getAction() {
			return action;
		}
	}

	public enum CategoryType {
		CategoryTypeIDEA("Idea"),
		CategoryTypeDASHBOARD("Dashboard"),
		CategoryTypeIDEADOCUMENT("Idea documents");

		private String category;

		CategoryType (String value) {
			this.category = value;
		}

		public String getCategory() {
			return category;
		}
	}


	/**
	 * Creates an interface for configuring the delegate
	 */
	public interface NXTEventTrackerConfiguratorProtocol {
		TrackingManager.NXTTrackerEventConfiguration getEventConfigurationTrackerEventForEventType (EventType type);
	}


	public static final void trackEvent(TrackingManager.NXTTrackerEventConfiguration config) {
		TrackingManager.trackEvent(config.getCategory(), config.getAction(), config.getLabel(), config.getValue());
	}


	/**
	 * A null configurator skips tracking. A non-null configurator must return a non-null
	 * configuration, because trackEvent reads its fields directly.
	 */
	public static final void trackEvent(EventType type, NXTEventTrackerConfiguratorProtocol configurator) {
		if (configurator!=null) {
			TrackingManager.NXTTrackerEventConfiguration config = configurator.getEventConfigurationTrackerEventForEventType(type);
			trackEvent(config);
		}
	}

	public static final void trackEvent(EventType type, String label, long value) {
		TrackingManager.trackEvent(type.getCategory(), type.getAction(), label, value);
	}

	/**
	 * When the caller gives no value, Long.MAX_VALUE is passed instead, so that number reaches
	 * TrackingManager in place of a real value.
	 */
	public static final void trackEvent(EventType type, String label) {
		trackEvent(type, label, Long.MAX_VALUE);
	}


	public static class LoginHelper {

		/**
		 * Returns the endpoint's display string, for example SLACK gives "Slack" and MAIL gives
		 * lowercase "mail"; a null endpoint throws NullPointerException.
		 */
		public static final String getLoginEndPoint (LoginEndpoint lep) {
			return lep.getEndPointValue();
		}

		public enum LoginEndpoint {
			GOOGLE_PLUS("Google +"),
			CHATTER("Chatter"),
			YAMMER("Yammer"),
			LINKEDIN("Linkedin"),
			FACEBOOK("Facebook"),
			SLACK("Slack"),
			MAIL("mail");

			private String endPointValue;

			LoginEndpoint (String endPoint) {
				this.endPointValue = endPoint;
			}

			public String getEndPointValue() {
				return endPointValue;
			}
		}
	}
}
