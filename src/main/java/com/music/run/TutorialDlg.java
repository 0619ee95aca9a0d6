package com.music.run;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * One-button tutorial page whose layout the caller chooses. That layout must contain textView1,
 * textView2 and btnOk, or the lookups below return null.
 */
public class TutorialDlg extends DialogFragment  {
    private TutorialListener listener = null;
    private Context context = null;
    private int layoutResId;
    private String buttonText;

    /**
     * static method to get a new instance of the dialog
     *
     * @param aListener the event listener
     * @param context   activity context
     * @return return a new dialog instance
     */
    public static TutorialDlg newInstance(int layoutRes, Context context, TutorialListener aListener) {
        TutorialDlg dlg = new TutorialDlg();
        dlg.listener = aListener;
        dlg.context = context;
        dlg.layoutResId = layoutRes;
        dlg.setCancelable(false);

        // The label is read while the context is at hand. A null context throws here.
        dlg.buttonText = context.getString(R.string.next);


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

        final View dlgView = inflater.inflate(layoutResId, container, false);

        // typeface
        final Typeface typeFace = Typeface.createFromAsset(context.getAssets(),
                "fonts/ardestine.ttf");
        TextView textView = (TextView) dlgView.findViewById(R.id.textView1);
        textView.setTypeface(typeFace);
        textView = (TextView) dlgView.findViewById(R.id.textView2);
        textView.setTypeface(typeFace);

        // button
        Button btn = (Button) dlgView.findViewById(R.id.btnOk);
        btn.setTypeface(typeFace);
        btn.setText(buttonText);

        btn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // dismiss() runs before the listener is told. The cancel path keeps the same order.
                TutorialDlg.this.dismiss();
                if (listener != null) {
                    listener.onNext(TutorialDlg.this);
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

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling is reported exactly like the button, through onNext, so the listener cannot
        // tell the two apart.
        TutorialDlg.this.dismiss();
        if (listener != null) {
            listener.onNext(TutorialDlg.this);
        }
    }

    public static interface TutorialListener {
        /**
         * called when the next button is clicked or the dialog is cancelled
         *
         * @param dialog the TutorialDlg instance
         */
        void onNext(TutorialDlg dialog);

    }
}
