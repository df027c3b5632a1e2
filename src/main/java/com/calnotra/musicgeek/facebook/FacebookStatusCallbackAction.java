/*
 * Session opened and closed hooks; the default bodies do nothing.
 */
package com.calnotra.musicgeek.facebook;

import com.facebook.Session;

public class FacebookStatusCallbackAction {
	public void onSessionOpened(Session session){
		
	}
	public void onSessionClosed(){
		
	}
}
