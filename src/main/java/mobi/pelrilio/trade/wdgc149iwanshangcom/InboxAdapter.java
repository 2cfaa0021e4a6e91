/*
 * Binds a list of string maps to inbox rows, each showing a title and a date/time, with a
 * background that marks the message as read or unread. The constructor takes the row layout and
 * two parallel arrays: from holds three map keys and to holds three view ids, both in the order
 * title, date/time, container. getView inflates a row once, keeps its three views in a ViewHolder
 * stored as the view's tag, and refills recycled rows from that holder.
 */
package mobi.pelrilio.trade.wdgc149iwanshangcom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

//自定义 收件箱邮件列表的  适配器
public class InboxAdapter extends BaseAdapter {
	private Context context;
	private List<HashMap<String, String>>data;
	private int mResource;
	private String[] mFrom;
	private int[] mTo;
	/**
	 * Overwritten on every getView call, so it only ever refers to the holder of the row being
	 * bound.
	 */
	private ViewHolder viewholder;
	
	public InboxAdapter(Context context,List<HashMap<String, String>> data,int itemlayout,String[] from,int[] to){
		this.context=context;
		this.data=data;
		this.mResource=itemlayout;
		this.mFrom=from;
		this.mTo=to;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return (data!=null && !data.isEmpty())?data.size():0;
	}

	@Override
	public Object getItem(int position) {
		return (data!=null && !data.isEmpty())?data.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=convertView;
		try{
			if(view!=null){
				// Recycled rows already carry their holder, so the findViewById lookups run only
				// once per inflated row.
				viewholder=(ViewHolder) view.getTag();
			}
			else{
				viewholder=new ViewHolder();
				view=LayoutInflater.from(context).inflate(mResource, null);
				viewholder.itemTitle=(TextView) view.findViewById(mTo[0]);
				viewholder.itemDateTime=(TextView) view.findViewById(mTo[1]);
				viewholder.itemLayout=(LinearLayout) view.findViewById(mTo[2]);
				view.setTag(viewholder);
			}
			
			HashMap<String, String> itemdata=data.get(position);
			if(itemdata!=null && !itemdata.isEmpty()){
				viewholder.itemTitle.setText(itemdata.get(mFrom[0]).toString());
				viewholder.itemDateTime.setText(itemdata.get(mFrom[1]).toString());
				// The third key holds the read flag. "1" picks the read background and "0" the
				// unread one; any other value leaves the background the recycled row already had.
				if(itemdata.get(mFrom[2]).equals("1")){
					viewholder.itemLayout.setBackgroundResource(R.drawable.inbox_item_bg_read);
				}
				else if(itemdata.get(mFrom[2]).equals("0")){
					viewholder.itemLayout.setBackgroundResource(R.drawable.inbox_item_bg_unread);
				}
				
			}
			return view;
		}
		catch(Exception ex){
			// A failure while binding is only printed, and the row is still returned with whatever
			// was set before the failure.
			System.out.println(getClass().getSimpleName()+":"+ex.getMessage());
		}
		return view;
	}
	
	final static class ViewHolder {
		TextView itemTitle;
		TextView itemDateTime;
		LinearLayout itemLayout;
	}

}
