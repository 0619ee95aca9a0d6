/*
 * Offers three mode radio buttons, pre-checks the one matching the index passed to newInstance,
 * and reports a newly checked button's index to the listener before dismissing itself. The
 * position of each button in modeButtons is its mode value: 0, 1 or 2.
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
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

public class GameModeFilterDialog extends DialogFragment
{
	public interface GameModeListener
	{
		void onModeSelected( int mode );
	}

	private GameModeListener			listener;
	private Context 					context;
	private RadioButton 				modeButtons[];
	private int							selectedMode;

	public static GameModeFilterDialog newInstance( GameModeListener listener, Context context, int selected )
	{
		GameModeFilterDialog frag = new GameModeFilterDialog();
		frag.listener		= listener;
		frag.context		= context;
		frag.modeButtons	= new RadioButton[3];
		// Any value outside 0 to 2 leaves all three buttons unchecked.
		frag.selectedMode	= selected;

		frag.setCancelable( true );

		return frag;
	} //newInstance

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		if ( context == null ) return null;

	    View view = inflater.inflate( R.layout.game_mode_dlg, container, false );

		Typeface myTypeFace = Typeface.createFromAsset( context.getAssets(), "fonts/ardestine.ttf" );

		TextView tvFilterText = ( TextView )view.findViewById( R.id.tvFilterScore );
		tvFilterText.setTypeface( myTypeFace );

	    modeButtons[0] = ( RadioButton )view.findViewById( R.id.rbModeMono );
	    modeButtons[1] = ( RadioButton )view.findViewById( R.id.rbModeColor );
	    modeButtons[2] = ( RadioButton )view.findViewById( R.id.rbModeColorGray );

	    for ( int i = 0; i < modeButtons.length; i++ )
	    {
		    modeButtons[i].setTypeface( myTypeFace );
		    // The index is stored as a boxed Integer tag and cast back in the listener, so the
		    // reported mode equals the array slot.
		    modeButtons[i].setTag( i );

		    // The checked state is set before the change listener is attached, so pre-checking the
		    // current mode neither reports it nor dismisses the dialog.
		    if ( i == selectedMode )
		    {
		    	modeButtons[i].setChecked( true );
		    }
		    else
		    {
		    	modeButtons[i].setChecked( false );
		    } //if

		    modeButtons[i].setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener()
		    {
				@Override
				public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
				{
					// The callback also fires when a button is unchecked; only the newly checked
					// one is reported.
					if ( isChecked )
					{
						if ( listener != null )
						{
							listener.onModeSelected(( Integer )buttonView.getTag() );
							// Dismissal happens only when a listener is present; without one, a
							// check just changes the buttons.
							dismiss();
						} //if
					} //if
				} //onCheckedChanged
			}); //modeButtons[i].setOnCheckedChangeListener
	    } //for

	    return view;
	 } //onCreateView

	@Override
	public void onAttach( Activity activity )
	{
	    super.onAttach( activity );

        if ( listener == null )
        {
            // A fragment re-created without newInstance has no listener and closes itself.
            dismiss();
        } //if
	} //onAttach

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
	    super.onCreate( savedInstanceState );
	    setStyle( DialogFragment.STYLE_NO_TITLE, 0);
	    setStyle( DialogFragment.STYLE_NO_FRAME, R.style.WindowTitleBackground);
	} //onCreate

} //GameModeFilterDialog
