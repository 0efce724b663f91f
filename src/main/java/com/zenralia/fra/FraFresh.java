/*
 * Shows a stack of photo cards that the user swipes to like or dislike, and fills the stack from
 * the cloud in batches. Signed-in users first get a list of user ids from CloudApi.getNewUsers.
 * loadNextBatch then turns that list into photo requests of up to 20 ids at a time, topping up
 * whenever fewer than four cards remain. Signed-out users get one list of recommended photos, and
 * both paths end in photosCallback, which adds cards through addPhotos. Each swipe sends a vote
 * for currentPhoto, removes the top card and moves currentPhoto on. A handler message with code
 * REQUEST_LOGIN clears and reloads the deck after login, registration, a gender choice or an
 * emptied deck.
 */
package com.zenralia.fra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.FunctionCallback;
import com.zenralia.R;
import com.zenralia.cards.CardAdapter;
import com.zenralia.cards.CardContainer;
import com.zenralia.cards.CardItem;
import com.zenralia.cards.LikeViewListener;
import com.zenralia.cloud.CloudApi;
import com.zenralia.common.AppConfig;
import com.zenralia.entity.ZenraliaUser;
import com.zenralia.entity.Photo;
import com.zenralia.listener.Condition;
import com.zenralia.util.AppPreferences;
import com.zenralia.util.AppUtils;
import com.zenralia.util.ScreenUtils;
import com.zenralia.util.UserActions;
import com.zenralia.view.dialog.GenderSelectorDialog;
import com.zenralia.view.dialog.LoginDialog;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * APP主界面 - 发现新鲜
 */
public class FraFresh extends FraMainBase {
    private CardContainer cardContainer;
    private CardAdapter cardAdapter;
    /**
     * Top card and its photo, set by refreshCurrentPhoto; the click and swipe handlers act on
     * currentPhoto.
     */
    private CardItem currentCard;
    private Photo currentPhoto;
    private CheckedTextView likeButton, dislikeButton;
    private RelativeLayout emptyLayout;
    /**
     * Compared with AppPreferences.getFreshSelector(), where -1 means no choice yet; the all
     * option passes 2.
     */
    private static final int MODE_MALE = 0, MODE_FEMALE = 1;
    private static final int MSG_LIKE = 17;
    /**
     * Serves both as the login request code and as the handler message that reloads the deck.
     */
    private static final int REQUEST_LOGIN = 18;
    private GenderSelectorDialog sexDialog;
    private TextView emptyText;
    private ImageView retryImage;
    private ProgressBar loadingBar;
    /**
     * Text shown by showState(1); each caller sets it just before.
     */
    private String emptyMessage;
    private View sexSelector;
    private int cardHeight;
    
