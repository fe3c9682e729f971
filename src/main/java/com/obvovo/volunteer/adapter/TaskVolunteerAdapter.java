/*
 * Backs a list of the volunteers on a task. Each row shows the volunteer's name, phone, sign-in
 * time and sign-out time. It uses the same recycled-row pattern as TaskAdapter, with the holder
 * kept in the row's tag, and its rows have no click action.
 */
package com.obvovo.volunteer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvovo.volunteer.R;
import com.obvovo.volunteer.model.TaskVolunteerInfo;

import java.util.List;

public class TaskVolunteerAdapter extends BaseAdapter {

    /**
     * The caller's list is kept by reference, so the adapter shows its current contents once
     * notified.
     */
    private List<TaskVolunteerInfo> list;
    private Context context;
    private LayoutInflater inflater = null;

    public TaskVolunteerAdapter(Context context, List<TaskVolunteerInfo> list) {
        this.context = context;
        this.list = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not tied to a particular volunteer.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder viewHolder;
        // On a fresh row, the four text views are looked up once and kept in the holder for later
        // binds.
        if (vi == null) {
            vi = inflater.inflate(R.layout.item_task_volunteer, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.txtName = (TextView) vi.findViewById(R.id.item_name);
            viewHolder.txtTel = (TextView) vi.findViewById(R.id.item_tel);
            viewHolder.txtSignInTime = (TextView) vi.findViewById(R.id.item_sign_in_time);
            viewHolder.txtSignOutTime = (TextView) vi.findViewById(R.id.item_sign_out_time);
            vi.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) vi.getTag();
        }

        TaskVolunteerInfo info = list.get(position);
        viewHolder.txtName.setText(info.getName());
        viewHolder.txtTel.setText(info.getTel());
        // A time the server has not stamped yet arrives as the text "null".
        viewHolder.txtSignInTime.setText("签到：" + ("null".equals(info.getSignInTime()) ? "未签到" : info.getSignInTime()));
        viewHolder.txtSignOutTime.setText("签退：" + ("null".equals(info.getSignOutTime()) ? "未签退" : info.getSignOutTime()));
        return vi;
    }

    static class ViewHolder {
        TextView txtName;
        TextView txtTel;
        TextView txtSignInTime;
        TextView txtSignOutTime;
    }
}
