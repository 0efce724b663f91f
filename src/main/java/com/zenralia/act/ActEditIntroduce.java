/*
 * Edits the current user's introduction, held in the mind field, with a limit of 300 as counted by
 * GradeFormatter, and saves it after refreshing the user. The text is returned to the caller under
 * "introduce".
 */
package com.zenralia.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.RefreshCallback;
import com.avos.avoscloud.SaveCallback;
import com.zenralia.R;
import com.zenralia.entity.ZenraliaUser;
import com.zenralia.util.GradeFormatter;
import com.zenralia.util.ToastUtil;

public class ActEditIntroduce extends BaseActivity {
    private ZenraliaUser currentUser;
    private EditText introduceInput;
    private String oldIntroduce;
    private String newIntroduce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_edit_introduce);
        super.onCreate(savedInstanceState);
        currentUser = ZenraliaUser.getCurrentUser(ZenraliaUser.class);
        if (currentUser == null) {
            finish();
            return;
        }
        initViews();
    }

    // 标题栏和内容设置
    private void initViews() {
        setupTitleBar(R.drawable.selector_back_black, null, 
                getString(R.string.title_introduce), getString(R.string.done));
        introduceInput = (EditText) findViewById(R.id.act_edit_introduce_et);
        
        // The stored text is kept so an unchanged text can skip the network calls.
        oldIntroduce = currentUser.getMind();
        introduceInput.setText(oldIntroduce);
        if (!TextUtils.isEmpty(oldIntroduce)) {
            // The cursor is put at the end of the existing text.
            introduceInput.setSelection(oldIntroduce.length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.view_title_back:
            finish();
            break;
            
        case R.id.view_title_right_tv: // 保存
            newIntroduce = introduceInput.getText().toString();
            // The limit counts with GradeFormatter.getCharCount, not String.length; empty text
            // passes and can be saved.
            if (!TextUtils.isEmpty(newIntroduce) && GradeFormatter.getCharCount(newIntroduce) > 300) {
                ToastUtil.show(activity, getString(R.string.input_edt_length), Toast.LENGTH_SHORT);
                break;
            }
            // TextUtils.equals treats null and empty text as different, so with no stored
            // introduction, saving an empty field still runs the refresh and save.
            if (currentUser != null && !TextUtils.equals(oldIntroduce, newIntroduce)) {
                // Refresh first, then set the field and save; the text is returned once it is
                // stored. A failed refresh or save shows error 10003 and the screen stays open; a
                // failed save puts the stored text back in the user.
                currentUser.refreshInBackground(new RefreshCallback<AVObject>() {
                    @Override
                    public void done(AVObject avObject, AVException error) {
                        if (error == null) {
                            // Read after the refresh, so a failed save puts back the value the
                            // server last held.
                            final String storedIntroduce = currentUser.getMind();
                            currentUser.setMind(newIntroduce);
                            currentUser.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(AVException e) {
                                    if (e == null) {
                                        setResult(RESULT_OK, new Intent().putExtra("introduce", newIntroduce));
                                        finish();
                                    } else {
                                        currentUser.setMind(storedIntroduce);
                                        showAvError(new AVException(10003, ""));
                                    }
                                }
                            });
                        } else {
                            showAvError(new AVException(10003, ""));
                        }
                    }
                });
                break;
            }
            // Unchanged text still returns RESULT_OK with the text, without any network call.
            setResult(RESULT_OK, new Intent().putExtra("introduce", newIntroduce));
            finish();
            break;
            
        default:
            break;
        }
    }
}
