/*
 * Backs a list view of tasks, showing each task's name in a row. Rows are recycled, keeping their
 * inflated view and a ViewHolder stored in the row's tag so findViewById runs once per row.
 * Tapping a row opens TaskDetailActivity with the task's id under the extra key "taskId".
 */
package com.obvovo.volunteer.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvovo.volunteer.R;
import com.obvovo.volunteer.activity.TaskDetailActivity;
import com.obvovo.volunteer.model.TaskInfo;

import java.util.List;

public class TaskAdapter extends BaseAdapter {

    /**
     * The caller's list is kept by reference, not copied. Changes to it appear in the list once
     * the caller notifies the adapter.
     */
    private List<TaskInfo> list;
    private Context context;
    private LayoutInflater inflater = null;

    public TaskAdapter(Context context, List<TaskInfo> list) {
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
        // The position serves as the id, so an id follows the row's place in the list, not the
        // task.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder viewHolder;
        // convertView is null when there is no row to recycle. A new row is then inflated without
        // attaching it to parent, which the list does itself, and its holder is stored as the tag.
        if (vi == null) {
            vi = inflater.inflate(R.layout.item_task, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.txtTaskName = (TextView) vi.findViewById(R.id.txt_task_name);
            vi.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) vi.getTag();
        }

        final TaskInfo taskInfo = list.get(position);
        viewHolder.txtTaskName.setText(taskInfo.getTaskName());

        // The listener is set again on every bind, so a recycled row always opens the task it
        // currently shows.
        vi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TaskDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("taskId", taskInfo.getTaskId());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        return vi;
    }

    static class ViewHolder {
        TextView txtTaskName;
    }
}
