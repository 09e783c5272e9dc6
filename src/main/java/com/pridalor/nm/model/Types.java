/*
 * Groups the enums used for roles, member filters, alerts, progress, sends, share screens,
 * attendance and YouTube players. The numbered enums store their number in a final field set by
 * the constructor. A lookup loops over values() and returns the first match.
 */
package com.pridalor.nm.model;

/**
 * Enumerations shared by the views, messages and tasks. Values that travel to or from the server
 * carry their number in getValue(); of() maps a number back, falling back to the first constant.
 */
public class Types {

	public enum RoleType {
		CUSTOMER(0), DISTRIBUTOR(1), PROSPECT(2), DISTRIBUTOR2(3);
		private final int value;
		RoleType(int value) { this.value = value; }
		public int getValue() { return value; }
		public static RoleType of(int value) {
			// An unknown number such as 7 gives CUSTOMER, so an out-of-range value is read as a
			// customer instead of failing.
			for (RoleType t : values()) if (t.value == value) return t;
			return CUSTOMER;
		}
	}

	/**
	 * Has no number field or of(), unlike RoleType, so it is matched only by constant.
	 */
	public enum MemberFilterType {
		ALL, PROSPECT, CUSTOMER, DISTRIBUTOR, DISTRIBUTOR2
	}

	public enum AlertStatusType {
		UNREAD(0), READ(1), DELETED(2);
		private final int value;
		AlertStatusType(int value) { this.value = value; }
		public int getValue() { return value; }
		public static AlertStatusType of(int value) {
			for (AlertStatusType t : values()) if (t.value == value) return t;
			return UNREAD;
		}
	}

	public enum AlertFilterType {
		ALL(0);
		private final int value;
		AlertFilterType(int value) { this.value = value; }
		public int getValue() { return value; }
	}

	public enum ProgressViewType {
		PROGRESS_RETRY1(1), PROGRESS_RETRY2(2);
		private final int value;
		ProgressViewType(int value) { this.value = value; }
		public int getValue() { return value; }
		public static ProgressViewType of(int value) {
			for (ProgressViewType t : values()) if (t.value == value) return t;
			// Unknown numbers fall back to PROGRESS_RETRY2, the last constant, not the first.
			return PROGRESS_RETRY2;
		}
	}

	/**
	 * Carries no numbers; every send method shown here passes SUCCESS.
	 */
	public enum SuccessStatus {
		FAIL, SUCCESS, PROGRESS
	}

	public enum WebViewType {
		NO_TYPE(0);
		private final int value;
		WebViewType(int value) { this.value = value; }
		public int getValue() { return value; }
	}

	public enum SendType {
		MEMBER(0), VIDEO(1), EVENT(2);
		private final int value;
		SendType(int value) { this.value = value; }
		public int getValue() { return value; }
		public static SendType of(int value) {
			for (SendType t : values()) if (t.value == value) return t;
			return MEMBER;
		}
	}

	public enum ShareViewType {
		SHARE_NAME_VIEW, SHARE_NAME_VERIFY_VIEW, SHARE_SEND_BY_VIEW, SHARE_REMINDER_VIEW,
		SHARE_TEMPLATE_LIST_VIEW, SHARE_TEMPLATE_PREVIEW_VIEW, SHARE_TEMPLATE_PREVIEW_EDIT
	}

	public enum EventAttendingType {
		NOTINVITED(0), INVITED(1), ATTENDING(2), NOTATTENDING(3);
		private final int value;
		EventAttendingType(int value) { this.value = value; }
		public int getValue() { return value; }
		public static EventAttendingType of(int value) {
			for (EventAttendingType t : values()) if (t.value == value) return t;
			return NOTINVITED;
		}
	}

	public enum YouTubePlayerType {
		YOUTUBE_PLAYER_EXT_APP("e"), YOUTUBE_PLAYER_EXT_HTML("h"), YOUTUBE_PLAYER_INT_HTML("i"), YOUTUBE_PLAYER_INT_API("a");
		private final String string;
		YouTubePlayerType(String string) { this.string = string; }
		public String getString() { return string; }
		public static YouTubePlayerType of(String string) {
			// The comparison is t.string.equals(string), so a null code matches nothing and falls
			// back to YOUTUBE_PLAYER_EXT_APP. Matching is case-sensitive, so "E" falls back too.
			for (YouTubePlayerType t : values()) if (t.string.equals(string)) return t;
			return YOUTUBE_PLAYER_EXT_APP;
		}
	}
}
