/*
 * Shows a non-cancelable pause dialog whose two buttons forward to the listener's onResume2 and
 * onQuit. Neither button dismisses the dialog, so the listener must close it in both cases.
 */
package com.music.run;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class PauseDlg extends DialogFragment
{
	public interface PauseDlgListener
	{
		void onResume2();
		void onQuit();
	}

	private PauseDlgListener 	listener;						// callback
	private	Context				context;							// needed for fetching the font file from asset.

	public static PauseDlg newInstance( PauseDlgListener listener, Context context )
	{
		PauseDlg frag = new PauseDlg();
		frag.listener  = listener;
        frag.context = context;

		// Back press cannot close it, so a paused game leaves the dialog only through the buttons.
		frag.setCancelable( false );

		return frag;
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
        // Context comes only from newInstance; without it no view is built.
        if ( context == null ) return null;

	    View view = inflater.inflate( R.layout.pause_dlg, container, false );

		Typeface myTypeFace = Typeface.createFromAsset( context.getAssets(), "fonts/ardestine.ttf" );

	    Button btnResume = ( Button )view.findViewById( R.id.btnResume );
		btnResume.setTypeface( myTypeFace );
	    btnResume.setOnClickListener( new View.OnClickListener()
	    {
			@Override
			public void onClick( View v )
			{
				if ( listener != null )
				{
					// The dialog stays on screen until the listener removes it.
					listener.onResume2();
				} //if
			} //onClick
		}); //btnResume.setOnClickListener

	    Button btnQuit = ( Button )view.findViewById( R.id.btnQuit );
		btnQuit.setTypeface( myTypeFace );
	    btnQuit.setOnClickListener( new View.OnClickListener()
	    {
			@Override
			public void onClick( View v )
			{
				if ( listener != null )
				{
					listener.onQuit();
				} //if
			} //onClick
		}); //btnQuit.setOnClickListener

	    return view;
	} //onCreateView

	@Override
	public void onAttach( Activity activity )
	{
	    super.onAttach( activity );

        // A fragment re-created without newInstance has no listener and closes itself.
        if ( listener == null )
        {
            dismiss();
        } //if
	} //onAttach

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
	    super.onCreate( savedInstanceState );
	    setStyle( DialogFragment.STYLE_NO_TITLE, 0);
	    // Each setStyle call replaces both style and theme, so only this one applies.
	    setStyle( DialogFragment.STYLE_NO_FRAME, R.style.WindowTitleBackground);
	} //onCreate

} //PauseDlg
