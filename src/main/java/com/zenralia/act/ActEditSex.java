/*
 * Lets the signed-in user choose male or female and saves the choice. The radio listener keeps
 * selectedSex in step with the checked button. The done button saves only when the choice differs
 * from the stored sex and returns it as the "sex" extra; otherwise it just closes.
 */
package com.zenralia.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.SaveCallback;
import com.zenralia.R;
import com.zenralia.entity.ZenraliaUser;

/** 修改性别 */
public class ActEditSex extends BaseActivity {
    
    private ZenraliaUser currentUser;
    /**
     * 0 for male and 1 for female, the same values the user stores.
     */
    private int selectedSex;

    private RadioGroup sexGroup;
    private RadioButton maleButton;
    private RadioButton femaleButton;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_edit_sex);
        super.onCreate(savedInstanceState);
        currentUser = ZenraliaUser.getCurrentUser(ZenraliaUser.class);
        if (currentUser == null) {
            finish();
        } else {
            initViews();
        }
    }

    private void initViews() {
        setupTitleBar(R.drawable.selector_back_black, null, getString(R.string.title_change_sex),getString(R.string.done));
        sexGroup = (RadioGroup) findViewById(R.id.act_edit_sex_rg);
        maleButton = (RadioButton) findViewById(R.id.act_edit_sex_male);
        femaleButton = (RadioButton) findViewById(R.id.act_edit_sex_female);
        // Registered before a button is checked below, so that initial setChecked fires it and
        // selectedSex starts equal to the stored sex. In the reverse order it would stay 0, and a
        // female user pressing done without changing anything would be saved as male.
        sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the female button maps to 0.
                selectedSex = checkedId == R.id.act_edit_sex_female ? 1 : 0;
            }
        });
        if (currentUser.getSex() == 0){
            maleButton.setChecked(true);
        }else{
            femaleButton.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.view_title_back:
            finish();
            break;

        case R.id.view_title_right_tv:
            if (currentUser != null && currentUser.getSex() != selectedSex) {
                // Kept so a failed save can put the previous value back on the local user.
                final int oldSex = currentUser.getSex();
                currentUser.setSex(selectedSex);
                // The screen returns the sex once it is stored; a failed save shows the error and
                // the screen stays open.
                currentUser.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            setResult(RESULT_OK, new Intent().putExtra("sex", selectedSex));
                            finish();
                        } else {
                            currentUser.setSex(oldSex);
                            showAvError(e);
                        }
                    }
                });
                break;
            }
            // An unchanged choice closes the screen without setting a result.
            finish();
            break;

        default:
            break;
        }
    }
}
