// Stand-in for the ad SDK: initialising it shows no ads.
package com.ap;

import android.content.Context;

public class ApSdk
{
	public static void init( Context context, String appKey, String appId )
	{
	}
}
