/*
 * Shows a non-cancelable final-score dialog. The caller stores the score with setScore,
 * onCreateView writes it into the score text view with the custom font, and the single button asks
 * the listener to close. The dialog dismisses itself only when it has no listener, so closing is
 * otherwise the listener's job.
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
import android.widget.TextView;

public class FinalScoreDlg extends DialogFragment
{
	public interface FinalScoreDlgListener
	{
		void onCloseRequested( FinalScoreDlg dlg );
	}

	private FinalScoreDlgListener 	listener;						// callback
	private Context 				context;						// needed for fetching the font file from asset.
	private int						score;

	/**
	 * Factory method for this fragment class. Constructs a new fragment for the given listener and store it internally for callback reference.
	 */
	public static FinalScoreDlg newInstance( FinalScoreDlgListener listener, Context context )
	{
		FinalScoreDlg frag = new FinalScoreDlg();
		frag.listener  			= listener;
		frag.context  			= context;

		// Back press and outside touch are ignored, leaving the button as the only way out.
		frag.setCancelable( false );

		return frag;
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		if ( context == null ) return null;

	    View view = inflater.inflate( R.layout.final_score_dialog, container, false );

		Typeface myTypeFace = Typeface.createFromAsset( context.getAssets(), "fonts/ardestine.ttf" );

		TextView textView = ( TextView )view.findViewById( R.id.tvGz );
		textView.setTypeface( myTypeFace );

	    textView = ( TextView )view.findViewById( R.id.tvYourScoreIs );
		textView.setTypeface( myTypeFace );

	    textView = ( TextView )view.findViewById( R.id.tvYourScore );
		textView.setTypeface( myTypeFace );
		// The score is read once, when the view is built; setScore must come before the dialog is
		// shown, since a later call does not update this text.
		textView.setText( Integer.toString( score ) );


	    Button btnNo = ( Button )view.findViewById( R.id.btnNo );
		btnNo.setTypeface( myTypeFace );
	    btnNo.setOnClickListener( new View.OnClickListener()
	    {
			@Override
			public void onClick( View v )
			{
				if ( listener != null )
				{
					// Only signals the request; dismissal is left to the listener.
					listener.onCloseRequested( FinalScoreDlg.this );
				}
			} //onClick
		}); //btnNo.setOnClickListener

	    return view;
	} //onCreateView

	@Override
	public void onAttach( Activity activity )
	{
	    super.onAttach( activity );

        // A re-created fragment has no listener and no context, so it dismisses itself.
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
	    // Only this second setStyle counts, as each call replaces both style and theme.
	    setStyle( DialogFragment.STYLE_NO_FRAME, R.style.WindowTitleBackground);
	} //onCreate

	public void setScore( int score )
	{
		this.score = score;
	} //setScore

} //FinalScoreDlg
