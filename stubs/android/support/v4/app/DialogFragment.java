// Stand-in for the support library's DialogFragment, under the member names the dialogs call; the platform's DialogFragment does the work.
package android.support.v4.app;

import android.os.Bundle;

public class DialogFragment extends android.app.DialogFragment
{
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		c( savedInstanceState );
	}

	// onCreate
	public void c( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
	}

	@Override
	public void onStart()
	{
		Q();
	}

	// onStart
	public void Q()
	{
		super.onStart();
	}

	// setCancelable
	public void h( boolean cancelable )
	{
		setCancelable( cancelable );
	}

	// setStyle
	public void b( int style, int theme )
	{
		setStyle( style, theme );
	}

	// dismiss
	public void d0()
	{
		dismiss();
	}

	// show
	public void a( FragmentManager manager, String tag )
	{
		show( manager.manager, tag );
	}
}
