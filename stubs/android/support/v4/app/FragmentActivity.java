// Stand-in for the support library's FragmentActivity, under the member names the game calls; a platform Activity.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity
{
	// getSupportFragmentManager
	public FragmentManager e()
	{
		return new FragmentManager( getFragmentManager() );
	}
}
