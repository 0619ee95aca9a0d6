// Stand-in for Google sign-in: the last signed-in account is always the local player.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public class a_2
{
	private static final GoogleSignInAccount localPlayer = new GoogleSignInAccount();

	// getLastSignedInAccount
	public static GoogleSignInAccount a( Context context )
	{
		return localPlayer;
	}
}
