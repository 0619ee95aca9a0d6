// Stand-in for the support library's FragmentManager, under the member names the game calls; wraps the platform's FragmentManager.
package android.support.v4.app;

import android.app.Fragment;

public class FragmentManager
{
	final android.app.FragmentManager manager;

	FragmentManager( android.app.FragmentManager manager )
	{
		this.manager = manager;
	}

	// findFragmentByTag
	public Fragment a( String tag )
	{
		return manager.findFragmentByTag( tag );
	}
}
