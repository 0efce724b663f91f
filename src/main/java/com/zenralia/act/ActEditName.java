/*
 * Lets the signed-in user change their nickname and hands the new name back to the caller.
 * onCreate closes the screen when no user is signed in; otherwise initViews fills the field with
 * the current nickname. The done button cleans and length-checks the input, then either returns it
 * at once or, when it differs, refreshes the user from the server and saves the new nickname
 * before returning it as the "name" extra.
 */
package com.zenralia.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.RefreshCallback;
import com.avos.avoscloud.SaveCallback;
import com.zenralia.R;
import com.zenralia.entity.ZenraliaUser;
import com.zenralia.util.GradeFormatter;
import com.zenralia.util.ToastUtil;

/** 修改昵称 */
public class ActEditName extends BaseActivity {

    private ZenraliaUser currentUser;
    private EditText nameEdit;
    /**
     * Nickname as loaded into the field, compared with the edited text to decide whether a save is
     * needed.
     */
    private String oldName;
    private String newName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_edit_name);
        super.onCreate(savedInstanceState);
        currentUser = ZenraliaUser.getCurrentUser(ZenraliaUser.class);
        if (currentUser == null){
            finish();
        }else{
            initViews();
        }
    }
    
    private void initViews() {
        setupTitleBar(R.drawable.selector_back_black,null, getString(R.string.title_change_name),getString(R.string.done));
        nameEdit = (EditText) findViewById(R.id.act_edit_name_et);
        oldName = currentUser.getNickname();
        nameEdit.setText(oldName);
        // Puts the cursor after the last character so typing continues the current name.
        nameEdit.setSelection(oldName.length());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.view_title_back:
            finish();
            break;

        case R.id.view_title_right_tv:
            newName = nameEdit.getText().toString();
            // filterText runs only on non-empty text, but the trim below runs on every input, so a
            // name made only of spaces becomes empty.
            if (!TextUtils.isEmpty(newName)){
                newName = GradeFormatter.filterText(newName);
            }
            newName = newName.trim();
            // The bounds are inclusive and checked after filtering and trimming: "  ab " becomes
            // "ab", length 2, and passes; a 21-character name shows the length hint and nothing is
            // sent.
            if (!GradeFormatter.isLengthInRange(newName, 1, 20)){
                ToastUtil.show(activity, getString(R.string.input_right_name_length), 0);
                return;
            }
            // An unchanged name skips the network. A changed one is returned once it is stored; a
            // failed refresh or save shows error 10002 and the screen stays open, and a failed
            // save puts the stored name back in the user.
            if (!TextUtils.equals(oldName,newName)){
                currentUser.refreshInBackground(new RefreshCallback<AVObject>() {
                    public void done(AVObject avObject, AVException error) {
                        if (error == null) {
                            // Read after the refresh, so it is the name the server holds; the
                            // failed-save branch puts this value back.
                            final String storedName = currentUser.getNickname();
                            currentUser.setNickname(newName);
                            currentUser.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(AVException e) {
                                    if (e == null) {
                                        setResult(RESULT_OK, new Intent().putExtra("name", newName));
                                        finish();
                                    } else {
                                        currentUser.setNickname(storedName);
                                        showAvError(new AVException(10002, ""));
                                    }
                                }
                            });
                        } else {
                            showAvError(new AVException(10002, ""));
                        }
                    }
                });
                break;
            }
            // Also reached when the name is unchanged, so the caller still gets RESULT_OK with the
            // same name.
            setResult(RESULT_OK, new Intent().putExtra("name", newName));
            finish();
            break;

        default:
            break;
        }
    }
}
