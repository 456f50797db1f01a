/*
 * Grid adapter that shows one thumbnail per FileItem, loaded from its large-thumbnail address, and
 * reports taps on the image to an OnItemClickListener. Items are held by reference, and because
 * setItems requests no redraw, the caller must call notifyDataSetChanged after it.
 */
package com.quarinor.phicloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.bean.FileItem;
import com.quarinor.phicloud.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class FileThumbAdapter extends BaseAdapter 
{
    public interface OnItemClickListener {
        public void onItemClick2(FileItem item);
    }

    private Context context;
    private List<FileItem> items;
    private OnItemClickListener listener;
    private ArrayList<View> views = new ArrayList<View>();
    
    
    public FileThumbAdapter(Context context) 
    {
        this.context = context;
    }
    
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }
    
    /**
     * No notifyDataSetChanged here; the grid keeps its old cells until the caller requests one.
     */
    public void setItems(List<FileItem> items) {
        this.items = items;
    }
    
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null, so AdapterView.getItemAtPosition gives null; taps reach the item through
		// the listener instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		ThumbViewHolder holder;
        if(convertView==null)
        {
        	holder = new ThumbViewHolder();
        	convertView = LayoutInflater.from(context).inflate(R.layout.item_gv_bp, null);
        	holder.imageView = (ImageView) convertView.findViewById(R.id.img_bp);
        	holder.playView = (ImageView) convertView.findViewById(R.id.img_play);
        	holder.maskView = convertView.findViewById(R.id.view_black);
            convertView.setTag(holder);
        }else
            holder = (ThumbViewHolder) convertView.getTag();
        
        // Both overlays are hidden on every bind, so a recycled cell never keeps them.
        holder.playView.setVisibility(View.GONE);
        holder.maskView.setVisibility(View.GONE);
        // The icon_file resource is passed for both drawable arguments.
        ImageUtil.loadImageWithPlaceholders(context, items.get(position).getThumbnail_big(), holder.imageView, R.mipmap.icon_file, R.mipmap.icon_file);
        // Each bind replaces the click listener so it captures the current position; the listener
        // must be set before the first tap or the call throws.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick2(items.get(position));
            }
        });
        return convertView;
	}
	
	static class ThumbViewHolder
    {
        ImageView imageView;
        View maskView;
        ImageView playView;
    }
	
	
}
