/*
 * Binds a list of RankInfo rows to a list widget, where each row shows a rank, a head image, a
 * name and an hours text. The constructor builds the image display options and initializes the
 * process-wide ImageLoader singleton, which MainApplication also initializes. getView recycles row
 * views through a ViewHolder, so findViewById runs only when a row is first inflated.
 */
package com.obvovo.volunteer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvovo.volunteer.R;
import com.obvovo.volunteer.model.RankInfo;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.List;

public class RankAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater = null;
    private List<RankInfo> list;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;

    /**
     * The list is held by reference, and getCount and getView read it on each call, so the
     * caller's changes show up the next time the list redraws.
     */
    public RankAdapter(Context context, List<RankInfo> list) {
        this.context = context;
        this.list = list;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //图片显示的情况
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .resetViewBeforeLoading(true)
                .showImageOnLoading(R.mipmap.img_loading)
                .showImageOnFail(R.mipmap.img_loading)
                .showImageForEmptyUri(R.mipmap.img_empty)
                .build();

        // The memory cache is capped at 2 * 1024 * 1024 = 2,097,152 bytes. Loader threads run at
        // priority 5 - 2 = 3, below normal, so image work yields to the UI thread.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory() //同一图片只缓存一种尺寸
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(options)
                .memoryCacheSize(2 * 1024 * 1024)
                .build();

        imageLoader.init(config);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    /**
     * The row position doubles as its id, so the id of an item changes when it moves in the list.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View v, ViewGroup viewGroup) {

        ViewHolder viewHolder;
        View vi = v;
        // A null convertView means no recycled row is available. A fresh row is inflated and its
        // children are cached in a ViewHolder stored as the tag; otherwise the tag saved at that
        // earlier inflation is reused.
        if (v == null) {
            //创建holer
            vi = inflater.inflate(R.layout.item_rank, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.txtRank = (TextView) vi.findViewById(R.id.item_rank);
            viewHolder.imgHead = (ImageView) vi.findViewById(R.id.item_head);
            viewHolder.txtName = (TextView) vi.findViewById(R.id.item_name);
            viewHolder.txtHours = (TextView) vi.findViewById(R.id.item_hour);
            vi.setTag(viewHolder);
        } else {
            //取出tag
            viewHolder = (ViewHolder) vi.getTag();
        }

        //赋值
        RankInfo rankInfo = list.get(i);
        viewHolder.txtRank.setText(String.valueOf(rankInfo.getRank()));
        // resetViewBeforeLoading clears a recycled row's old head image before the new load
        // starts, and an empty URI shows img_empty instead of loading.
        imageLoader.displayImage(rankInfo.getUserHead(), viewHolder.imgHead, options);
        viewHolder.txtName.setText(rankInfo.getUserName());
        viewHolder.txtHours.setText(rankInfo.getUserHour());

        return vi;
    }

    /**
     * Holds the four child views of one inflated row, so rows can be refilled without searching
     * the view tree again.
     */
    static class ViewHolder {
        TextView txtRank;
        ImageView imgHead;
        TextView txtName;
        TextView txtHours;
    }
}
