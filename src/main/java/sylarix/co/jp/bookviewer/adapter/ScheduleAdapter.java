/*
 * Lists user schedules as rows of date and title, with a delete button whose visibility follows
 * the public edit-mode flag. Rows are recycled through a ViewHolder tag. Every bind rewrites all
 * three views, so a recycled row never keeps another item's state.
 */
package sylarix.co.jp.bookviewer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import sylarix.co.jp.bookviewer.entity.UserSchedule;
import sylarix.co.jp.pressurevessels.R;

import java.util.ArrayList;

public class ScheduleAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<UserSchedule> mUserScheduleList;
	/**
	 * getView reads this flag, so a change appears only once rows are rebound, for example after
	 * notifyDataSetChanged.
	 */
	public boolean mIsEditModeOn;

	public ScheduleAdapter(Context context,
			ArrayList<UserSchedule> listUserSchedule, boolean isEditMode) {
		mInflater = LayoutInflater.from(context);
		mUserScheduleList = listUserSchedule;
		mIsEditModeOn = isEditMode;
	}

	public int getCount() {
		return mUserScheduleList.size();
	}

	public Object getItem(int position) {
		return mUserScheduleList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		View row = convertView;
		UserSchedule userSchedule = mUserScheduleList.get(position);
		if (convertView == null) {
			row = mInflater.inflate(R.layout.schedule_item, null);
			holder.txtDate = (TextView) row.findViewById(R.id.txtDate);
			holder.txtTitle = (TextView) row.findViewById(R.id.txtTitle);
			holder.btnDelete = (ImageButton) row.findViewById(R.id.btnDeleteSch);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Tags the delete button with the row's current position so a click handler can tell which
		// schedule it belongs to. The tag is set on every bind because a recycled row moves
		// between positions.
		holder.btnDelete.setTag(position);
		holder.txtDate.setText(userSchedule.getDate());
		holder.txtTitle.setText(userSchedule.getTitle());
		holder.btnDelete.setVisibility(mIsEditModeOn?View.VISIBLE:View.GONE);

		return row;
	}

	class ViewHolder {
		TextView txtDate;
		TextView txtTitle;
		ImageButton btnDelete;
	}

}
