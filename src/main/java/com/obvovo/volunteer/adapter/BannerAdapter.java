/*
 * Supplies banner pages to a rolling view pager, each showing a banner image, its caption and a
 * "more" link. getView inflates a fresh page on every call and loads the image through the
 * Universal Image Loader singleton that the constructor configures. Tapping the page opens
 * ArticleDetailActivity for that banner. Tapping "more" opens ArticleListActivity with type "1".
 */
package com.obvovo.volunteer.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvovo.volunteer.R;
import com.obvovo.volunteer.activity.ArticleDetailActivity;
import com.obvovo.volunteer.activity.ArticleListActivity;
import com.obvovo.volunteer.model.BannerInfo;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.List;

public class BannerAdapter extends StaticPagerAdapter {

    private List<BannerInfo> bannerList;
    private LayoutInflater inflater = null;
    private Context context;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Same display settings as the article list, except that a null or empty image URL shows
     * no_pic.
     */
    DisplayImageOptions options;

    public BannerAdapter(Context context, List<BannerInfo> bannerList) {
        this.context = context;
        this.bannerList = bannerList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //加载初始化图片
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .resetViewBeforeLoading(true).showImageOnLoading(R.mipmap.img_loading)
                .showImageOnFail(R.mipmap.img_loading).showImageForEmptyUri(R.mipmap.no_pic)
                .build();

        // Thread priority 3 (NORM_PRIORITY 5 minus 2), LIFO loading, one cached size per image,
        // MD5-named disk files and a 2,097,152-byte memory cache; init on the shared singleton
        // sets these for the whole app's loader.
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
    public View getView(ViewGroup container, int position) {
        // A new view is inflated on each call with no recycling; position indexes bannerList
        // directly, so position 0 shows the first banner.
        View vi = inflater.inflate(R.layout.item_banner,container,false);
        ImageView img = (ImageView)vi.findViewById(R.id.item_banner_img);
        // FIT_XY stretches the image to fill the view, ignoring its aspect ratio.
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        TextView txtText = (TextView)vi.findViewById(R.id.item_banner_text);
        TextView txtMore = (TextView) vi.findViewById(R.id.txt_more);
        final BannerInfo bannerInfo = bannerList.get(position);
        //设置文字
        txtText.setText(bannerInfo.getBannerContent());
        //设置图片
        imageLoader.displayImage(bannerInfo.getImgUrl(),img, options);
        //设置按钮
        txtMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "more" link is the same for every banner; type "1" is the only extra it
                // passes.
                Intent intent = new Intent(context,ArticleListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("type","1");
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        //设置点击事件
        vi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,ArticleDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("articleId",bannerInfo.getArticleId());
                // The banner's caption is sent as articleTitle, so the detail page uses the
                // caption as its title.
                bundle.putString("articleTitle",bannerInfo.getBannerContent());
                bundle.putString("url",bannerInfo.getUrl());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        return vi;
    }

    @Override
    public int getCount() {
        // The page count follows the list size, so an empty list gives no pages.
        return bannerList.size();
    }
}
