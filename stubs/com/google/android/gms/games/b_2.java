// Stand-in for Play Games' entry point: hands out the leaderboards client.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class b_2
{
	// getLeaderboardsClient
	public static LeaderboardsClient a( Context context, GoogleSignInAccount account )
	{
		return new LeaderboardsClient();
	}
}
