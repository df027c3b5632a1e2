/*
 * Wraps a twitter4j client for OAuth sign-in and posting status updates, kept as one shared
 * instance per process. Construction builds the client from the consumer key pair, reloads any
 * saved access token from private SharedPreferences and, if both parts exist, attaches it to the
 * client. A new user first calls getNewUserAuthenticationUrl to get a request token, then
 * authoriseNewUser with the verifier sent to the callback URL, which attaches and stores the
 * access token. tweetMessage posts with whatever token is attached, and the network steps log
 * failures and show a short toast instead of throwing.
 */
package com.calnotra.musicgeek.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterUtils {

    private String accessToken = null;
    private String accessTokenSecret = null;
    private Twitter mTwitter;

    private static final String TAG = "TwitterUtils";

    private static TwitterUtils instance = null;

    private Context context;

    private static final String PREF_ACCESS_TOKEN = "accessToken";
    private static final String PREF_ACCESS_TOKEN_SECRET = "accessTokenSecret";
    private SharedPreferences mPrefs;

    private RequestToken reqToken = null;

    private static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
    private static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";

    /**
     * The context from the first call is kept for the life of the instance, and later calls ignore
     * their argument.
     */
    public static TwitterUtils getInstance(Context context) {
        if (instance == null) {
            instance = new TwitterUtils(context);
        }
        return instance;
    }

    private TwitterUtils(Context context) {
        mPrefs = context.getSharedPreferences("twitterPrefs", Context.MODE_PRIVATE);
        this.context = context;

        ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setOAuthConsumerKey(CONSUMER_KEY);
        builder.setOAuthConsumerSecret(CONSUMER_SECRET);
        Configuration configuration = builder.build();
        mTwitter = new TwitterFactory(configuration).getInstance();
        initAccessToken();

        if (isUserAuthorised()) {
            loginAuthorisedUser();
        }
    }


    private void initAccessToken() {
        accessToken = mPrefs.getString(PREF_ACCESS_TOKEN, null);
        accessTokenSecret = mPrefs.getString(PREF_ACCESS_TOKEN_SECRET, null);
    }

    /**
     * Both parts must be non-null, whether loaded from preferences at construction or set by
     * saveAccessToken.
     */
    public boolean isUserAuthorised() {
        return accessToken != null && accessTokenSecret != null;
    }

    private static final String CALLBACK_URL = "tweet-to-twitter-musicgeek-android:///";

    public RequestToken getNewUserAuthenticationUrl() {
        try {
            // The request token is cached, so repeated calls reuse it. If fetching fails, null is
            // returned and the next call tries again.
            if (reqToken == null) {
                reqToken = mTwitter.getOAuthRequestToken(CALLBACK_URL);
            }
        } catch (TwitterException e) {
            Log.e(TAG, e.getMessage(), e);
            Toast.makeText(context, "Twitter Login error, try again later", Toast.LENGTH_SHORT).show();
        }
        return reqToken;
    }

    private void loginAuthorisedUser() {
        AccessToken at = new AccessToken(accessToken, accessTokenSecret);
        mTwitter.setOAuthAccessToken(at);
    }

    /**
     * The request token should be the one from getNewUserAuthenticationUrl. If the exchange
     * throws, nothing is attached or saved, so any earlier token stays in place.
     */
    public void authoriseNewUser(String oauthVerifier, RequestToken requestToken) {

        try {
            AccessToken at = mTwitter.getOAuthAccessToken(requestToken, oauthVerifier);
            mTwitter.setOAuthAccessToken(at);
            saveAccessToken(at);
        } catch (Exception e) {
            Toast.makeText(context, "Error connecting with Twitter. Please try again later", Toast.LENGTH_SHORT).show();
            Log.e(TAG, e.getMessage(), e);
        }
    }

    private void saveAccessToken(AccessToken at) {
        accessToken = at.getToken();
        accessTokenSecret = at.getTokenSecret();

        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(PREF_ACCESS_TOKEN, accessToken);
        editor.putString(PREF_ACCESS_TOKEN_SECRET, accessTokenSecret);
        // commit writes synchronously, so the token is stored before the method returns.
        editor.commit();
    }

    public void tweetMessage(String tweet) {

        try {
            mTwitter.updateStatus(tweet);
            Toast.makeText(context, "Tweet Successful!", Toast.LENGTH_SHORT).show();
        } catch (TwitterException e) {
            Log.e(TAG, e.getMessage(), e);
            Toast.makeText(context, "Tweet error, try again later", Toast.LENGTH_SHORT).show();
        }

    }
}
