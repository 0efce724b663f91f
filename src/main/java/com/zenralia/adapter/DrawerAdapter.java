/*
 * Supplies the navigation drawer's six fixed menu rows to a BaseAdapter-backed list, and fetches
 * the user's score from the cloud to show beside the first row. The constructor builds the menu
 * before starting the cloud request, so item 0 already exists when the callback writes the
 * formatted score into it. Position 0 is the header type and is the only row that shows the notice
 * marker and right-hand text. All other rows hide them.
 */
package com.zenralia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.zenralia.R;
import com.zenralia.cloud.CloudApi;
import com.zenralia.entity.ImageOption;
import com.zenralia.util.AppUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DrawerAdapter extends BaseAdapter {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;
    private List<ImageOption> items;
    private LayoutInflater inflater;
    private Context context;
    public DrawerAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        buildMenu();
        // Must follow buildMenu, because applyScope writes into items.get(0).
        CloudApi.getBeautyScope(scopeCallback);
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

    @Override
    public int getItemViewType(int position) {
        // Only the first row, the score entry built in buildMenu, counts as the header.
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ImageOption option = items.get(position);
        DrawerViewHolder viewHolder = null;
        // A recycled row keeps its holder in the view tag, so the child lookups run only when a
        // row is first inflated.
        if(view!=null){
            viewHolder = (DrawerViewHolder) view.getTag();
        }else{
            viewHolder = new DrawerViewHolder();
            view = inflater.inflate(R.layout.item_drawer, null);
            viewHolder.icon = (ImageView) view.findViewById(R.id.item_drawer_iv);
            viewHolder.title = (TextView) view.findViewById(R.id.item_drawer_tv);
            viewHolder.notice = view.findViewById(R.id.item_drawer_notice);
            viewHolder.rightText = (TextView) view.findViewById(R.id.item_drawer_right);
            view.setTag(viewHolder);
        }
        viewHolder.icon.setImageResource(option.getIvId());
        viewHolder.title.setText(option.getText());
        // Both branches set visibility, because a recycled view may come from a row of the other
        // type.
        if(getItemViewType(position) == TYPE_ITEM) {
        	viewHolder.notice.setVisibility(View.GONE);
            viewHolder.rightText.setVisibility(View.GONE);
        } else {
        	viewHolder.notice.setVisibility(View.VISIBLE);
        	viewHolder.rightText.setVisibility(View.VISIBLE);
        	// Shows the score text that applyScope stored in the first item.
        	viewHolder.rightText.setText(option.getDis());
        }
        return view;
    }
    /**
     * Called with the cloud result, which is used only while the context is set, no error is
     * reported and the map is non-empty.
     */
    private FunctionCallback<HashMap<String,Object>> scopeCallback = new FunctionCallback() {

		@Override
		public void done(Object object, AVException avException) {
			handleResult((HashMap<String,Object>)object, avException);
		}
		public void handleResult(HashMap<String,Object> object, AVException avException) {
			if(context != null && object!= null && avException== null){
				if(object!= null&&object.size() != 0){
					applyScope(object);
				}
			}
		}
	};
    // The server returns the score either as a BigDecimal or as an Integer
    private void applyScope(HashMap<String,Object> object){
    	// Reads the value under the "scope" key and converts it to a double for formatting.
    	double scope = 0;
 			Object o =object.get("scope");
 			if(o instanceof BigDecimal){
 				scope = ((BigDecimal)o).doubleValue();
 			} else {
 				scope = (Integer)object.get("scope");
 			}
 		// The score is formatted with formatDistanceShort and stored as item 0's right-hand text,
 		// then the list redraws.
 		items.get(0).setDis(AppUtils.formatDistanceShort(scope));
 		notifyDataSetChanged(); 
    }
    
    /**
     * Clears before rebuilding, so repeated calls never duplicate entries. Each call creates new
     * ImageOption objects, so a score applied earlier is dropped until the next cloud result
     * arrives. The add order fixes each entry's position, from score first to about last.
     */
    public void buildMenu(){
    	if(items == null){
    		items = new ArrayList<>();
    	}
    	items.clear();
        ImageOption option = new ImageOption();
        option.setIvId(R.drawable.menu_nearby);
        option.setText(context.getString(R.string.drawer_item_score));
        ImageOption option1 = new ImageOption();
        option1.setIvId(R.drawable.menu_like);
        option1.setText(context.getString(R.string.title_liked));
        
        ImageOption option2 = new ImageOption();
        option2.setIvId(R.drawable.menu_search);
        option2.setText(context.getString(R.string.search_user));
        
        ImageOption option3 = new ImageOption();
        option3.setIvId(R.drawable.menu_recommend);
        option3.setText(context.getString(R.string.drawer_item_share));
        
        ImageOption option4 = new ImageOption();
        option4.setIvId(R.drawable.menu_setting);
        option4.setText(context.getString(R.string.drawer_item_setting));
        
        ImageOption option5 = new ImageOption();
        option5.setIvId(R.drawable.menu_about);
        option5.setText(context.getString(R.string.drawer_item_about));
        items.add(option);
        items.add(option1);
        items.add(option2);
        items.add(option3);
        items.add(option4);
        items.add(option5);
        notifyDataSetChanged();
    }
    
    /**
     * Caches a row's child views in the row's tag so getView can refill a recycled row without
     * searching for them again.
     */
    class DrawerViewHolder{
        ImageView icon;
        TextView title;
        View notice;
		TextView rightText;
    }
}
