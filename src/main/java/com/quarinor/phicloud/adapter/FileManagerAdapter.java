/*
 * List adapter for file entries that shows a name, an icon chosen from the entry's MIME type, a
 * play overlay for video and a selection checkbox. It keeps its own list in files and its own
 * context in context2; getCount, getItem and getView read only these, while the inherited items
 * and context stay null unless the base setItems is called. Selection lives in each FileBean's
 * selected flag: checkbox clicks, selectAll and deselectAll change it and then call
 * selectionListener, which must be set before any of them runs. An entry with an empty MIME string
 * is treated as a folder: it gets the folder icon and selectAll skips it.
 */
package com.quarinor.phicloud.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.bean.FileBean;
import com.quarinor.phicloud.util.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件管理适配器
 *
 */
public class FileManagerAdapter extends BaseFileAdapter<FileBean>  {

    /**
     * OnSelectionChangedListener -- 选中监听
     *
     */
    public interface OnSelectionChangedListener {

        /**
         * Carries no arguments; implementations read the new state back, for example through
         * getSelectedFiles.
         */
        public void onSelectionChanged();
    }

    private Context context2;
    private OnSelectionChangedListener selectionListener;
    private List<FileBean> files;

    /**
     * The base no-argument constructor runs implicitly, so inherited fields stay null; the list is
     * held by reference.
     */
    public FileManagerAdapter(Context context, List<FileBean> items) {
        this.context2 = context;
        this.files = items;
    }

    /**
     * Unlike getCount there is no null check, so with files null this throws.
     */
    public FileBean getFile(int position) {
        return files.get(position);
    }

    @Override
    public List<FileBean> getItems() {
        // Returns the base class list, not files.
        return super.getItems();
    }

