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

/**
 * Shows a title, a message and an OK button. OK only notifies the listener and does not dismiss
 * the dialog.
 */
public class MessageDlg extends DialogFragment
{
	public interface MessageDlgListener
	{
		void onOkClicked( MessageDlg dlg );
	}

	private MessageDlgListener 	listener;						// callback
	private Context 			context;						// needed for fetching the font file from asset.
	private String				message;
	private String				title;

	/**
	 * Factory method for this fragment class. Constructs a new fragment for the given listener and store it internally for callback reference.
	 */
	public static MessageDlg newInstance( MessageDlgListener listener, Context context )
	{
		MessageDlg frag = new MessageDlg();
		frag.listener  			= listener;
		frag.context  			= context;

		frag.setCancelable( false );

		return frag;
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		// context is set only in newInstance, and without it no view is built.
		if ( context == null ) return null;

	    View view = inflater.inflate( R.layout.message_dialog, container, false );

		Typeface myTypeFace = Typeface.createFromAsset( context.getAssets(), "fonts/ardestine.ttf" );

		// Set the title.
		TextView tvTitle = ( TextView )view.findViewById( R.id.tvTitle );
		tvTitle.setTypeface( myTypeFace );
		// title and message are read only when the view is built, so setTitle and setMessage must
		// be called before showing. A null value shows as empty text.
		tvTitle.setText( title );

	    // Set the message.
	    TextView tvMessage = ( TextView )view.findViewById( R.id.tvMessage );
	    tvMessage.setTypeface( myTypeFace );
	    tvMessage.setText( getMessage() );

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
					// The dialog stays open; dismissing it is up to the listener.
					listener.onOkClicked( MessageDlg.this );
				}
			} //onClick
		}); //btnOk.setOnClickListener

	    return view;
	} //onCreateView

	@Override
	public void onAttach( Activity activity )
	{
	    super.onAttach( activity );

        // listener is set only in newInstance, so this check catches fragments built any other
        // way.
        if ( listener == null )
        {
            dismiss();
        }
	} //onAttach

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
	    super.onCreate( savedInstanceState );

	    // Set a custom theme for the dialog.
	    setStyle( DialogFragment.STYLE_NO_TITLE, 0);
	    setStyle( DialogFragment.STYLE_NO_FRAME, R.style.WindowTitleBackground);

	} //onCreate

	public void setMessage( String msg )
	{
		message = msg;
	} //setMessage

	public void setTitle( String title )
	{
		this.title = title;
	} //setTitle

	public String getMessage()
	{
		return message;
	} //getMessage

} //MessageDlg