    /**
     * Ids from getNewUsers; loadedCount is how many of them have already been requested.
     */
    private List<String> pendingIds;
    private int loadedCount = 0;
    private static final int PAGE_SIZE = 20;
    private String noNewsText, noNewsMaleText, noNewsFemaleText;
    /**
     * requesting guards the first load of ids or recommended photos. batchLoading guards one photo
     * batch at a time.
     */
    private boolean requesting, batchLoading;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fra_fresh, container, false);
        initViews(view);
        initData();
        return view;
    }
    
    /**
     * Requests the next slice of pendingIds from loadedCount, at most PAGE_SIZE long. With 45 ids,
     * successive calls take 0–19, 20–39 and 40–44, and once loadedCount reaches 45 nothing more is
     * sent. loadedCount advances when the request is sent, so those ids are not requested again
     * whatever the reply.
     */
    private void loadNextBatch() {
        // A batch is already in flight; photosCallback clears the flag.
        if (batchLoading) {
            return;
        }
        List<String> ids = new ArrayList<String>();
        if (pendingIds.size() > loadedCount) {
            batchLoading = true;
            if (pendingIds.size() <= loadedCount + PAGE_SIZE) {
                ids = pendingIds.subList(loadedCount, pendingIds.size());
            } else {
                ids = pendingIds.subList(loadedCount, loadedCount + PAGE_SIZE);
            }
            loadedCount += ids.size();
            CloudApi.getPhotosByIds(ids, photosCallback);
        }
    }
    
    private void initData() {
        // Starts empty so loadNextBatch and loadCards can use it before any ids arrive.
        pendingIds = new ArrayList<String>();
        noNewsText = getString(R.string.empty_fresh_no_news);
        noNewsMaleText = getString(R.string.empty_fresh_no_news_male);
        noNewsFemaleText = getString(R.string.empty_fresh_no_news_female);
    }
    
    /**
     * Without network it shows the network message. Otherwise, unless a first load is pending, it
     * resets the batch position, builds the card adapter once and picks a source: the new-users id
     * list when signed in, recommended photos when signed out.
     */
    private void loadCards() {
        if (!AppUtils.isNetworkAvailable(activity)) {
            emptyMessage = getString(R.string.network_disable);
            showState(1);
        } else if (!requesting) {
            loadedCount = 0;
            if (pendingIds != null) {
                pendingIds.clear();
            }
            if (cardAdapter == null) {
                cardAdapter = new CardAdapter(activity);
                cardAdapter.setClickListener(this);
            }
            requesting = true;
            if (AppPreferences.isLoggedIn()) {
                // no gender chosen yet: ask first while this tab is showing
                if (AppPreferences.getFreshSelector() == -1
                        && activity.getCurrentTab() == 1) {
                    showSexDialog();
                    // No request was sent, so the guard is cleared at once and the dialog's choice
                    // can start a load.
                    requesting = false;
                } else {
                    CloudApi.getNewUsers(idsCallback);
                }
            } else {
                CloudApi.getRecommendPhotos(photosCallback);
            }
        }
    }
    
    /**
     * 0 shows only the spinner; any other value shows emptyMessage with the retry image. Both make
     * the overlay visible, and only a successful photosCallback hides it.
     */
    private void showState(int state) {
        emptyLayout.setVisibility(View.VISIBLE);
        if (state == 0) {
            loadingBar.setVisibility(View.VISIBLE);
            retryImage.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
        } else {
            loadingBar.setVisibility(View.GONE);
            emptyText.setText(emptyMessage);
            emptyText.setVisibility(View.VISIBLE);
            retryImage.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // ignore rapid repeated clicks
        if (AppUtils.isThrottled(512L)) {
            return;
        }
        switch (v.getId()) {
        // Like and dislike swipe the top card in code for signed-in users; signed-out users get
        // the login dialog.
        case R.id.fra_fresh_like:
            if (AppPreferences.isLoggedIn()) {
                cardContainer.swipeCard(true);
            } else {
                showLoginDialog();
            }
            break;
        case R.id.fra_fresh_dislike:
            if (AppPreferences.isLoggedIn()) {
                cardContainer.swipeCard(false);
            } else {
                showLoginDialog();
            }
            break;
        case R.id.view_loading_retry:
            showState(0);
            loadCards();
            break;
        case R.id.fra_fresh_sex_selector:
            showSexDialog();
            break;
        // The three gender choices pass 2, MODE_MALE or MODE_FEMALE to selectSex.
        case R.id.dialog_fresh_selector_all:
            selectSex(2, true);
            break;
        case R.id.dialog_fresh_selector_male:
            selectSex(MODE_MALE, true);
            break;
        case R.id.dialog_fresh_selector_female:
            selectSex(MODE_FEMALE, true);
            break;
        // Opens the photo pager on the current photo alone, and only while AppConfig.photoCache is
        // set. The photo goes into AppConfig.photoListCache under its object id, the pager gets
        // that key with position 0 and sliding off, and its result returns as request 273.
        case R.id.item_card_iv:
            if (currentPhoto == null) {
                return;
            }
            Intent intent = new Intent("com.zenralia.photo_pager");
            if (AppConfig.photoCache != null) {
                String currentKey = currentPhoto.getObjectId();
                List<Photo> photoList = new ArrayList<Photo>();
                photoList.add(currentPhoto);
                AppConfig.photoListCache.put(currentKey, photoList);
                intent.putExtra("currentKey", currentKey);
                intent.putExtra("currentPosition", 0);
                intent.putExtra("canSlide", false);
                startActivityForResult(intent, 273);
            }
            break;
        case R.id.item_card_name:
            // Cards whose photo has no user or no user id open nothing.
            if (currentPhoto == null) {
                return;
            }
            ZenraliaUser user = currentPhoto.getUser();
            if (user == null || TextUtils.isEmpty(user.getObjectId())) {
                return;
            }
            UserActions.openUserInfo(activity, user);
            break;
        // Both requests are handled in onActivityResult, which reloads the deck.
        case R.id.dialog_login_reg:
            Intent intentReg = new Intent("com.zenralia.register1");
            startActivityForResult(intentReg, 17);
            break;
        case R.id.dialog_login_login:
            Intent intentLogin = new Intent("com.zenralia.login");
            startActivityForResult(intentLogin, REQUEST_LOGIN);
            break;
        default:
            break;
        }
    }
    
    /**
     * Ignored while a first load is pending; otherwise a reload is posted 128 ms later through the
     * REQUEST_LOGIN message.
     */
    private void selectSex(int sex, boolean dismissDialog) {
        if (requesting) {
            return;
        }
        handler.sendEmptyMessageDelayed(REQUEST_LOGIN, 128L);
    }
    
    private void showLoginDialog() {
        LoginDialog dialogLogin = new LoginDialog(this);
        dialogLogin.show(activity.getFragmentManager(), "");
    }
    
    /**
     * Signed-out users see the login dialog instead of the gender choice.
     */
    private void showSexDialog() {
        if (!AppPreferences.isLoggedIn()) {
            showLoginDialog();
        } else {
            sexDialog = new GenderSelectorDialog(this);
            sexDialog.show(activity.getFragmentManager(), null);
        }
    }
    
    /**
     * Points currentCard and currentPhoto at the adapter's top card. When the deck is empty, it
     * posts a reload 128 ms later and leaves currentPhoto as it was.
     */
    private synchronized void refreshCurrentPhoto() {
        currentCard = cardAdapter.getTopCard();
        if (currentCard == null) {
            handler.sendEmptyMessageDelayed(REQUEST_LOGIN, 128L);
        } else {
            currentPhoto = currentCard.getPhoto();
        }
    }
    
    /**
     * Clears the deck and shows the spinner before loading; loadCards still returns early if a
     * first load is pending.
     */
    private void reloadCards() {
        if (cardAdapter != null) {
            cardAdapter.clear();
        }
        showState(0);
        loadCards();
    }
    
    /**
     * Runs after each swipe. It drops the top card, moves currentPhoto on, and asks for a batch
     * once fewer than 4 cards remain, as when the count falls from 4 to 3. loadNextBatch ignores
     * the call while a batch is loading or no ids are left.
     */
    private void onCardSwiped() {
        cardAdapter.removeTopCard();
        refreshCurrentPhoto();
        if (cardAdapter.getCount() < 4) {
            loadNextBatch();
        }
    }
    
    /**
     * Reached after refresh calls initLocation. The base class stores the fix; a null fix shows
     * the failure message, and any other fix loads cards.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        super.onLocationChanged(aMapLocation);
        if (location == null) {
            emptyMessage = getString(R.string.empty_fresh_fail);
            showState(1);
        } else {
            loadCards();
        }
    }
    
    private void initViews(View view) {
        cardContainer = (CardContainer)view.findViewById(R.id.fra_fresh_cardontainer);
        likeButton = (CheckedTextView)view.findViewById(R.id.fra_fresh_like);
        dislikeButton = (CheckedTextView)view.findViewById(R.id.fra_fresh_dislike);
        emptyLayout = (RelativeLayout)view.findViewById(R.id.fra_fresh_no_loading);
        retryImage = (ImageView)view.findViewById(R.id.view_loading_retry);
        loadingBar = (ProgressBar)view.findViewById(R.id.view_loading_pb);
        emptyText = (TextView)view.findViewById(R.id.view_loading_text);
        sexSelector = view.findViewById(R.id.fra_fresh_sex_selector);
        cardHeight = ScreenUtils.getCardHeight();
        // The status overlay takes the card height from ScreenUtils so it covers the card area.
        emptyLayout.getLayoutParams().height = cardHeight;
        retryImage.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        dislikeButton.setOnClickListener(this);
        sexSelector.setOnClickListener(this);
        cardContainer.setLikeViewChangeListener(likeViewListener);
        cardContainer.setLikeBtnRectFCallback(likeRectCallback);
        // The container's no-login condition opens the login dialog and always reports true.
        cardContainer.setNologinCallback(new Condition() {

            @Override
            public boolean isSatisfied() {
                showLoginDialog();
                return true;
            }
            
        });
    }
    
    /**
     * Wraps each photo in a CardItem with its picture URL and the shared swipe listener, binds the
     * adapter to the container on first use, adds the cards and refreshes currentPhoto. The passed
     * list is cleared at the end.
     */
    private void addPhotos(List<Photo> photos) {
        List<CardItem> cardItems = new ArrayList<CardItem>();
        // tutorial cards shown before the first real photos
        if (AppPreferences.isFirstFresh()) {
            // Both guide cards share one new Photo, and cardSwipeCallback treats a photo with an
            // empty object id as a guide card.
            Photo photo = new Photo();
            CardItem cardItem = new CardItem();
            cardItem.setImageUri("res:///" + R.drawable.fresh_guide_like);
            cardItem.setSwipeListener(cardSwipeCallback);
            cardItem.setType(1);
            cardItem.setPhoto(photo);
            cardItems.add(cardItem);
            cardItem = new CardItem();
            cardItem.setImageUri("res:///" + R.drawable.fresh_guide_dislike);
            cardItem.setSwipeListener(cardSwipeCallback);
            cardItem.setType(2);
            cardItem.setPhoto(photo);
            cardItems.add(cardItem);
        }
        for (Photo photo : photos) {
            CardItem cardItem = new CardItem();
            cardItem.setImageUri(photo.getPictureUrl());
            cardItem.setSwipeListener(cardSwipeCallback);
            cardItem.setPhoto(photo);
            cardItems.add(cardItem);
        }
        if (cardContainer.getAdapter() == null) {
            cardContainer.setAdapter(cardAdapter);
        }
        cardAdapter.addCards(cardItems);
        refreshCurrentPhoto();
        photos.clear();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results act.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        Message msg;
        switch (requestCode) {
        case 17:
            handler.sendEmptyMessageDelayed(REQUEST_LOGIN, 128L);
            break;
        case REQUEST_LOGIN:
            handler.sendEmptyMessageDelayed(REQUEST_LOGIN, 128L);
            break;
        // The pager's like extra defaults to true; true swipes the top card as a like 128 ms
        // later, and false does nothing.
        case 273:
            msg = new Message();
            msg.what = MSG_LIKE;
            msg.obj = data.getBooleanExtra("like", true);
            handler.sendMessageDelayed(msg, 128L);
            break;
        default:
            break;
        }
    }
    
    
    /**
     * Starts work only when the deck is unbuilt or empty: the spinner shows, then a location
     * request whose answer loads cards in onLocationChanged.
     */
    public void refresh() {
        if (cardAdapter == null || cardAdapter.getCount() == 0) {
            showState(0);
            initLocation();
        }
    }
    
    /**
     * Serves both the recommended-photo request and every batch, which is why both guards are
     * cleared. A failure or an empty reply shows the failure message only when no cards remain;
     * otherwise the current deck stays.
     */
    private FindCallback<Photo> photosCallback = new FindCallback<Photo>() {

        @Override
        public void done(List<Photo> objects, AVException e) {
            // Cleared before the reply is checked, so a retry can start a new load, also after a
            // reply that arrived while detached.
            requesting = false;
            batchLoading = false;
            if (activity == null || !isAdded()) {
                return;
            }
            if (e != null || objects == null || objects.size() == 0) {
                if (cardAdapter.getCount() == 0) {
                    emptyMessage = getString(R.string.empty_fresh_fail);
                    showState(1);
                }
            } else {
                emptyLayout.setVisibility(View.GONE);
                addPhotos(objects);
            }
        }
    };
    
    /**
     * Handles the id list from getNewUsers.
     */
    private FunctionCallback<List<String>> idsCallback = new FunctionCallback<List<String>>() {

        @Override
        public void done(List<String> object, AVException e) {
            handleIdsResult(object, e);
        }
        
        public void handleIdsResult(List<String> result, AVException e) {
            requesting = false;
            if (activity == null || !isAdded()) {
                return;
            }
            if (e != null) {
                emptyMessage = getString(R.string.empty_fresh_fail);
                showState(1);
            } else {
                // With no cards left, the message follows the saved choice: male or female text
                // for MODE_MALE or MODE_FEMALE, the general text otherwise.
                if (result == null || result.size() == 0) {
                    if (cardAdapter.getCount() == 0) {
                        emptyMessage = noNewsText;
                        if (AppPreferences.getFreshSelector() == MODE_MALE) {
                            emptyMessage = noNewsMaleText;
                        } else if (AppPreferences.getFreshSelector() == MODE_FEMALE) {
                            emptyMessage = noNewsFemaleText;
                        }
                        showState(1);
                    }
                } else {
                    // The old list is emptied and replaced by the reply, and the first batch
                    // starts from loadedCount, which loadCards reset to 0.
                    pendingIds.clear();
                    pendingIds = result;
                    loadNextBatch();
                }
            }
        }
    };
    
    /**
     * Mirrors the drag on the buttons: while isUp, direction 0 checks like and any other value
     * checks dislike; otherwise both are unchecked.
     */
    private LikeViewListener likeViewListener = new LikeViewListener() {

        @Override
        public void onLikeViewChanged(boolean isUp, int direction) {
            if (isUp) {
                if (direction == 0) {
                    likeButton.setChecked(true);
                    dislikeButton.setChecked(false);
                } else {
                    likeButton.setChecked(false);
                    dislikeButton.setChecked(true);
                }
            } else {
                likeButton.setChecked(false);
                dislikeButton.setChecked(false);
            }
        }
        
    };
    
    /**
     * Lets the card container ask for the on-screen positions of the like and dislike buttons.
     */
    public interface LikeRectCallback {
        public int[][] getLikeBtnRects();
    }
    
    private LikeRectCallback likeRectCallback = new LikeRectCallback() {

        // Returns an int[2][4], like first: getLocationOnScreen fills x and y into slots 0 and 1,
        // slot 3 becomes y plus the button height, and slot 2 stays 0. A like button at (40, 900)
        // that is 120 px tall gives {40, 900, 0, 1020}.
        @Override
        public int[][] getLikeBtnRects() {
            int[] sizes = new int[] {2, 4};
            int[][] likeRects = (int[][])Array.newInstance(Integer.TYPE, sizes);
            likeButton.getLocationOnScreen(likeRects[0]);
            dislikeButton.getLocationOnScreen(likeRects[1]);
            likeRects[0][3] = likeRects[0][1] + likeButton.getHeight();
            likeRects[1][3] = likeRects[1][1] + dislikeButton.getHeight();
            return likeRects;
        }
    };
    
    /**
     * Called by each card when it is swiped. A photo with an empty object id marks the guide done
     * instead of voting, a real photo sends a like or dislike with no callback, and in either case
     * onCardSwiped advances the deck.
     */
    private CardItem.CardSwipeListener cardSwipeCallback = new CardItem.CardSwipeListener() {

        @Override
        public void onSwipe(boolean like) {
            if (currentPhoto != null) {
                if (TextUtils.isEmpty(currentPhoto.getObjectId())) {
                    AppPreferences.markFirstFreshDone();
                } else {
                    if (like) {
                        CloudApi.likePhoto(currentPhoto.getObjectId(), null);
                    } else if (!like) {
                        CloudApi.dislikePhoto(currentPhoto.getObjectId(), null);
                    }
                }
            }
            onCardSwiped();
        }
    };
    
    /**
     * REQUEST_LOGIN reloads the deck; MSG_LIKE carries a Boolean and swipes the top card as a like
     * only when it is true.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            boolean like;
            switch (msg.what) {
            case REQUEST_LOGIN:
                reloadCards();
                break;
            case MSG_LIKE:
                like = (Boolean)msg.obj;
                if (like) {
                    cardContainer.swipeCard(true);
                }
                break;
            default:
                break;
            }
        }
    };
    
}
