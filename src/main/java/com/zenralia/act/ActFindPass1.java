/*
 * First step of resetting a password by phone. The number is prefilled from the "phone" extra.
 * Pressing next asks CloudApi for a reset code and, only if that request succeeds, opens the
 * second step with the number. When the second step finishes with RESULT_OK, this screen passes
 * RESULT_OK on and closes as well.
 */
package com.zenralia.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.zenralia.R;
import com.zenralia.cloud.CloudApi;

/**
 * 找回密码 STEP 1
 */
public class ActFindPass1 extends BaseActivity {
    
    /**
     * Request code for the second step; onActivityResult does not check it.
     */
    private static final int REQUEST_FIND_PASS2 = 0x0011;

    private EditText phoneEdit;
    private Button nextButton;
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_findpass1);
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        phone = getIntent().getStringExtra("phone");
        setupTitleBar(R.drawable.selector_back_black, "", getString(R.string.find_pass),0);
        nextButton = (Button) findViewById(R.id.act_findpass1_btn);
        phoneEdit = (EditText) findViewById(R.id.act_findpass1_phone);
        phoneEdit.setText(phone);
        nextButton.setOnClickListener(this);
        // Moves the cursor to the end of the prefilled number.
        phoneEdit.setSelection(phoneEdit.getText().length());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.act_findpass1_btn:
            phone = phoneEdit.getText().toString();
            // An empty number does nothing and shows no message.
            if (!TextUtils.isEmpty(phone)){
                CloudApi.requestResetCode(phone, new RequestMobileCodeCallback() {
                    public void done(AVException e) {
                        if (e == null){
                            goToPass2();
                        }else{
                            showAvError(e);
                        }
                    }
                });
            }
            break;
            
        case R.id.view_title_back:
            finish();
            break;

        default:
            break;
        }
    }
    
    /**
     * The phone stored here is the one that was just sent the code, so step two resets the same
     * number.
     */
    private void goToPass2(){
        Intent intent = new Intent();
        intent.putExtra("phone", phone);
        intent.setAction("com.zenralia.findpass2");
        startActivityForResult(intent, REQUEST_FIND_PASS2);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result closes this screen, so a finished reset leaves both steps.
        if (resultCode == RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }
    }

}
