package com.calnotra.musicgeek.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class FacebookUtils {
	public static final String TAG = "FacebookUtils";
    private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
    static final String PREFS_KEY = "facebook-session";
    static final String PUBLISH = "publish_to_timeline";
    
    /**
     * True whenever any active session exists, even one that is closed or not yet opened.
     */
    public static boolean isSessionValid(){
    	return Session.getActiveSession() != null;
    }
    public static Session getActiveSession(){
    	return Session.getActiveSession();
    }
    /**
     * Returns null when there is no active session.
     */
    public static String getFacebookAccessToken(){
    	return isSessionValid() ? Session.getActiveSession().getAccessToken() : null;
    }
    
    /**
     * Closes the session and clears its cached token. Does nothing when there is no session or it
     * is already closed.
     */
    public static void logoutFacebook(){
    	if(isSessionValid() && !getActiveSession().isClosed()){
    		getActiveSession().closeAndClearTokenInformation();
    	}
    }
    
    /**
     * Returns false if the flag was never stored. The flag shares the PREFS_KEY preferences file.
     */
    public static boolean isPublishToTimeline(Context context){
    	SharedPreferences savedSession = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
    	return savedSession.getBoolean(PUBLISH, false);
    }
    
    /**
     * commit writes the change synchronously before returning.
     */
    public static void setPublishToTimeline(Context context, boolean on){
    	SharedPreferences savedSession = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = savedSession.edit();
    	editor.putBoolean(PUBLISH, on);
    	editor.commit();
    }
    
    /**
     * Gets the caller an opened session. An already opened session goes straight to
     * callback.onSessionOpened. A session that is not yet opened is opened for read, and one that
     * opens at once from a cached token reaches callback only through SessionStatusCallback. A
     * closed one is replaced by a new active session built with APP_ID. Results of an open reach
     * callback through SessionStatusCallback.
     */
    public static void performFacebookAction(Activity activity, FacebookStatusCallbackAction callback){
    	Session session = Session.getActiveSession();
        if(session != null){
        	// Neither opened nor closed means the session was created but never opened.
        	if (!session.isOpened() && !session.isClosed()) {
                session.openForRead(new Session.OpenRequest(activity).setCallback(new SessionStatusCallback(callback)));
            } 
            else if(session.isOpened()){
            	callback.onSessionOpened(session);
            }
            // A closed session is swapped for a freshly built one, made active before it is
            // opened.
            if (session.isClosed()) {
            	session = new Session.Builder(activity).setApplicationId(APP_ID).build();
            	Session.setActiveSession(session);
            	session.openForRead(new Session.OpenRequest(activity).setCallback(new SessionStatusCallback(callback)));
            }
        } else {
            session = new Session.Builder(activity).setApplicationId(APP_ID).build();
            Session.setActiveSession(session);
            session.openForRead(new Session.OpenRequest(activity).setCallback(new SessionStatusCallback(callback)));
        }
    }
    
    /**
     * Requests publish permissions only on a session that is not closed; null or closed sessions
     * are ignored. The outcome reaches callback through SessionStatusCallback. SSO_WITH_FALLBACK
     * tries the installed Facebook app first, then falls back to web login.
     */
    public static void askForPublishPermission(Activity activity, Session session, FacebookStatusCallbackAction callback, String... permissionString){
    	List<String> PERMISSIONS = Arrays.asList(permissionString);
    	if(session != null && !session.isClosed()){
    		Session.NewPermissionsRequest request = new Session.NewPermissionsRequest(activity, PERMISSIONS);
    		request.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
    		request.setCallback(new SessionStatusCallback(callback));
    		session.requestNewPublishPermissions(request);
    	}
    }
    
    /**
     * True only if every requested name is already granted, and false for a null or closed
     * session. For example, asking for {"publish_actions"} against granted ["email",
     * "publish_actions"] gives true. Asking for no names gives true on any session that is not
     * closed.
     */
    public static boolean hasPermissions(Session session, String... permissionString){
    	List<String> PERMISSIONS = Arrays.asList(permissionString);
    	if(session != null && !session.isClosed()){
        	List<String> permissions = session.getPermissions();
        	return isSubsetOf(PERMISSIONS, permissions);
    	}else{
    		return false;
    	}
    }
    
    /**
     * An empty subset returns true.
     */
    private static boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }
    /**
     * Maps session state changes to the action: opened calls onSessionOpened and closed calls
     * onSessionClosed. Other states and the exception are not passed on. With a null action every
     * call does nothing. The session keeps its callbacks, so this one leaves it once it has
     * answered, and a later change, such as a permission granted to another request, does not run
     * the action again.
     */
    private static class SessionStatusCallback implements Session.StatusCallback {

    	public SessionStatusCallback(){
    		
    	}
    	public SessionStatusCallback(FacebookStatusCallbackAction callback){
    		this.callback = callback;
    	}
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            if(session.isOpened() || session.isClosed()){
            	session.removeCallback(this);
            }
            if(session.isOpened() && callback != null){
            	callback.onSessionOpened(session);
            }
            if(session.isClosed() && callback != null){
            	callback.onSessionClosed();
            }
        }
        private FacebookStatusCallbackAction callback;
    }
    
    /**
     * Shows the feed dialog. On completion, the result bundle goes to callback before any toast.
     * The activity is finished whatever the outcome.
     */
    public static void publishFacebookFeedItem(final Activity activity, Session session, Bundle params, final FacebookPublishFeedCallback callback) {
    	WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(activity, session, params))
    			.setOnCompleteListener(new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values, FacebookException error) {
						callback.onComplete(values);
						if (error != null) {
		                    if (error instanceof FacebookOperationCanceledException) {
		                        Toast.makeText(activity,"Request cancelled", Toast.LENGTH_SHORT).show();
		                    } else {
		                        Toast.makeText(activity, "Network Error", Toast.LENGTH_SHORT).show();
		                    }
		                } else {
		                    // With no error, a missing "request" value counts as a cancel.
		                    final String requestId = values.getString("request");
		                    if (requestId != null) {
		                    	Toast.makeText(activity, "Request sent", Toast.LENGTH_SHORT).show();
		                    } else {
		                        Toast.makeText(activity,"Request cancelled", Toast.LENGTH_SHORT).show();
		                    }
		                }
						activity.finish();
					}
					
				}).build();
    	feedDialog.show();
    }
    /**
     * Same result handling as publishFacebookFeedItem but with no caller callback; activity is
     * finished after any outcome.
     */
    public static void sendFacebookWebRequest(final Activity activity, Session session, Bundle params) {
    	WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(activity, session, params))
    			.setOnCompleteListener(new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values, FacebookException error) {
						if (error != null) {
		                    if (error instanceof FacebookOperationCanceledException) {
		                        Toast.makeText(activity,"Request cancelled", Toast.LENGTH_SHORT).show();
		                    } else {
		                        Toast.makeText(activity, "Network Error", Toast.LENGTH_SHORT).show();
		                    }
		                } else {
		                    final String requestId = values.getString("request");
		                    if (requestId != null) {
		                    	Toast.makeText(activity, "Request sent", Toast.LENGTH_SHORT).show();
		                    } else {
		                        Toast.makeText(activity,"Request cancelled", Toast.LENGTH_SHORT).show();
		                    }
		                }
						activity.finish();
					}
					
				}).build();
    	requestsDialog.show();
    }
    public abstract static class FacebookPostRequestCallback{
    	public abstract void onComplete(Response response);
    }
    
    public abstract static class FacebookPublishFeedCallback{
    	public abstract void onComplete(Bundle values);
    }
}
