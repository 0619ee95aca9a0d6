/*
 * Holds process-wide session state (a score, an active flag and a signed-in account) that any
 * component can reach through the application object, and initializes ApSdk once at process start.
 */
package com.music.run;

import android.app.Application;

import com.ap.ApSdk;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class MusicRideApplication extends Application
{
	public int					sessionScore;
	public	boolean				sessionActive;
	public GoogleSignInAccount 	googleAccount;

	@Override
	public void onCreate()
	{
		super.onCreate();

		sessionScore = 0;
		sessionActive = false;

        // Initialize AP.
		ApSdk.init( MusicRideApplication.this, "YOUR_AP_APP_KEY", "YOUR_AP_APP_ID" );
	} //onCreate

	@Override
	public void onTerminate()
	{
		super.onTerminate();

		sessionScore = 0;
	} //onTerminate

} //MusicRideApplication
