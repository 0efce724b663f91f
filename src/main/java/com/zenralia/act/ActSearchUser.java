/*
 * Lets the user search other users by keyword. Each change to the search box text starts a cloud
 * search through CloudApi.searchUser, and searchCallback turns the returned maps into ZenraliaUser
 * objects for the list adapter. lastKeyword is shared by the text watcher, the clean button and
 * the callback, and it marks which search is current. The empty layout serves as the loading
 * indicator, the error view and the no-result message. Tapping a result opens that user's info
 * screen.
 */
package com.zenralia.act;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.zenralia.R;
import com.zenralia.adapter.UserListAdapter;
import com.zenralia.cloud.CloudApi;
import com.zenralia.entity.RemoteFile;
import com.zenralia.entity.ZenraliaUser;
import com.zenralia.util.StatusBarHelper;
import com.zenralia.util.AppUtils;
import com.zenralia.util.TimeUtils;
import com.zenralia.util.UserActions;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ActSearchUser extends Activity implements View.OnClickListener {
	
	/**
	 * Assigned in onCreate; searchCallback checks it before touching any view.
	 */
	private Context context;
	
	private EditText searchEdit;
	private ImageView cleanButton;
	private TextView cancelView;
	private ListView resultList;
	private RelativeLayout emptyLayout;
	private ProgressBar loadingBar;
	private TextView emptyText;
	
	private UserListAdapter resultAdapter;
	
	/**
	 * Text of the most recent search sent, or null when the box is empty; searchCallback compares
	 * the response's "word" against it.
	 */
	private String lastKeyword;
	private long lastSearchTime;
	
	private StatusBarHelper statusBarHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_search);
		context = this;

		initViews();
		initStatusBar();
	}

	/**
	 * Makes the status bar translucent and tints it.
	 */
	private void initStatusBar() {
		// FLAG_TRANSLUCENT_STATUS exists only from API 19 (KitKat), so older versions keep their
		// window flags and only get the tint helper set up below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window win = getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();
			winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			win.setAttributes(winParams);
		}
		statusBarHelper = new StatusBarHelper(this);
		statusBarHelper.setTintEnabled(true);
		statusBarHelper.setTintResource(R.color.purple_light);
	}

	private void initViews() {
		searchEdit = (EditText)findViewById(R.id.act_search_et);
		cleanButton = (ImageView)findViewById(R.id.act_search_clean);
		cancelView = (TextView)findViewById(R.id.act_search_cancel);
		resultList = (ListView)findViewById(R.id.act_search_lv);
		emptyLayout = (RelativeLayout)findViewById(R.id.act_search_empty_rl);
		loadingBar = (ProgressBar)findViewById(R.id.act_search_empty_pb);
		emptyText = (TextView)findViewById(R.id.act_search_empty_tv);
		
		cleanButton.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		// The watcher fires only on later edits, and by then resultAdapter below has been created.
		searchEdit.addTextChangedListener(searchTextWatcher);
		
		resultAdapter = new UserListAdapter(this);
		resultList.setAdapter(resultAdapter);
		resultList.setOnItemClickListener(itemClickListener);
		searchEdit.setOnEditorActionListener(editorActionListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_search_cancel:
			finish();
			break;
			
		case R.id.act_search_clean:
			// Setting null empties the box, which itself fires afterTextChanged with length 0 and
			// runs the same reset; this case also brings the keyboard back.
			searchEdit.setText(null);
			AppUtils.showKeyboard(searchEdit);
			emptyLayout.setVisibility(View.GONE);
			cleanButton.setVisibility(View.GONE);
			lastKeyword = null;
			resultAdapter.clearUsers();
			break;
			
        default:
        	break;
		}
	}
	
	/*
	 * Event handlers
	 */
	private TextWatcher searchTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void afterTextChanged(Editable s) {
			// Empty text sends no request; it hides the status area and clean button, forgets the
			// keyword and empties the list.
			if (s.length() == 0) {
				cleanButton.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.GONE);
				lastKeyword = null;
				resultAdapter.clearUsers();
			} else {
				long time = TimeUtils.getCurrentTimeMillis();
				String text = s.toString();
				// A request goes out only when the text differs from the last one searched, so a
				// repeat of the same text sends nothing.
				if (!TextUtils.equals(text, lastKeyword)) {
					resultAdapter.clearUsers();
					cleanButton.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.VISIBLE);
					loadingBar.setVisibility(View.VISIBLE);
					emptyText.setText("正在搜索「" + text + "」");
					// Asynchronous; the answer arrives in searchCallback. Each keystroke starts
					// its own request, so typing "abc" sends one request each for "a", "ab" and
					// "abc".
					CloudApi.searchUser(text, searchCallback);
					// Set right after the request so that any older response in flight no longer
					// matches.
					lastKeyword = text;
					lastSearchTime = time;
				}
			}
		}
		
		
	};
	
	private FunctionCallback<HashMap<String, Object>> searchCallback = new FunctionCallback<HashMap<String, Object>>() {

		@Override
		public void done(HashMap<String, Object> object, AVException e) {
			if (context != null) {
				loadingBar.setVisibility(View.GONE);
				if (e != null) {
					// On failure the list stays empty, because it was cleared when the search
					// began, and the waiting text is replaced by an error message.
					emptyText.setText("服务器出错了");
				} else {
					List<HashMap<String, Object>> responseArray = (List<HashMap<String, Object>>)object.get("users");
					// The server echoes the searched keyword, for example: "ab" is sent, then
					// "abc"; if the "ab" reply arrives after lastKeyword became "abc", its word
					// differs and it is skipped.
					String word = (String)object.get("word");
					// Ignore results for a keyword that is no longer current
					if (TextUtils.equals(word, lastKeyword)) {
						if (responseArray != null && responseArray.size() > 0) {
							List<ZenraliaUser> userList = new LinkedList<ZenraliaUser>();
							// Each entry is read as a map with String nickname and objectId,
							// Integer follows, photos and sex, and a nested "avatar" map holding a
							// String "url"; the casts assume these types.
							for (HashMap<String, Object> user : responseArray) {
								ZenraliaUser zenraliaUser = new ZenraliaUser();
								zenraliaUser.setNickname((String)user.get("nickname"));
								zenraliaUser.setFollows((Integer)user.get("follows"));
								zenraliaUser.setPhotos((Integer)user.get("photos"));
								zenraliaUser.setSex((Integer)user.get("sex"));
								zenraliaUser.setObjectId((String)user.get("objectId"));
								
								String urlAvatar = (String)((HashMap<String, Object>)user.get("avatar")).get("url");
								RemoteFile avatar = new RemoteFile();
								avatar.setUrl(urlAvatar);
								zenraliaUser.setAvatar(avatar);
								userList.add(zenraliaUser);
							}
							// Hiding the status area reveals the list; addUsers fills an adapter
							// that was cleared when this search started.
							emptyLayout.setVisibility(View.GONE);
							resultAdapter.addUsers(userList);
						} else {
							// A missing or empty "users" array leaves the list empty and shows a
							// no-match message naming the keyword.
							emptyText.setText("没有名为 " + lastKeyword + " 的用户，换个词试试呗");
						}
					}
				}
			}
		}
		
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Checks that the position is within the adapter's count before getItem is called.
			if (resultAdapter.getCount() > position) {
				ZenraliaUser user = (ZenraliaUser)resultAdapter.getItem(position);
				if (user != null) {
					UserActions.openUserInfo(ActSearchUser.this, user);
				}
			}
		}
		
	};
	
	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean result = false;
			switch (actionId) {
			// The search key does not start a search, because the watcher already did. With
			// non-empty text it only hides the keyboard and returns true to consume the action.
			// Empty text and other actions return false and keep the default handling.
			case EditorInfo.IME_ACTION_SEARCH: {
				if (!TextUtils.isEmpty(searchEdit.getText())) {
					AppUtils.hideKeyboard(searchEdit);
					result = true;
				}
			}
			}
			return result;
		}
		
	};

}
