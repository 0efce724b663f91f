/*
 * Offers a grid of share targets for the apps found installed, and on a tap closes itself and
 * passes the tapped view to a listener. The constructor checks three app packages once.
 * ShareAdapter then turns each installed package into one or two icons.
 */
package com.zenralia.view.dialog;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.zenralia.R;
import com.zenralia.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog extends DialogFragment {
    private Context context;
    private GridView gridView;
    private OnClickListener callback;
    /**
     * Holds one flag per package, in the order of the packages array in the constructor. The
     * constructor replaces this initial array.
     */
    private boolean[] enabledApps=new boolean[3];

    public ShareDialog(Context c, OnClickListener onClick) {
        context = c;
        callback = onClick;
        String[] packages = {"com.tencent.mm", "com.sina.weibo", "com.tencent.mobileqq"};
        // The check runs in the constructor, so the grid reflects what was installed when the
        // dialog was built, not when it is shown.
        enabledApps = ScreenUtils.checkInstalled(c, packages);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_share, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.transparent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_sacle);

    }

    private void initViews(View view) {
        gridView = (GridView) view.findViewById(R.id.dialog_share_gv);
        ShareAdapter adapter=new ShareAdapter();
        gridView.setAdapter(adapter);
    }

    class ShareAdapter extends BaseAdapter{
        LayoutInflater inflater;
        List<Integer> iconIds;

        public ShareAdapter() {
            if(context!=null){
                inflater =LayoutInflater.from(context);
                iconIds = new ArrayList<Integer>();
                loadIcons();}
        }

        /**
         * Indexes 0 and 2 each add two icons and index 1 adds one, so the grid holds 0 to 5 icons.
         * For example, with only indexes 1 and 2 installed there are three icons, in the order of
         * the adds.
         */
        private void loadIcons(){
            if(enabledApps[0]){
                iconIds.add(R.drawable.selector_share_circle);
                iconIds.add(R.drawable.selector_share_weixin);
            }
            if(enabledApps[1]){
                iconIds.add(R.drawable.selector_share_weibo);
            }
            if(enabledApps[2]){
                iconIds.add(R.drawable.selector_share_zone);
                iconIds.add(R.drawable.selector_share_qq);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view=inflater.inflate(R.layout.item_share,null);
            TextView iv= (TextView) view.findViewById(R.id.item_share_iv);
            iv.setBackgroundResource(iconIds.get(position));
            // The tag holds the same drawable id used for the background, so the listener can read
            // getTag() to know which target was tapped.
            iv.setTag(iconIds.get(position));
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    callback.onClick(v);
                }
            });
            return view;
        }

        @Override
        public int getCount() {
            return iconIds.size();
        }

        @Override
        public Object getItem(int position) {
            return iconIds.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, since the icon list does not change after the adapter is
            // built.
            return position;
        }
    }
}
