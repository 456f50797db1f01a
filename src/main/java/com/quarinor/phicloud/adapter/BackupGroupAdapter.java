/*
 * Turns a flat list of FileItem objects into display rows, each holding at most three files that
 * share one creation day, and supplies those rows to a list widget where each row has its own
 * thumbnail grid. setFiles rebuilds all rows from scratch, appendFiles extends the existing rows
 * without regrouping them, and restoreState swaps in rows built earlier. The groups list and the
 * dates set are the shared state: getCount, getItem and getView read groups, and dates holds every
 * day seen so far so appendFiles can sort old and new days together. Thumbnail clicks reach the
 * listener set through setItemClickListener, either directly from each grid adapter or through
 * onItemClick2.
 */
package com.quarinor.phicloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.bean.DisplayBackupItem;
import com.quarinor.phicloud.bean.FileItem;
import com.quarinor.phicloud.util.DateSortFactory;
import com.quarinor.phicloud.util.DateUtils;
import com.quarinor.phicloud.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class BackupGroupAdapter extends BaseAdapter implements FileThumbAdapter.OnItemClickListener {

    /**
     * Handed to each FileThumbAdapter created in getView and called by onItemClick2; set it before
     * rows are first drawn, because existing view holders keep the listener they were built with.
     */
    private FileThumbAdapter.OnItemClickListener itemClickListener;
    private Context context;
    private List<DisplayBackupItem> groups;
    /**
     * Distinct creation days in yyyy-MM-dd form across all files grouped so far; appendFiles adds
     * to it rather than rebuilding it.
     */
    private HashSet<String> dates;

    public BackupGroupAdapter(Context context) {
        this.context = context;
        groups = new ArrayList<>();
        dates = new HashSet<>();
    }

    // Splits the files into rows of at most three items per day, newest dates as sorted by the comparator
    private void groupByDate(List<FileItem> files) {
        // Both are cleared so that a call fully replaces any earlier grouping.
        dates.clear();
        groups.clear();
        for (int i = 0; i < files.size(); i++){
            dates.add(DateUtils.formatDate(files.get(i).getCtime(), "yyyy-MM-dd"));
        }

        List<String> sortDate = new ArrayList<>();
        for (String date : dates) {
            sortDate.add(date);
        }
        // Only the order of days comes from the comparator; within one day, files keep their order
        // from the input list.
        Collections.sort(sortDate, DateSortFactory.getInstance().createComparator());
        List<FileItem> ssitems = new ArrayList<>();
        // The whole list is scanned once per day, so the cost grows with days times files, and a
        // row only ever holds files of one day.
        for (String temp: sortDate){
            for (int i = 0; i < files.size(); i++) {
                if (DateUtils.formatDate(files.get(i).getCtime(), "yyyy-MM-dd").equals(temp)) {
                    ssitems.add(files.get(i));
                }
                // A row is flushed when it reaches three files or when the scan hits the last
                // file. The last-index check also flushes a partial row at the end of each day, so
                // five files on one day give rows of three and two, and ssitems is empty when the
                // next day starts.
                if (ssitems.size() == 3 || i == files.size() - 1) {
                    // A copy is stored because ssitems is cleared and reused for the next row.
                    List<FileItem> ssitem = new ArrayList<>();
                    for (FileItem temp2 : ssitems) {
                        ssitem.add(temp2);
                    }
                    // Skips empty flushes, for example when a row filled to three before the end
                    // of the scan leaves nothing for the end-of-scan flush.
                    if (ssitem.size() > 0) {
                        groups.add(new DisplayBackupItem(temp, ssitem));
                    }

                    ssitems.clear();
                    continue;
                }
            }
        }
    }

    /**
     * Returns the index of the first row holding a file whose key equals the argument, or -1 if
     * none does; key must not be null because equals is called on it.
     */
    public int findGroupIndex(String key) {
        for (int i = 0; i < groups.size(); i++) {
            for (FileItem file : groups.get(i).getDisplayList()) {
                if (key.equals(file.getKey())) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void setItemClickListener(FileThumbAdapter.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void onItemClick2(FileItem item) {
        // setItemClickListener must have been called first, because the field is used without a
        // null check.
        itemClickListener.onItemClick2(item);
    }

    public void setFiles(List<FileItem> newFiles) {
        // Null or empty input leaves the current rows untouched. This method does not call
        // notifyDataSetChanged, so callers refresh the widget themselves.
        if (newFiles != null && newFiles.size() > 0) {
            groupByDate(newFiles);
        }
    }

    public void restoreState(List<DisplayBackupItem> backupGroups, HashSet<String> dateSet) {
        if (backupGroups != null && backupGroups.size() > 0) {
            // Adopts the given list and set by reference, so later changes made through this
            // adapter also change the caller's objects; a null or empty list is ignored, and
            // dateSet is then not applied either.
            this.groups = backupGroups;
            this.dates = dateSet;
        }
    }

    public void appendFiles(List<FileItem> newFiles) {
        // With no rows yet, this is the same as setFiles. Otherwise new files are placed after the
        // existing rows, which are never regrouped or reordered.
        if (groups.size() == 0) {
            setFiles(newFiles);
        } else {
            System.gc();

            List<String> sortDate = new ArrayList<>();
            for (int i = 0; i < newFiles.size(); i++){
                // New days are merged into dates so that the sorted list below covers both old and
                // new days.
                dates.add(DateUtils.formatDate(newFiles.get(i).getCtime(), "yyyy-MM-dd"));
            }
            for (String date : dates) {
                sortDate.add(date);
            }
            Collections.sort(sortDate, DateSortFactory.getInstance().createComparator());
            List<FileItem> ssitems = new ArrayList<>();

            // Marks the new files already put into the last row, so the day scans below do not add
            // them twice.
            boolean[] used = new boolean[newFiles.size()];
            String lastDate = groups.get(groups.size() - 1).getDate();
            // Fill up the last row first if it still has room
            if (groups.get(groups.size() - 1).getDisplayList().size()<3){
                // Only files of the last row's day qualify, and the loop stops once the row holds
                // three. The row's list is changed in place, so DisplayBackupItem must hold a
                // mutable list.
                for (int i = 0; i < newFiles.size(); i++) {
                    if (DateUtils.formatDate(newFiles.get(i).getCtime(), "yyyy-MM-dd").equals(lastDate)) {
                        groups.get(groups.size() - 1).getDisplayList().add(newFiles.get(i));
                        used[i] = true;
                    }
                    if (groups.get(groups.size() - 1).getDisplayList().size()==3){
                        break;
                    }
                }
            }
            // n becomes the position of the last row's day among the sorted days; days come from a
            // set, so there is at most one match, and n stays 0 if there is none.
            int n = 0;
            for (int i = 0; i < sortDate.size(); i++) {
                if (sortDate.get(i).equals(lastDate)) {
                    n = i;
                }
            }

            // Only days from n onward get new rows, so a new file whose day sorts before the last
            // row's day is not placed. Example: the last row is day D with two files, and the new
            // files are four on D and one on a later day E; the fill step adds one D file, the D
            // scan makes a row of three and the E scan makes a row of one.
            for (int j = n; j < sortDate.size(); j++) {
                String temp = sortDate.get(j);
                // Each scan skips the files already added to the last row.
                for (int i = 0; i < newFiles.size(); i++) {
                    if (!used[i] && DateUtils.formatDate(newFiles.get(i).getCtime(), "yyyy-MM-dd").equals(temp)) {
                        ssitems.add(newFiles.get(i));
                    }

                    // Same flush rule as in groupByDate: a row closes at three files or at the end
                    // of the scan, and empty flushes are skipped.
                    if (ssitems.size() == 3 || i == newFiles.size() - 1) {
                        List<FileItem> ssitem1 = new ArrayList<>();
                        for (FileItem temp2 : ssitems) {
                            ssitem1.add(temp2);
                        }
                        if (ssitem1.size() > 0) {
                            groups.add(new DisplayBackupItem(sortDate.get(j), ssitem1));
                        }

                        ssitems.clear();
                        continue;
                    }
                }
            }
            // Only this branch notifies; the setFiles branch above does not.
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BackupViewHolder viewHolder;
        // Views are inflated once per recycled row. The holder keeps the looked-up children and a
        // dedicated grid adapter, whose listener is fixed at this point.
        if (convertView == null) {
            viewHolder = new BackupViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_backup_main, null);
            viewHolder.monthText = (TextView) convertView.findViewById(R.id.tv_month);
            viewHolder.yearText = (TextView) convertView.findViewById(R.id.tv_year);
            viewHolder.dayLayout = (RelativeLayout) convertView.findViewById(R.id.rl_left);
            viewHolder.gridView = (NoScrollGridView) convertView.findViewById(R.id.gv_backup);
            viewHolder.gridAdapter = new FileThumbAdapter(context);
            viewHolder.gridAdapter.setListener(itemClickListener);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BackupViewHolder) convertView.getTag();
        }
        if (position-1 <= groups.size()) {
            try {
                // A row after the first hides the day label when it shares the previous row's day,
                // so a day spanning several rows shows its label once. INVISIBLE keeps the label's
                // space so the grids stay aligned, and every branch sets visibility because a
                // recycled view may carry the old state.
                if (position > 0) {
                    if (groups.get(position).getDate().equals(groups.get(position - 1).getDate())) {
                        viewHolder.dayLayout.setVisibility(View.INVISIBLE);
                    } else {
                        viewHolder.dayLayout.setVisibility(View.VISIBLE);
                    }
                } else if (position == 0) {
                    viewHolder.dayLayout.setVisibility(View.VISIBLE);
                }
                // The day is yyyy-MM-dd: substring(5) gives MM-dd, shown as MM.dd, and
                // substring(0, 4) gives the year. A shorter string throws, which is caught and
                // printed; the old label text stays, and the grid below is still filled.
                String temp = groups.get(position).getDate().substring(5);
                viewHolder.monthText.setText(temp.replace("-", "."));
                viewHolder.yearText.setText(groups.get(position).getDate().substring(0, 4));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The adapter is set again after its items change, so the grid rebuilds with this
            // row's files.
            viewHolder.gridAdapter.setItems(groups.get(position).getDisplayList());
            viewHolder.gridView.setAdapter(viewHolder.gridAdapter);
        }
        return convertView;
    }

    /**
     * Per-row view cache, stored as the row view's tag.
     */
    static class BackupViewHolder {
        TextView monthText;
        TextView yearText;
        NoScrollGridView gridView;
        RelativeLayout dayLayout;
        FileThumbAdapter gridAdapter;
    }
}
