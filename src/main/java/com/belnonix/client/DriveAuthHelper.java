/*
 * Keeps OAuth accounts in SharedPreferences as indexed keys user_id@i, access_token@i and
 * refresh_token@i for every i below user_count. It also moves an account in and out of a string in
 * which each field is preceded by its length as four decimal digits. Instance methods load the
 * client secrets from a raw resource and build the authorization flow object once, caching both,
 * and then hand that flow an authorization code or a token response.
 */
package com.belnonix.client;

import android.content.Context;
import android.content.SharedPreferences;

import com.belnonix.smarthome.R;
import com.google.a.a.d.ab;
import com.google.a.b.a.a_2;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class DriveAuthHelper {
	/**
	 * buildAuthorizationUrl spells out the same three scopes by hand, while this list is the one
	 * handed to the flow builder, so the two must change together.
	 */
	private final static List<String> SCOPES = Arrays.asList(
			"https://www.googleapis.com/auth/drive",
			"https://www.googleapis.com/auth/userinfo.email",
			"https://www.googleapis.com/auth/userinfo.profile");

	private final Context context;
	private final ab jsonFactory;
	private final com.google.a.a.e.a.a httpTransport;

	private com.google.a.a.c.a.a.a authFlow = null;
	private com.google.a.a.c.a.a.d clientSecrets = null;

	public DriveAuthHelper(final Context context) {
		this.context = context;
		jsonFactory = com.google.a.a.b.a.a.a.a();
		httpTransport = com.google.a.a.e.a.a.a();
	}

	public static String buildAuthorizationUrl() {
		return "https://accounts.google.com/o/oauth2/auth" +
				"?response_type=code" +
				"&client_id=YOUR_CLIENT_ID.apps.googleusercontent.com" +
				"&redirect_uri=urn:ietf:wg:oauth:2.0:oob" +
				"&scope=https://www.googleapis.com/auth/drive https://www.googleapis.com/auth/userinfo.email https://www.googleapis.com/auth/userinfo.profile" +
				"&state=homeapp" +
				"&include_granted_scopes=true";
	}

	/**
	 * Packs the slot whose user_id@i equals userId. With no match, including a user_count of 0, it
	 * throws InvalidAccountException.
	 */
	public static String serializeAccount(final SharedPreferences prefs, final String userId) throws InvalidAccountException {
		final int count = prefs.getInt("user_count", 0);
		for (int i = 0; i < count; i++) {
			if (prefs.getString("user_id@" + i, "").equals(userId)) {
				final String accessToken = prefs.getString("access_token@" + i, "");
				final String refreshToken = prefs.getString("refresh_token@" + i, "");
				// For userId "bob", access token "xy" and an empty refresh token, this yields
				// "0003bob0002xy0000", the layout that importAccount reads back.
				return String.format(Locale.ENGLISH, "%04d%s%04d%s%04d%s", userId.length(), userId, accessToken.length(), accessToken, refreshToken.length(), refreshToken);
			}
		}
		throw new InvalidAccountException();
	}

	public static void saveTokenResponse(final SharedPreferences prefs, final String userId, final com.google.a.a.a.a.h tokenResponse) {
		saveAccount(prefs, userId, tokenResponse.a(), tokenResponse.b());
	}

	/**
	 * Overwrites the tokens of an existing slot with the same id, or else appends a slot at index
	 * user_count, so ids stay unique and slots stay contiguous.
	 */
	public static void saveAccount(final SharedPreferences prefs, final String userId, final String accessToken, final String refreshToken) {
		final int count = prefs.getInt("user_count", 0);
		for (int i = 0; i < count; i++) {
			if (prefs.getString("user_id@" + i, "").equals(userId)) {
				final SharedPreferences.Editor editor = prefs.edit();
				editor.putString("access_token@" + i, accessToken);
				editor.putString("refresh_token@" + i, refreshToken);
				editor.commit();
				return;
			}
		}

		// The three new keys and the raised count go into one commit, so the count is not stored
		// ahead of the slot it covers.
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putString("user_id@" + count, userId);
		editor.putString("access_token@" + count, accessToken);
		editor.putString("refresh_token@" + count, refreshToken);
		editor.putInt("user_count", count + 1);
		editor.commit();
	}

	public static String[] listUserIds(final SharedPreferences prefs) {
		final int count = prefs.getInt("user_count", 0);
		final String[] userIds = new String[count];
		for (int i = 0; i < count; i++) {
			userIds[i] = prefs.getString("user_id@" + i, "");
		}
		return userIds;
	}

	private com.google.a.a.c.a.a.a getAuthFlow() throws IOException {
		// Built on first use and reused after that. If loading the secrets throws IOException, the
		// field stays null and the next call tries again.
		if (authFlow == null)
			authFlow = new com.google.a.a.c.a.a.b(jsonFactory, httpTransport, loadClientSecrets(), SCOPES).f("offline").e("force").a();
		return authFlow;
	}

	/**
	 * Reads the auth_code preference in the length-prefixed layout and returns only the leading
	 * user id, so "0003bob..." gives "bob". A missing, short or non-numeric value throws a
	 * RuntimeException, which becomes InvalidAccountException.
	 */
	public static String readStoredUserId(final SharedPreferences prefs) throws InvalidAccountException {
		try {
			String authCode = prefs.getString("auth_code", "");
			final int userIdLength = Integer.parseInt(authCode.substring(0, 4));
			return authCode.substring(4, userIdLength + 4);
		} catch (final RuntimeException e) {
			// Index out of bound, etc.
			throw new InvalidAccountException();
		}
	}

	/**
	 * Parses the serializeAccount layout field by field, each step taking four length digits and
	 * that many characters, then stores the result through saveAccount. Malformed input throws
	 * NumberFormatException or StringIndexOutOfBoundsException out of this method.
	 */
	public static void importAccount(final SharedPreferences prefs, final String dataFile) {
		final String userId;
		String afterUserId;
		String accessToken;
		String afterAccessToken;
		String refreshToken;

		final int userIdLength = Integer.parseInt(dataFile.substring(0, 4));
		userId = dataFile.substring(4, userIdLength + 4);
		afterUserId = dataFile.substring(userIdLength + 4);

		final int accessTokenLength = Integer.parseInt(afterUserId.substring(0, 4));
		accessToken = afterUserId.substring(4, accessTokenLength + 4);
		afterAccessToken = afterUserId.substring(accessTokenLength + 4);

		final int refreshTokenLength = Integer.parseInt(afterAccessToken.substring(0, 4));
		refreshToken = afterAccessToken.substring(4, refreshTokenLength + 4);
		saveAccount(prefs, userId, accessToken, refreshToken);
	}

	/**
	 * The reader is closed by try-with-resources. The parsed secrets are cached, so after a
	 * successful load the raw resource is not read again.
	 */
	private com.google.a.a.c.a.a.d loadClientSecrets() throws IOException {
		if (clientSecrets == null)
			try (InputStreamReader reader = new InputStreamReader(context.getResources().openRawResource(R.raw.client))) {
				clientSecrets = com.google.a.a.c.a.a.d.a(httpTransport, reader);
			}
		return clientSecrets;
	}

	public com.google.a.a.a.a.h exchangeAuthCode(final String code) throws IOException {
		final com.google.a.a.c.a.a.a flow = getAuthFlow();
		// The redirect URI passed here must match the redirect_uri used in buildAuthorizationUrl.
		return flow.a(flow.a(code).g("urn:ietf:wg:oauth:2.0:oob").d(), null);
	}

	public com.google.a.b.a.a.a fetchUserInfo(final com.google.a.a.a.a.h tokenResponse) throws InvalidAccountException {
		final a_2 userInfoService = new com.google.a.b.a.b(jsonFactory, httpTransport, tokenResponse).a();

		com.google.a.b.a.a.a userInfo = null;
		try {
			// An IOException here is swallowed and leaves userInfo null, so it is reported through
			// the same InvalidAccountException as a missing result.
			userInfo = userInfoService.h().a().e();
		} catch (final IOException e) {
			// ignored
		}
		if (userInfo == null || userInfo.d() == null) {
			// Error fetching user info
			throw new InvalidAccountException();
		}

		return userInfo;
	}
}
