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
 * Yes/no dialog whose title and message come from setters. The fields are read once in
 * onCreateView, so they must be set before the view is built.
 */
public class YesNoDlg extends DialogFragment {
    private YesNoListener listener = null;
    private Context context = null;
    private String title;
    private String message;

    /**
     * static method to get a new instance of the dialog
     *
     * @param aListener the event listener
     * @param context   activity context
     * @return return a new dialog instance
     */
    public static YesNoDlg newInstance(YesNoListener aListener, Context context) {
        YesNoDlg dlg = new YesNoDlg();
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

        if (context == null) {
            return null;
        }

        final View dlgView = inflater.inflate(R.layout.yesno_dialog, container, false);


        // typeface
        final Typeface typeFace = Typeface.createFromAsset(context.getAssets(),
                "fonts/ardestine.ttf");
        TextView textView = (TextView) dlgView.findViewById(R.id.tvTitle);
        textView.setTypeface(typeFace);
        textView.setText(title);

        textView = (TextView) dlgView.findViewById(R.id.tvMessage);
        textView.setTypeface(typeFace);
        textView.setText(getMessage());


        Button btn = (Button) dlgView.findViewById(R.id.btnYes);
        btn.setTypeface(typeFace);
        // Both handlers only notify the listener. The dialog stays open unless the listener closes
        // it.
        btn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onYes(YesNoDlg.this);
                }

            }
        });

        btn = (Button) dlgView.findViewById(R.id.btnNo);
        btn.setTypeface(typeFace);
        btn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNo(YesNoDlg.this);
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
        // newInstance is the only place the listener is set. An instance without one has dismiss()
        // called on it.
        if (listener == null) {
            dismiss();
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

    /**
     * This only stores the value. A view that is already built keeps its old text.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public static interface YesNoListener {
        /**
         * called when the yes button is clicked
         * @param dialog the YesNoDlg instance
         */
        void onYes(YesNoDlg dialog);

        void onNo(YesNoDlg dialog);


    }
}
