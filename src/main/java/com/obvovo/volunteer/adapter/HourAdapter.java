/*
 * Binds HourInfo records to rows showing a time and an hours value, reusing row views through a
 * ViewHolder stored in each view's tag.
 */
package com.obvovo.volunteer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvovo.volunteer.R;
import com.obvovo.volunteer.model.HourInfo;

import java.util.List;

public class HourAdapter extends BaseAdapter {

    private List<HourInfo> list;
    private Context context;
    private LayoutInflater inflater = null;

    public HourAdapter(Context context,List<HourInfo> list){
        this.context = context;
        this.list = list;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // Uses the position as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder viewHolder;
        // The row is inflated and its two text views looked up only when no recycled view is
        // passed in; otherwise the cached holder is reused.
        if(vi==null){
            vi = inflater.inflate(R.layout.item_hour, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.txtTime = (TextView) vi.findViewById(R.id.item_time);
            viewHolder.txtHours = (TextView)vi.findViewById(R.id.item_hour);
            vi.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) vi.getTag();
        }
        HourInfo hourInfo = list.get(position);
        viewHolder.txtTime.setText(hourInfo.getTime());
        // Both fields are rewritten on every bind, so a recycled row never keeps another record's
        // values.
        viewHolder.txtHours.setText(hourInfo.getHours());
        return vi;
    }

    static class ViewHolder{
        TextView txtTime;
        TextView txtHours;
    }
}
