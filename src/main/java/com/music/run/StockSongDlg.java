package com.music.run;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Song picker that lists every entry in SensitivityTables.songNames and previews the tapped song.
 */
public class StockSongDlg extends DialogFragment implements LevelListAdapter.OnLevelSelectedListener {
    private StockSongListener listener = null;
    private Context context = null;
    private LevelListAdapter songAdapter;
    private MediaPlayer player;

    /**
     * static method to get a new instance of the dialog
     *
     * @param aListener the event listener
     * @param context   activity context
     * @return return a new dialog instance
     */
    public static StockSongDlg newInstance(StockSongListener aListener, Context context) {
        StockSongDlg dlg = new StockSongDlg();
        dlg.listener = aListener;
        dlg.context = context;
        dlg.setCancelable(true);

        // songs
        dlg.songAdapter = new LevelListAdapter(context);
        // Items are added in songNames order, so an adapter index is also an index into
        // songResources.
        for (int i = 0; i < SensitivityTables.songNames.length; ++i) {

            dlg.songAdapter.addItem(SensitivityTables.songNames[i]);

        }
        // The unlocked count equals the item count, so every listed song is unlocked.
        dlg.songAdapter.setUnlockedCount(dlg.songAdapter.getCount());

        return dlg;
    }

    /**
     * Stops and releases the player, also one that has played to its end. If stop or release
     * throws, the reference is cleared.
     */
    private void stopPlayback() {
        try {

            if (player != null) {
                player.stop();
                player.release();
            }
        } catch (Exception e) {
            player = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Any earlier preview is stopped first so that only one player runs at a time.
        stopPlayback();

        // Starts the first song. MediaPlayer.create returns null on failure, and the resulting
        // exception is swallowed so the dialog still opens.
        try {
            player = MediaPlayer.create(context,
                    SensitivityTables.songResources[0]);
            player.start();
        } catch (Exception e) {

        }

    }

    /**
     * @return the view of the dialog
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        if (context == null) {
            return null;
        }

        final View dlgView = inflater.inflate(R.layout.stock_song_dlg, container, false);

        // typeface
        final Typeface typeFace = Typeface.createFromAsset(context.getAssets(),
                "fonts/ardestine.ttf");
        TextView textView = (TextView) dlgView.findViewById(R.id.tvTitle);
        textView.setTypeface(typeFace);


        Button btn = (Button) dlgView.findViewById(R.id.btnOk);
        btn.setTypeface(typeFace);

        btn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    // The selection is read at click time, so the reported index is whatever the
                    // adapter holds at that moment.
                    int selected = songAdapter.getSelected();
                    listener.onSongChosen(StockSongDlg.this, selected);

                }

            }
        });


        ListView lv = (ListView) dlgView.findViewById(R.id.lvSongs);
        lv.setAdapter(songAdapter);
        // Routes taps in the list back to onLevelSelected.
        songAdapter.setListener(this);


        return dlgView;

    }

    /**
     * Called when a fragment is first attached to its activity. onCreate(Bundle) will be called after this.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (listener == null) {
            dismiss();
        }

    }

    @Override
    public void onLevelSelected(LevelListAdapter adapter, int index) {
        // Swaps the preview for the song at index. An index outside songResources throws inside
        // the try, and nothing plays.
        stopPlayback();

        try {

            player = MediaPlayer.create(context,
                    SensitivityTables.songResources[index]);
            player.start();
        } catch (Exception e) {

        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // dialog style and theme
        setStyle(STYLE_NO_TITLE, 0);
        setStyle(STYLE_NO_FRAME,
                R.style.WindowTitleBackground);
    }

    public static interface StockSongListener {
        /**
         * called when the ok button is clicked
         *
         * @param dialog the StockSongDlg instance
         * @param index  the selected song
         */
        void onSongChosen(StockSongDlg dialog, int index);

        /**
         * Only onCancel calls this. The OK button reports through onSongChosen instead.
         */
        void onCancelled(StockSongDlg dlg);


    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancelled(StockSongDlg.this);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Playback stops on every dismissal, cancel included.
        stopPlayback();
    }
}
