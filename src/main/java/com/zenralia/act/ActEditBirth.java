/*
 * Lets the logged-in user pick a new birth date in a DatePickerDialog limited to the TimeUtils
 * range, then saves it to their user record and returns it to the caller under "birth". A refresh
 * comes before the save, and a changed date is stored before the screen closes.
 */
package com.zenralia.act;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.RefreshCallback;
import com.avos.avoscloud.SaveCallback;
import com.zenralia.R;
import com.zenralia.entity.ZenraliaUser;
import com.zenralia.util.TimeUtils;

import java.util.Calendar;
import java.util.Date;

public class ActEditBirth extends BaseActivity {
    private ZenraliaUser currentUser;
    private TextView birthView;
    private Date birthDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_edit_birth);
        super.onCreate(savedInstanceState);
        currentUser = ZenraliaUser.getCurrentUser(ZenraliaUser.class);
        // A stored birth date is required, so storedBirth in onClick is never null.
        if (currentUser == null || currentUser.getBirth() == null) {
            finish();
            return;
        }
        initViews();
    }

    // 标题栏和内容设置
    private void initViews() {
        setupTitleBar(R.drawable.selector_back_black, null, 
                getString(R.string.title_change_birth), getString(R.string.done));
        
        birthView = (TextView) findViewById(R.id.act_edit_birth_tv);
        birthView.setOnClickListener(this);
        
        birthDate = currentUser.getBirth();
        birthDate = (birthDate == null) ? TimeUtils.parseBirthDate(null) : birthDate;
        birthView.setText(TimeUtils.formatBirthDate(birthDate));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.act_edit_birth_tv:
            // The dialog opens on the date shown, split into year, month and day by TimeUtils.
            int[] ymd = TimeUtils.getYearMonthDay(birthDate);
            DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // Calendar.set leaves the hour, minute, second and millisecond as they were,
                    // so the picked Date keeps the time of the shown date and picking the same day
                    // gives an equal Date.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(birthDate);
                    calendar.set(year, monthOfYear, dayOfMonth);
                    birthDate = calendar.getTime();
                    birthView.setText(TimeUtils.formatBirthDate(birthDate));
                }
            }, ymd[0], ymd[1], ymd[2]);
            
            DatePicker datePicker = dialog.getDatePicker();
            // The picker only allows dates inside the range TimeUtils gives, so the dialog cannot
            // return a date outside it.
            datePicker.setMinDate(TimeUtils.getEarliestBirthDateMillis());
            datePicker.setMaxDate(TimeUtils.getLatestBirthDateMillis());
            dialog.show();
            break;
            
        case R.id.view_title_back:
            finish();
            break;
            
        case R.id.view_title_right_tv:
            // Read before the refresh, so a failed save puts back the value the screen opened
            // with.
            final Date storedBirth = currentUser.getBirth();
            // Only a changed date is saved. The user is refreshed first, then the date is set and
            // saved; the screen returns the date once it is stored. A failed refresh or save shows
            // error 10004 and the screen stays open.
            if (!storedBirth.equals(birthDate)) {
                currentUser.refreshInBackground(new RefreshCallback<AVObject>() {
                    @Override
                    public void done(AVObject avObject, AVException error) {
                        if (error == null) {
                            currentUser.setBirth(birthDate);
                            currentUser.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(AVException e) {
                                    if (e == null) {
                                        // The date is returned as a Serializable extra under
                                        // "birth".
                                        setResult(RESULT_OK, new Intent().putExtra("birth", birthDate));
                                        finish();
                                    } else {
                                        // A failed save puts the old date back, so the in-memory
                                        // user does not hold an unsaved value.
                                        currentUser.setBirth(storedBirth);
                                        showAvError(new AVException(10004, null));
                                    }
                                }
                            });
                        } else {
                            showAvError(new AVException(10004, null));
                        }
                    }
                });
                break;
            }
            // An unchanged date still returns RESULT_OK with the same date, without any network
            // call.
            setResult(RESULT_OK, new Intent().putExtra("birth", birthDate));
            finish();
            break;
        }
    }
}
