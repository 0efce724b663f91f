/*
 * Shows a labelled grid of share targets for the installed apps, optionally followed by one delete
 * or report entry chosen by mode, and passes a tapped icon to a listener after closing. The
 * constructor records the mode and checks three app packages once. FillShareAdapter builds a list
 * of ShareItem values from those flags and the mode, and getView turns each item into an icon with
 * a caption.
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

public class ShareFillDialog extends DialogFragment {
    /**
     * The mode picks the trailing entry: MODE_DELETE adds a delete item, MODE_REPORT a report
     * item, and MODE_NONE nothing. Any other value also adds nothing.
     */
    public static final int MODE_DELETE =0;
    public static final int MODE_REPORT =1;
    public static final int MODE_NONE =2;

    private Context context;
    private GridView gridView;
    private OnClickListener itemClickListener;
    private boolean[] enabledApps=new boolean[3];
    private int mode;

    /**
     * When c is null nothing is stored, which leaves mode at 0 (the value of MODE_DELETE) and
     * every flag false.
     */
    public ShareFillDialog(Context c,OnClickListener onClick,int mode) {
        if(c!=null){
        this.mode=mode;
        itemClickListener=onClick;
        context = c;
        String[] packages = {"com.tencent.mm", "com.sina.weibo", "com.tencent.mobileqq"};
        enabledApps = ScreenUtils.checkInstalled(c, packages);}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_share_fill, container, false);
        // A tap on the layout outside the icons dismisses without calling the listener. Only icon
        // taps reach it.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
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
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_translate);
    }

    private void initViews(View view) {
        gridView = (GridView) view.findViewById(R.id.dialog_share_fill_gv);
        FillShareAdapter adapter=new FillShareAdapter();
        gridView.setAdapter(adapter);
    }

    class FillShareAdapter extends BaseAdapter{
        LayoutInflater inflater;
        List<ShareItem> items;

        public FillShareAdapter() {
            inflater =LayoutInflater.from(context);
            items = new ArrayList<ShareItem>();
            loadItems();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view=inflater.inflate(R.layout.item_share,null);
            TextView iv= (TextView) view.findViewById(R.id.item_share_iv);
            TextView tv= (TextView) view.findViewById(R.id.item_share_tv);
            // The caption is made visible here because the same row layout also serves the
            // icon-only share grid, which never shows its caption.
            tv.setVisibility(View.VISIBLE);
            iv.setBackgroundResource(items.get(position).getIconRes());
            // The tag is the item's drawable id, for the delete and report items too, so the
            // listener can read getTag() to tell every entry apart.
            iv.setTag(items.get(position).getIconRes());
            tv.setText(items.get(position).getLabel());
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    itemClickListener.onClick(v);
                }
            });
            return view;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * App entries come first in a fixed order: index 0 adds two items, index 1 one and index 2
         * two. The mode entry goes last. For example, with the first and third packages installed
         * and MODE_REPORT, the grid has five items and the report item is at position 4.
         */
        private void loadItems(){
            if(enabledApps[0]){
                ShareItem item0=new ShareItem();
                item0.setIconRes(R.drawable.selector_share_circle);
                item0.setLabel("朋友圈");

                items.add(item0);
                ShareItem item1=new ShareItem();
                item1.setIconRes(R.drawable.selector_share_weixin);
                item1.setLabel("微信");

                items.add(item1);
            }
            if(enabledApps[1]){
                ShareItem item=new ShareItem();
                item.setIconRes(R.drawable.selector_share_weibo);
                item.setLabel("微博");

                items.add(item);
            }
            if(enabledApps[2]){
                ShareItem item2=new ShareItem();
                item2.setIconRes(R.drawable.selector_share_zone);
                item2.setLabel("QQ空间");

                items.add(item2);
                ShareItem item3=new ShareItem();
                item3.setIconRes(R.drawable.selector_share_qq);
                item3.setLabel("QQ");

                items.add(item3);
            }

            switch (mode){
                case MODE_DELETE:
                    ShareItem deleteItem=new ShareItem();
                    deleteItem.setIconRes(R.drawable.selector_share_delete);
                    deleteItem.setLabel("删除");
                    items.add(deleteItem);
                    break;
                case MODE_REPORT:
                    ShareItem reportItem=new ShareItem();
                    reportItem.setIconRes(R.drawable.selector_share_report);
                    reportItem.setLabel("举报");
                    items.add(reportItem);
                    break;
                case MODE_NONE:
                    break;
            }
        }
    }

    /**
     * Pairs a drawable resource id with its caption text. Both stay at their defaults, 0 and null,
     * until set.
     */
    class ShareItem{
        private int iconRes;
        private String label;

        public int getIconRes() {
            return iconRes;
        }

        public void setIconRes(int image) {
            this.iconRes = image;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String text) {
            this.label = text;
        }
    }
}
