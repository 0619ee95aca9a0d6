/*
 * Lets the user pick one of five score filters from radio buttons in a dialog. newInstance stores
 * the listener, the context and the initially selected index. onCreateView looks up the five
 * buttons, checks the one at that index and wires each button to report its own index. The first
 * option that becomes checked is passed to the listener, and then the dialog dismisses itself.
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

public class ScoreFilterDialog extends DialogFragment {

    private ScoreFilterListener listener = null;
    private Context context = null;
    private RadioButton[] filterButtons;
    private int selectedIndex;

    public static ScoreFilterDialog newInstance(ScoreFilterListener aListener, Context context, int selected) {
        ScoreFilterDialog dlg = new ScoreFilterDialog();
        dlg.listener = aListener;
        dlg.context = context;
        // Sized to the five buttons looked up in onCreateView, and the loop there walks the whole
        // array, so the two must change together.
        dlg.filterButtons = new RadioButton[5];
        // Expected to be in 0..4; any other value leaves every button unchecked.
        dlg.selectedIndex = selected;
        dlg.setCancelable(true);

        return dlg;
    }


    /**
     * @return the view of the dialog
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        // context is set only by newInstance, so an instance built any other way shows no view.
        if (context == null) {
            return null;
        }

        final View dlgView = inflater.inflate(R.layout.filter_type_dlg, container, false);

        // typeface
        final Typeface typeFace = Typeface.createFromAsset(context.getAssets(),
                "fonts/ardestine.ttf");
        TextView textView = (TextView) dlgView.findViewById(R.id.tvFilterScore);
        textView.setTypeface(typeFace);


        // filter buttons
        filterButtons[0] = (RadioButton) dlgView.findViewById(R.id.rbYourScore);
        filterButtons[1] = (RadioButton) dlgView.findViewById(R.id.rbGlobalScore);
        filterButtons[2] = (RadioButton) dlgView.findViewById((R.id.rb24hScore));
        filterButtons[3] = (RadioButton) dlgView.findViewById((R.id.rbYourCountry));
        filterButtons[4] = (RadioButton) dlgView.findViewById((R.id.rbYourFriend));

        for(int i=0; i<filterButtons.length;i++){
            filterButtons[i].setTypeface(typeFace);
            filterButtons[i].setTag(i); // index of the filter

            // The checked state is set before the change listener is attached below, so the
            // preselected button does not report a selection.
            if(i==selectedIndex)
                filterButtons[i].setChecked(true);
            else
                filterButtons[i].setChecked(false);



            filterButtons[i].setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener(){
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                    // A button that becomes unchecked also fires, with isChecked false, and is
                    // ignored. Only a newly checked option notifies, and then dismiss() follows.
                    if(isChecked && listener!= null){
                        // The tag set in the loop holds the boxed index, so this cast unboxes it
                        // back to a value in 0..4.
                        listener.onFilterSelected((int) buttonView.getTag());
                        dismiss();
                    }
                }



            });
        }


        return dlgView;

    }

    /**
     * Called when a fragment is first attached to its activity. onCreate(Bundle) will be called after this.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An instance with no listener has nowhere to report a choice, so it is dismissed as soon
        // as it attaches.
        if (listener == null) {
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // dialog style and theme
        setStyle(STYLE_NO_TITLE, 0);
        // Each setStyle call replaces the style stored by the call before it, so the dialog ends
        // up with STYLE_NO_FRAME and this theme.
        setStyle(STYLE_NO_FRAME,
                R.style.WindowTitleBackground);
    }

    /**
     * Receives the index of the chosen filter, in the same order as filterButtons.
     */
    public interface ScoreFilterListener {
        void onFilterSelected(int index);

    }
}
