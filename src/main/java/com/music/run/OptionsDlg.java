/*
 * Lets the user edit game settings kept in the default SharedPreferences. onCreateView loads each
 * setting into a widget, and savePreferences writes the widgets back, both from the close button
 * and on cancel, before the listener's onOptionsClosed runs. newInstance must supply the context
 * and preferences, and the widget fields exist only after onCreateView, so saving depends on the
 * view having been built. A separate button empties the MusicRide2 folder on external storage.
 */
package com.music.run;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class OptionsDlg extends DialogFragment
{
	public interface OptionsDlgListener
	{
		void onOptionsClosed( OptionsDlg dlg );
	}

	private OptionsDlgListener  	listener;
	private Context 				context;
	/**
	 * Set together with context in newInstance, so the context check in onCreateView also covers
	 * it.
	 */
	private SharedPreferences		preferences;
	/**
	 * Widget fields are assigned in onCreateView and read by savePreferences, which therefore must
	 * not run before the view exists.
	 */
	private SeekBar					accelerometerSeekBar;
	private SeekBar					touchscreenSeekBar;
	private CheckBox 				vibrationsCheckBox;
	private RadioGroup 				controlMethodGroup;
	private RadioGroup 				syncMethodGroup;

    /**
     * Factory method for this fragment class. Constructs a new fragment for the given listener and store it internally for callback reference.
     */
    public static OptionsDlg newInstance( OptionsDlgListener listener, Context context )
    {
        OptionsDlg frag = new OptionsDlg();

        frag.listener = listener;
        frag.context  = context;

        frag.setCancelable( true );

		// Get a handle to the preferences.
		frag.preferences = PreferenceManager.getDefaultSharedPreferences( context );

        return frag;
    } //newInstance

	/**
	 * Deletes all song data files in the MusicRide2 folder on the external storage.
	 */
	private void deleteTemporaryFiles()
	{
        // Delete all song data(s).
        String destFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MusicRide2";
        File destFolder = new File( destFile );
        // mkdir creates the folder if absent and does nothing if it exists; listFiles returns null
        // when the path is not a readable directory, which the check below covers.
        destFolder.mkdir();
        File[] files = destFolder.listFiles();
        if ( files != null )
        {
            for ( File file : files )
            {
                // Only direct children are removed; File.delete fails on a non-empty subfolder and
                // its result is ignored.
                file.delete();
            }
        }

		// The toast appears whatever number of files was actually deleted, including none.
		Toast.makeText( context, R.string.temporary_files_deleted, Toast.LENGTH_LONG ).show();
	} //deleteTemporaryFiles

	/**
	 * Saves the options to disk.
	 */
	private void savePreferences()
	{
		if ( preferences != null )
		{
			// Each widget maps to one key; all edits go into one editor and are written together.
			SharedPreferences.Editor editor = preferences.edit();

			// Vibrations
			editor.putBoolean( getString( R.string.ENABLE_VIBRATIONS_PREF ), vibrationsCheckBox.isChecked());

			// Control method.
			if ( controlMethodGroup.getCheckedRadioButtonId() == R.id.rbAccelerometer )
			{
				editor.putBoolean( getString( R.string.USE_ACCELEROMETER_PREF ), true );
			}
			else
			{
				// Touch screen, and also the case where no button is checked (id -1), store false.
				editor.putBoolean( getString( R.string.USE_ACCELEROMETER_PREF ), false );
			} //if

			// Accelerometer sensitivity.
			editor.putInt( getString( R.string.ACCELERATOR_SENSITIVITY_PREF ), accelerometerSeekBar.getProgress());

			// Touchscreen sensitivity.
			editor.putInt( getString( R.string.TOUCHSCREEN_SENSITIVITY_PREF ), touchscreenSeekBar.getProgress());

			// Sync method.
			if ( syncMethodGroup.getCheckedRadioButtonId() == R.id.rbMediaPlayer )
			{
				editor.putBoolean( getString( R.string.SYNC_FROM_MEDIAPLAYER_PREF ), true );
			}
			else
			{
				editor.putBoolean( getString( R.string.SYNC_FROM_MEDIAPLAYER_PREF ), false );
			}

			// commit writes synchronously, so code that reads the preferences right after
			// savePreferences sees the new values.
			editor.commit();
		} //if
	} //savePreferences

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        if ( context == null ) return null;

        View view = inflater.inflate( R.layout.options_dlg, container, false );

        Typeface myTypeFace = Typeface.createFromAsset( context.getAssets(), "fonts/ardestine.ttf" );

		TextView tvTemp = ( TextView )view.findViewById( R.id.tvOptions );
		tvTemp.setTypeface( myTypeFace );

		// Control method.
		tvTemp = ( TextView )view.findViewById( R.id.tvControlMethod );
		tvTemp.setTypeface( myTypeFace );

		tvTemp = ( TextView )view.findViewById( R.id.tvAccelerometerSensitivity );
		tvTemp.setTypeface( myTypeFace );

		tvTemp = ( TextView )view.findViewById( R.id.tvJoystockSensitivity );
		tvTemp.setTypeface( myTypeFace );

		// Sync method.
		tvTemp = ( TextView )view.findViewById( R.id.tvSyncMethod );
		tvTemp.setTypeface( myTypeFace );

		// Control method radio button.
		RadioButton rbTemp = ( RadioButton )view.findViewById( R.id.rbAccelerometer );
		rbTemp.setTypeface( myTypeFace );
		controlMethodGroup = ( RadioGroup )view.findViewById( R.id.rgControlMethod );

		rbTemp = ( RadioButton )view.findViewById( R.id.rbTouchScreen );
		rbTemp.setTypeface( myTypeFace );

		// A missing key defaults to the accelerometer; vibrations below likewise default to on.
		boolean useAccelerometer = preferences.getBoolean( getString( R.string.USE_ACCELEROMETER_PREF ), true );
		if ( useAccelerometer == true )
		{
			controlMethodGroup.check( R.id.rbAccelerometer );
		}
		else
		{
			controlMethodGroup.check( R.id.rbTouchScreen );
		} //if

		// Vibrations.
		vibrationsCheckBox = ( CheckBox )view.findViewById( R.id.chkEnableVibrations );
		vibrationsCheckBox.setTypeface( myTypeFace );
		boolean enableVibrations = preferences.getBoolean( getString( R.string.ENABLE_VIBRATIONS_PREF ), true );
		vibrationsCheckBox.setChecked( enableVibrations );

		// Delete song data(s).
        Button btnDelete = ( Button )view.findViewById( R.id.btnDeleteSongData );
		btnDelete.setTypeface( myTypeFace );
        btnDelete.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
				// Deletion runs on the UI thread inside the click and does not close the dialog.
				deleteTemporaryFiles();
            }
        } );

		// 'Close' button.
		ImageButton imgBtn = ( ImageButton )view.findViewById( R.id.imgBtnClose );
		imgBtn.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View view )
			{
				// Save the options to disk first, so the listener reads the new values.
				savePreferences();

				if ( listener != null )
				{
					listener.onOptionsClosed( OptionsDlg.this );
				} //if

				// dismiss does not trigger onCancel, so closing by this button saves and notifies
				// exactly once.
				dismiss();
			} //onClick
		} ); //onClickListener

		// Accelerometer sensitivity.
		int accelerometerSensitivity = preferences.getInt( getString( R.string.ACCELERATOR_SENSITIVITY_PREF ), 7 );
		accelerometerSeekBar = ( SeekBar )view.findViewById( R.id.sbAccelerometerSensitivity );
		// Stored values are indexes into the sensitivity tables, defaulting to 7 here and 2 for
		// the touch screen. The maximum is the table length minus one, and setProgress clamps
		// larger values, so with a 5-entry table a stored 7 shows as 4.
		accelerometerSeekBar.setMax( SensitivityTables.accelerometerSensitivities.length - 1 );
		accelerometerSeekBar.setProgress( accelerometerSensitivity );

		// Touchscreen sensitivity.
		int touchscreenSensitivity = preferences.getInt( getString( R.string.TOUCHSCREEN_SENSITIVITY_PREF ), 2 );
		touchscreenSeekBar = ( SeekBar )view.findViewById( R.id.sbTouchscreenSensitivity );
		touchscreenSeekBar.setMax( SensitivityTables.touchscreenSensitivities.length - 1 );
		touchscreenSeekBar.setProgress( touchscreenSensitivity );


		// Realtime or sync against mediaplayer.
		rbTemp = ( RadioButton )view.findViewById( R.id.rbRealtime );
		syncMethodGroup = ( RadioGroup )view.findViewById( R.id.rgSyncMethod );
		rbTemp.setTypeface( myTypeFace );

		rbTemp = ( RadioButton )view.findViewById( R.id.rbMediaPlayer );
		rbTemp.setTypeface( myTypeFace );

		// A missing key selects realtime sync; only a stored true picks the media player.
		boolean useMusicPlayerSync = preferences.getBoolean( getString( R.string.SYNC_FROM_MEDIAPLAYER_PREF ), false );
		if ( useMusicPlayerSync == true )
		{
			syncMethodGroup.check( R.id.rbMediaPlayer );
		}
		else
		{
			syncMethodGroup.check( R.id.rbRealtime );
		} //if

        return view;
    } //onCreateView

    @Override
    public void onAttach( Activity activity )
    {
        super.onAttach( activity );

        // A re-created fragment has neither listener nor preferences and dismisses itself.
        if ( listener == null )
        {
            dismiss();
        } //if
    } //onAttach

    @Override
    public void onCancel( DialogInterface dialog )
    {
        super.onCancel( dialog );

        // Cancelling also saves, so back-press and outside-touch keep the edits just as the
        // close button does. Save the options to disk before the listener reads them.
        savePreferences();

        if ( listener != null )
        {
            listener.onOptionsClosed( OptionsDlg.this );
        } //if
    } //onCancel

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // Set a custom theme for the dialog.
        setStyle( DialogFragment.STYLE_NO_TITLE, 0);
        // Each setStyle call replaces both style and theme, so only this one applies.
        setStyle( DialogFragment.STYLE_NO_FRAME, R.style.WindowTitleBackground);
    } //onCreate

} //OptionsDlg