    public void setSelectionListener(OnSelectionChangedListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Replaces the reference only; unlike the base setItems, the old list is not cleared.
     */
    public void setFiles(List<FileBean> files) {
        this.files = files;
        notifyDataSetChanged();
    }

   
    /**
     * Builds new FileBean objects carrying only MIME and path, so other fields such as name and
     * the selected flag are whatever a new FileBean holds. Returns an empty list when nothing is
     * selected.
     */
    public ArrayList<FileBean> getSelectedFiles() {
        ArrayList<FileBean> selectedPaths = new ArrayList<FileBean>();
        for (int i = 0; i < files.size(); i++) {
            FileBean entry = files.get(i);
            if (entry.isSelected()) {
            	FileBean fb = new FileBean();
                fb.setMime(entry.getMime());
                fb.setDir(entry.getDir());
                selectedPaths.add(fb);
            }
        }
        return selectedPaths;
    }

    /**
     * An entry whose getMime() is null throws here.
     */
    public void selectAll() {
        for (int i = 0; i < files.size(); i++) {
            if (!files.get(i).getMime().equals("")) 
            	files.get(i).setSelected(true);
        }
        selectionListener.onSelectionChanged();
        notifyDataSetChanged();
    }

    public void deselectAll() {
        for (int i = 0; i < files.size(); i++) {
            files.get(i).setSelected(false);
        }
        // The listener is told before the redraw is requested; with no listener set this throws
        // and the redraw never happens.
        selectionListener.onSelectionChanged();
        notifyDataSetChanged();
    }

    /**
     * 条目总数量
     */
    @Override
    public int getCount() {
        return files == null ? 0 : files.size();
    }

    /**
     * 条目实体
     */
    @Override
    public Object getItem(int position) {
        return getFile(position);
    }

    /**
     * 条目Id
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 界面绘制
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FileViewHolder holder;
        if (convertView == null) {
            holder = new FileViewHolder();
            // Inflating with a null parent means the root layout params in the item layout are not
            // applied.
            convertView = LayoutInflater.from(context2).inflate(R.layout.adapter_file_manager, null);
            holder.iconView = (ImageView) convertView.findViewById(R.id.img_folder);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb);
            holder.sizeText = (TextView) convertView.findViewById(R.id.tv_size);
            holder.playView = (ImageView) convertView.findViewById(R.id.img_play);
            convertView.setTag(holder);
        } else {
            holder = (FileViewHolder) convertView.getTag();
        }
        
        final FileBean file = files.get(position);
        // Below API 23 names lose their spaces, and names over 35 characters show the first 9,
        // "...", and the last 10 characters; a 40-character name shows as 22 characters. The
        // length test and the substrings use the unmodified name, so a shortened name keeps its
        // spaces. Any exception is printed and the text set before it stays.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
	        try {
	        	 holder.nameText.setText(file.getName().toString().replace(" ", ""));
	        	 if(file.getName().toString().length() > 35)
	        	 {
	        		 String name = file.getName().toString();
	        		 holder.nameText.setText(name.substring(0, 9) + "..." + 
	        				 name.substring(name.length() - 10, name.length()));	
	        	 }
	        } catch (Exception e) {
				e.printStackTrace();
			}
		}else
			 holder.nameText.setText(file.getName());

        // A path that does not exist is not a directory either, so it also gets a visible
        // checkbox. INVISIBLE keeps the checkbox's space so rows line up.
        if (!new File(file.getDir()).isDirectory()) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.INVISIBLE);
        }
        // setChecked does not fire the click listener, so restoring the state of a recycled row
        // sends no selection callback.
        holder.checkBox.setChecked(file.isSelected());
        // A new listener on each bind, so a recycled checkbox toggles the entry now bound to it
        // rather than an earlier one.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {

            /**
             * 条目选中与非选中触发事件
             */
            @Override
            public void onClick(View v) {
                // The CheckBox flips its own checked state on click; this keeps the bean flag in
                // step with it.
                if (file.isSelected()) {
                    file.setSelected(false);
                } else {
                    file.setSelected(true);
                }
                selectionListener.onSelectionChanged();
            }
        });
        // 获取icon
        if (file.getMime().equals("")) {
            // Folders are tested first because getFileType("") would give TYPE_OTHER and the
            // default icon.
            holder.iconView.setImageResource(R.mipmap.filelist_icon_folder);
            holder.playView.setVisibility(View.GONE);
        } else if (getFileType(file.getMime()) == TYPE_IMAGE) {
        	holder.playView.setVisibility(View.GONE);
        	// The file itself is loaded as the thumbnail, with the PNG icon as the fallback
        	// resource.
        	ImageUtil.loadImage(context2, file.getDir(), holder.iconView, R.mipmap.filelist_icon_png);
        } else if (getFileType(file.getMime()) == TYPE_AUDIO) {
        	holder.playView.setVisibility(View.GONE);
            holder.iconView.setImageResource(R.mipmap.icon_myfie_music);
        } else if (getFileType(file.getMime()) == TYPE_VIDEO){
        	// Video rows show the play overlay over a thumbnail loaded from the file path; since
        	// isVideoMime accepts application/octet-stream, such files land here too.
        	holder.playView.setVisibility(View.VISIBLE);
        	ImageUtil.loadImage(context2, file.getDir(), holder.iconView, R.mipmap.filelist_icon_video);
        } else if (getFileType(file.getMime()) == TYPE_EXCEL) {
            holder.playView.setVisibility(View.GONE);
            holder.iconView.setImageResource(R.mipmap.filelist_icon_xls);
        } else if (getFileType(file.getMime()) == TYPE_PPT) {
        	holder.playView.setVisibility(View.GONE);
            holder.iconView.setImageResource(R.mipmap.filelist_icon_ppt);
        } else if (getFileType(file.getMime()) == TYPE_PDF) {
        	holder.playView.setVisibility(View.GONE);
            holder.iconView.setImageResource(R.mipmap.filelist_icon_pdf);
        } else if (getFileType(file.getMime()) == TYPE_WORD) {
        	holder.playView.setVisibility(View.GONE);
            holder.iconView.setImageResource(R.mipmap.filelist_icon_word);
        } else if (getFileType(file.getMime()) == TYPE_ZIP) {
        	holder.playView.setVisibility(View.GONE);
            holder.iconView.setImageResource(R.mipmap.filelist_icon_zip);
        } else if (getFileType(file.getMime()) == TYPE_TEXT) {
        	holder.playView.setVisibility(View.GONE);
            holder.iconView.setImageResource(R.mipmap.filelist_icon_txt);
        } else {
        	holder.playView.setVisibility(View.GONE);
            holder.iconView.setImageResource(R.mipmap.filelist_icon_def);
        }
        return convertView;
    }

    private class FileViewHolder {
        private ImageView iconView;
        private TextView nameText;
        private TextView sizeText;
        private ImageView playView;
        private CheckBox checkBox;
    }

}
