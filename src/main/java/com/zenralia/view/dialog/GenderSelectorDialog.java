/*
 * Lets the user pick which gender filter to store (all, male or female) in a bottom strip of three
 * checked rows, and tells a listener only when the stored value changes. Stored values are 2 for
 * all, 0 for male and 1 for female, and -1 means nothing is stored yet. updateSelection turns the
 * stored value into the checked row, and the click listener writes the new value back. Closing
 * without choosing, whether by a tap on the background or by a cancel, also goes through the click
 * listener, which stores the preselected value only if nothing was stored before.
 */
package com.zenralia.view.dialog;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.CheckedTextView;

import com.zenralia.R;
import com.zenralia.entity.AppUser;
import com.zenralia.util.AppPreferences;

public class GenderSelectorDialog extends DialogFragment{
    private CheckedTextView allCheckBox;
    private CheckedTextView maleCheckBox;
    private CheckedTextView femaleCheckBox;
    private OnClickListener callback;

    /**
     * The value updateSelection checked. It is the stored preference, or, when none is stored, the
     * opposite of the current user's sex value: sex 0 gives 1, and anything else gives 0.
     */
    private int selectedGender;

    private OnClickListener clickListener=new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismissal comes first for every view, so a tap on the row that is already stored
            // just closes the strip without a callback.
            dismiss();
            switch (v.getId()){
                case R.id.dialog_fresh_selector_all:
                    if(AppPreferences.getFreshSelector()!=2){
                        AppPreferences.setFreshSelector(2);
                        callback.onClick(v);}
                    break;
                case R.id.dialog_fresh_selector_male:
                    if(AppPreferences.getFreshSelector()!=0){
                        AppPreferences.setFreshSelector(0);
                        callback.onClick(v);}
                    break;
                case R.id.dialog_fresh_selector_female:
                    if(AppPreferences.getFreshSelector()!=1){
                        AppPreferences.setFreshSelector(1);
                        callback.onClick(v);}
                    break;
                    default:
                        // nothing stored yet: commit the preselected gender
                        if(AppPreferences.getFreshSelector()==-1){
                            View view=new View(getActivity());
                            // A made-up view takes the id that a real tap on that row would send,
                            // so the listener handles the default choice like a normal pick. For
                            // example, with nothing stored and selectedGender 1, it gets the
                            // female row's id and 1 is stored.
                            view.setId(selectedGender==0?R.id.dialog_fresh_selector_male:R.id.dialog_fresh_selector_female);
                            AppPreferences.setFreshSelector(selectedGender);
                            callback.onClick(view);
                        }

                    break;
            }
        }
    };

    /** The system recreates the dialog with this; the clicks then go to the hosting activity. */
    public GenderSelectorDialog(){
    }

    public GenderSelectorDialog(OnClickListener onClick){
        callback=onClick;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.dialog_fresh_selector, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Window win = getDialog().getWindow();
        getDialog().setCanceledOnTouchOutside(true);
        win.setGravity(Gravity.BOTTOM);
        LayoutParams lp = win.getAttributes();
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(callback==null){
            callback=(OnClickListener) getActivity();
        }
        this.setCancelable(true);
        this.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_translate);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A cancel passes a new view with no id, which falls into the default branch and commits
        // the preselected value when none is stored.
        clickListener.onClick(new View(getActivity()));
    }

    /**
     * Requires initViews to have run, because it writes to the three check views. Exactly one row
     * ends up checked, and any value other than 1 or 2 checks the male row.
     */
    public void updateSelection(){
        selectedGender=AppPreferences.getFreshSelector();
        if(selectedGender==-1){
            AppUser user=AppUser.getCurrentUser(AppUser.class);
            if(user.getSex()==0)
                selectedGender=1;
            else
                selectedGender=0;
        }
        if(selectedGender==2){
            allCheckBox.setChecked(true);
            maleCheckBox.setChecked(false);
            femaleCheckBox.setChecked(false);
        }else if(selectedGender==1){
            allCheckBox.setChecked(false);
            maleCheckBox.setChecked(false);
            femaleCheckBox.setChecked(true);
        }else{
            allCheckBox.setChecked(false);
            maleCheckBox.setChecked(true);
            femaleCheckBox.setChecked(false);
        }
    }

    private void initViews(View view){
        allCheckBox= (CheckedTextView) view.findViewById(R.id.dialog_fresh_selector_all_ctv);
        maleCheckBox= (CheckedTextView) view.findViewById(R.id.dialog_fresh_selector_male_ctv);
        femaleCheckBox= (CheckedTextView) view.findViewById(R.id.dialog_fresh_selector_female_ctv);
        view.findViewById(R.id.dialog_fresh_selector_all).setOnClickListener(clickListener);
        view.findViewById(R.id.dialog_fresh_selector_male).setOnClickListener(clickListener);
        view.findViewById(R.id.dialog_fresh_selector_female).setOnClickListener(clickListener);
        // A tap on the root view also reaches the listener and falls to the default branch, like a
        // cancel.
        view.setOnClickListener(clickListener);
        updateSelection();
    }
}
