/*
 * Shows a cancelable song picker: a list backed by SongListAdapter, narrowed by a search field,
 * and an Ok button that hands the adapter's selected songs to the listener. The adapter calls back
 * into playPreview, which plays one file at a time through a single MediaPlayer field. stopPreview
 * ends the current preview before each new one and again on dismiss. Fields are set only by
 * newInstance, so the view and attach hooks back out when the framework re-creates the fragment
 * without them.
 */
package com.music.run;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

public class CustomSongDlg extends DialogFragment implements SongListAdapter.SongSelectionListener
{
	public interface CustomSongDlgListener
	{
		void onSongsSelected( CustomSongDlg dlg, String[] songs );					// Open selected songs.
		void onCancelled( CustomSongDlg dlg );										// No selected file(s).
	}

	private CustomSongDlgListener 	listener;
	private Context 				context;
	private SongListAdapter 		songAdapter;

	/**
	 * Factory method for this fragment class. Constructs a new fragment for the given listener and store it internally for callback reference.
	 */
	public static CustomSongDlg newInstance( CustomSongDlgListener listener, Context context )
	{
		CustomSongDlg frag = new CustomSongDlg();
		frag.listener  			= listener;
		frag.context  			= context;

		frag.setCancelable( true );

		// Setup the song list adapter.
		frag.songAdapter = new SongListAdapter( context );

		return frag;
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		// Context is set only by newInstance; a fragment re-created through the no-arg constructor
		// has none, so no view is built.
		if ( context == null ) return null;

	    View view = inflater.inflate( R.layout.custom_song_dlg, container, false );

		Typeface myTypeFace = Typeface.createFromAsset( context.getAssets(), "fonts/ardestine.ttf" );

	    TextView tvTitle = ( TextView )view.findViewById( R.id.tvSelectSongTitle );
		tvTitle.setTypeface( myTypeFace );

		// Setup the 'Ok' button
	    Button btnOk = ( Button )view.findViewById( R.id.btnOk );
		btnOk.setTypeface( myTypeFace );
	    btnOk.setOnClickListener( new View.OnClickListener()
	    {
			@Override
			public void onClick( View v )
			{
				if ( listener != null )
				{
					// The dialog stays open here; closing it after a selection is up to the
					// listener.
					listener.onSongsSelected( CustomSongDlg.this, songAdapter.getSelectedSongs() );
				}
			} //onClick
		}); //btnOk.setOnClickListener

	    songAdapter = new SongListAdapter( context );
	    // Registering this fragment routes the adapter's preview requests to playPreview.
	    songAdapter.setSongSelectionListener( CustomSongDlg.this );

     	ListView lvSongs = ( ListView )view.findViewById( R.id.lvSongs );
     	lvSongs.setAdapter( songAdapter );

     	// Setup the search functionality.
	    EditText edFilter = ( EditText )view.findViewById( R.id.edFilter );
	    edFilter.addTextChangedListener( new TextWatcher()
	    {
	         @Override
	         public void onTextChanged( CharSequence s, int start, int before, int count )
	         {
	        	 // Each edit re-runs the adapter's filter with the full current text;
	        	 // Filter.filter works asynchronously, so the list updates after the keystroke
	        	 // returns.
	        	 songAdapter.getFilter().filter( s );
	         }

	         @Override
	         public void beforeTextChanged( CharSequence s, int start, int count, int after )
	         {
	         }

	         @Override
	         public void afterTextChanged( Editable s )
	         {
	         }
	    });

     	// Populate the list adapter without a filter.
     	songAdapter.getFilter().filter( null );

     	return view;
	} //onCreateView

	@Override
	public void onAttach( Activity activity )
	{
	    super.onAttach( activity );

        // A missing listener means the fragment was re-created without newInstance, so it
        // dismisses itself rather than show buttons that report nowhere.
        if ( listener == null )
        {
    		dismiss();
        }
	} //onAttach

	@Override
	public void onCancel( DialogInterface dialog )
	{
		super.onCancel( dialog );
		// Back press or outside touch lands here because the dialog is cancelable; the Ok button
		// does not come through this path.
		if ( listener != null )
		{
			listener.onCancelled( CustomSongDlg.this );
		} //if
	} //onCancel

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
	    super.onCreate( savedInstanceState );

	    // Set a custom theme for the dialog.
	    setStyle( DialogFragment.STYLE_NO_TITLE, 0);
	    // setStyle replaces both the style and the theme on each call, so only this second call
	    // takes effect.
	    setStyle( DialogFragment.STYLE_NO_FRAME, R.style.WindowTitleBackground);
	} //onCreate

	private MediaPlayer mpPreview;
	/**
	 * Stops and releases the current preview; if either call throws, the field is cleared and the
	 * error swallowed.
	 */
	private void stopPreview()
	{
		try
		{
			// A preview that has played to its end is released too.
			if ( mpPreview != null )
			{
				mpPreview.stop();
				mpPreview.release();
			}
		} catch ( Exception exc )
		{
			mpPreview = null;
	    }
	} //stopPreview

	@Override
	public void playPreview( String fileName )
	{
		stopPreview();
		try
		{
			// MediaPlayer.create returns null when the file can't be opened, so start then throws
			// and the catch leaves the preview silent.
			mpPreview = MediaPlayer.create( context, Uri.fromFile( new File( fileName ) ) );
			mpPreview.start();
		}
		catch ( Exception exc )
		{
		}
	} //playPreview

	@Override
	public void onDismiss( DialogInterface dialog )
	{
		super.onDismiss( dialog );
		// Ends any preview so playback does not outlive the dialog.
		stopPreview();
	} //onDismiss

} //CustomSongDlg
