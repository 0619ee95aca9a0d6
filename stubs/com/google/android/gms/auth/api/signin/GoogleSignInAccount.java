// Stand-in for Google sign-in's account: the local player.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount
{
	GoogleSignInAccount()
	{
	}
}
