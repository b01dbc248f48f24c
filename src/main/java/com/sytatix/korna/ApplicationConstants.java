package com.sytatix.korna;

/**
 * Shared constants. REGISTRATION_ID is used as a broadcast action, so a sender must use exactly
 * this string for ContactsActivity to reload its contacts.
 */
public interface ApplicationConstants {

	// For versioning of application files
	final static String VERSION_NAME = BuildConfig.VERSION_NAME;

	// Name of the store the application is distributed in
	final static String STORE_NAME = "googleplay";

	// URL of the backend for registering the messaging user
	final static String APP_SERVER_URL = "https://www.backend.example/insertfcmuser_newscount.php";

	// Action name of the broadcast that triggers reloading of the contacts
	final static String REGISTRATION_ID = "Kor\u0148a";

	// URL for retrieving the contacts data
	final static String URL_BACKEND_CONTACTS = "https://www.backend.example/contacts_json.php?version=5&id=224";

	// URL path for retrieving the contacts icons
	final static String URL_PATH_CONTACTS_ICON = "https://www.backend.example/icons/contacts";

}
