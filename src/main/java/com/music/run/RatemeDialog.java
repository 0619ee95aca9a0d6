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
 * Dialog with yes, no and later buttons. Each button only forwards to the matching RatemeListener
 * method, passing this dialog. Nothing here closes the dialog after a choice.
 */
public class RatemeDialog extends DialogFragment {
    private RatemeListener listener = null;
    private Context context = null;


    /**
     * static method to get a new instance of the dialog
     *
     * @param aListener the event listener
     * @param context      activity context
     * @return return a new dialog instance
     */
    public static RatemeDialog newInstance(RatemeListener aListener, Context context) {
        // Listener and context are assigned straight onto the instance rather than through
        // arguments, so only the instance built here has them.
        RatemeDialog dlg = new RatemeDialog();
        dlg.listener = aListener;
        dlg.context = context;
        dlg.setCancelable(false);


        return dlg;
    }

    /**
     * @return the view of the dialog
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        // Without a context the font asset cannot be loaded, so no view is built.
        if (context == null) {
            return null;
        }

        final View dlgView = inflater.inflate(R.layout.rateme_dlg, container, false);

        // typeface
        final Typeface typeFace = Typeface.createFromAsset(context.getAssets(),
                "fonts/ardestine.ttf");
        TextView textView = (TextView) dlgView.findViewById(R.id.tvRatemeMessage);
        textView.setTypeface(typeFace);


        Button btn = (Button) dlgView.findViewById(R.id.btnYes);
        btn.setTypeface(typeFace);
        btn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onYes(RatemeDialog.this);
                }

            }
        });

        btn = (Button) dlgView.findViewById(R.id.btnNo);
        btn.setTypeface(typeFace);
        btn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNo(RatemeDialog.this);
                }

            }
        });

        btn = (Button) dlgView.findViewById(R.id.btnLater);
        btn.setTypeface(typeFace);
        btn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLater(RatemeDialog.this);
                }

            }
        });


        return dlgView;

    }

    /**
     * Called when a fragment is first attached to its activity. onCreate(Bundle) will be called after this.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // newInstance is the only place the listener is set, so an instance created any other way
        // has none and dismiss() is called here.
        if (listener == null) {
            dismiss();
        }

    }

    @Override
    public void onCreate(Bundle savedInstState) {
        super.onCreate(savedInstState);

        // styling
        setStyle(STYLE_NO_TITLE, 0);
        setStyle(STYLE_NO_FRAME,
                R.style.WindowTitleBackground);


    }
    public static interface RatemeListener {
        /**
         * called when the yes button is clicked
         * @param dialog the RatemeDialog instance
         */
        void onYes(RatemeDialog dialog);

        void onNo(RatemeDialog dialog);
        void onLater(RatemeDialog dialog);

    }

}
