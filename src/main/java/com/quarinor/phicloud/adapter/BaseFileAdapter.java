/*
 * Abstract list adapter base that holds a context and an optional item list, plus static helpers
 * that sort MIME type strings into display categories. getFileType returns one of the TYPE_
 * constants by trying the categories in a fixed order, calling isImageMime, isAudioMime and
 * isVideoMime along the way. The other ...Mime predicates are standalone checks with their own
 * string sets. The item list is shared with the caller rather than copied, so setItems and
 * clearItems empty the caller's list in place, and each change is followed by
 * notifyDataSetChanged.
 */
package com.quarinor.phicloud.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseFileAdapter<T> extends BaseAdapter {
    protected Context context;
    protected static final String TAG = BaseAdapter.class.getSimpleName();
    
    /**
     * Category codes run 0 through 9 in declaration order, each one more than the last: IMAGE is 0
     * and OTHER is 9. Callers compare getFileType results to them with ==.
     */
    public static int TYPE_IMAGE = 0, TYPE_AUDIO = TYPE_IMAGE + 1, TYPE_EXCEL = TYPE_AUDIO + 1, TYPE_PPT = TYPE_EXCEL + 1, TYPE_PDF = TYPE_PPT + 1, TYPE_WORD = TYPE_PDF + 1, TYPE_VIDEO = TYPE_WORD + 1, TYPE_ZIP = TYPE_VIDEO + 1, TYPE_TEXT = TYPE_ZIP + 1, TYPE_OTHER = TYPE_TEXT + 1;

    /**
     * Order decides overlaps: image, audio, spreadsheet, presentation, PDF, Word, video, archive,
     * plain text, else other. TextUtils.isEmpty is true for null, so null and "" give TYPE_OTHER.
     * Example: "application/octet-stream" fails the first six tests, then isVideoMime accepts it,
     * giving TYPE_VIDEO (6); "text/xml" reaches the spreadsheet test first, giving TYPE_EXCEL (2).
     * The archive and text tests use contains, so "text/plain; charset=utf-8" still gives
     * TYPE_TEXT, while "application/x-7z-compressed" falls through to TYPE_OTHER.
     */
    public static int getFileType(String mimetype)
    {
        if(TextUtils.isEmpty(mimetype) || mimetype.equals("unknowntype"))
            return TYPE_OTHER;

        if (isImageMime(mimetype)) {
            return TYPE_IMAGE;
        } else if (isAudioMime(mimetype)) {
            return TYPE_AUDIO;
        }
        else if(mimetype.equals("text/xml") || 
        		mimetype.equals("application/vnd.ms-excel") ||
        		mimetype.equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"))
        	return TYPE_EXCEL;
        else if(mimetype.equals("application/vnd.ms-powerpoint") ||
        		mimetype.equals("application/vnd.openxmlformats-officedocument.presentationml.presentation"))
        	return TYPE_PPT;
        else if(mimetype.equals("application/pdf"))
        	return TYPE_PDF;
        else if(mimetype.equals("application/msword") ||
        		mimetype.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document"))
        	return TYPE_WORD;
        else if(isVideoMime(mimetype))
        	return TYPE_VIDEO;
        else if(mimetype.contains("application/rar") || 
        		mimetype.contains("application/zip"))
        	return TYPE_ZIP;
        else if(mimetype.contains("text/plain"))
        	return TYPE_TEXT;
        else
        	return TYPE_OTHER;
    }

    /**
     * Returns true for any string containing "image/", which covers every listed exact match. A
     * null argument throws NullPointerException, so callers other than getFileType must screen
     * null first.
     */
    public static boolean isImageMime(String mimetype)
    {
        if ((mimetype.equals("image/png")||mimetype.equals("image/jpeg")|| mimetype.contains("image/")|| mimetype.equals("image/gif"))
        		|| (mimetype.contains("image/"))) {
            return true;
        }
        return false;
    }

    /**
     * Accepts anything containing "video/" plus three exact application types;
     * application/octet-stream is one of them, so generic binary data counts as video.
     */
    public static boolean isVideoMime(String mimetype)
    {
        if ((mimetype.contains("video/")) || mimetype.equals("application/vnd.dpgraph") 
        		|| mimetype.equals("application/metastream") 
        		|| mimetype.equals("application/octet-stream")) {
            return true;
        }
        return false;
    }

    public static boolean isAudioMime(String mimetype)
    {
        if ((mimetype.contains("audio/")) || mimetype.equals("application/ogg") 
        		|| mimetype.equals("application/x-project")) {
            return true;
        }
        return false;
    }

    /**
     * Uses exact equals only, so a value with parameters such as "text/plain; charset=utf-8" is
     * rejected here even though getFileType maps it to TYPE_TEXT.
     */
    public static boolean isDocumentMime(String mimetype)
    {
        if (mimetype.equals("application/msword") || 
        		mimetype.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document") || 
        		mimetype.equals("text/plain") || 
        		mimetype.equals("application/pdf")|| 
        		mimetype.equals("application/vnd.ms-powerpoint") || 
        		mimetype.equals("application/vnd.ms-works") 
        		) {
            return true;
        }
        return false;
    }

    public static boolean isSheetMime(String mimetype)
    {
        if (mimetype.equals("text/xml") || 
        		mimetype.equals("application/vnd.ms-excel") || 
        		mimetype.equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet") 
        		) {
            return true;
        }
        return false;
    }

    /**
     * Matches by contains and also accepts 7z, which getFileType leaves as TYPE_OTHER.
     */
    public static boolean isArchiveMime(String mimetype)
    {
        if (mimetype.contains("application/rar") ||
        		mimetype.contains("application/zip") ||
        		mimetype.contains("application/x-7z-compressed")) {
            return true;
        }
        return false;
    }

    /**
     * Stays null after the first two constructors; getCount and getItem treat null as an empty
     * list.
     */
    protected List<T> items;

    /**
     * 构造函数
     */
    protected BaseFileAdapter() {
    }

    public BaseFileAdapter(Context context) {
        this.context = context;
    }

    public BaseFileAdapter(Context context, List<T> items) {
        super();
        this.items = items;
        this.context = context;
    }

    public List<T> getItems()
    {
        return items;
    }

    /**
     * @param items the items to set
     */
    public void setItems(List<T> items) {
        // The list held before is cleared only when a different list object is passed in.
        if (items != this.items) {
            // clearItems empties the old list object itself, so any other holder of that list sees
            // it emptied, and one extra change notification fires before the swap.
            clearItems();
        }
        this.items = items;
        notifyDataSetChanged();
    }

    public void clearItems() {
        if (null != items) {
            items.clear();
        }
        notifyDataSetChanged();
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return null == items ? 0 : items.size();
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        // No bounds check: a position outside the list throws from List.get.
        return null == items ? null : items.get(position);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift when items are inserted or removed.
        return position;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.BaseAdapter#notifyDataSetChanged()
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

}
