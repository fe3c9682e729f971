/*
 * Binds a list of ArticleInfo items to article rows showing title, content and an image loaded by
 * the Universal Image Loader singleton. The constructor builds the display options and initializes
 * that shared loader. getView reuses row views through a ViewHolder kept in each view's tag.
 * Tapping a row opens ArticleDetailActivity with the article's id, title and url.
 */
package com.obvovo.volunteer.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvovo.volunteer.R;
import com.obvovo.volunteer.activity.ArticleDetailActivity;
import com.obvovo.volunteer.model.ArticleInfo;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.List;

public class ArticleAdapter extends BaseAdapter {

    private List<ArticleInfo> list;
    private Context context;
    private LayoutInflater inflater = null;
    /**
     * getInstance returns a process-wide singleton, so the configuration passed to init here
     * applies to every user of the loader.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Shows img_loading while an image loads and when it fails, and img_empty when the URL is null
     * or empty; resetViewBeforeLoading clears a recycled ImageView so it does not briefly show the
     * previous row's picture.
     */
    DisplayImageOptions options;

    public ArticleAdapter(Context context,List<ArticleInfo> list){
        this.list = list;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //加载初始化图片
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .resetViewBeforeLoading(true).showImageOnLoading(R.mipmap.img_loading)
                .showImageOnFail(R.mipmap.img_loading).showImageForEmptyUri(R.mipmap.img_empty)
                .build();

        // Thread priority is NORM_PRIORITY-2, i.e. 5-2 = 3, below the UI; only one size per image
        // is kept in memory; disk files are named by the MD5 of the URI; LIFO loads the latest
        // request first, favouring rows just scrolled into view; the memory cache is capped at
        // 2*1024*1024 = 2,097,152 bytes.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context) //创建ImageLoaderConfiguration配置对象
                .threadPriority(Thread.NORM_PRIORITY-2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(options)
                .memoryCacheSize(2*1024*1024)
                .build();

        //初始化ImageLoader工具类
        imageLoader.init(config);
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
        // convertView is null only when no recycled row is available; then the row is inflated and
        // its child views are looked up once and kept in the tag, so later binds skip
        // findViewById.
        if(vi==null){
            vi = inflater.inflate(R.layout.item_article, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.imgArticleImg = (ImageView) vi.findViewById(R.id.article_img);
            viewHolder.txtArticleTitle = (TextView) vi.findViewById(R.id.txt_article_title);
            viewHolder.txtArticleContent = (TextView) vi.findViewById(R.id.txt_article_content);
            vi.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) vi.getTag();
        }

        final ArticleInfo articleInfo = list.get(position);

        viewHolder.txtArticleContent.setText(articleInfo.getArticleContent());
        viewHolder.txtArticleTitle.setText(articleInfo.getArticleTitle());

        //加载图片
        imageLoader.displayImage(articleInfo.getArticleImg(),viewHolder.imgArticleImg, options);

        // The listener is replaced on every bind so a recycled row opens the article it now shows;
        // articleInfo is final so the listener captures this position's item.
        vi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,ArticleDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("articleId",articleInfo.getArticleId());
                bundle.putString("articleTitle",articleInfo.getArticleTitle());
                bundle.putString("url",articleInfo.getUrl());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        return vi;
    }

    static class ViewHolder{
        ImageView imgArticleImg;
        TextView txtArticleTitle;
        TextView txtArticleContent;
    }
}
