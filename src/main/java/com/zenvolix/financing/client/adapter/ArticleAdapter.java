/*
 * Feeds a RecyclerView of articles. Each row takes one of two layouts, chosen from the article's
 * type, and shows a title, an image and tags; normal rows also show a digest and two counts. The
 * adapter owns its article list: setArticles replaces the contents, addArticles appends, and both
 * refresh the whole list. onBindViewHolder sizes the big image area from the screen width, loads
 * the picture through Glide into a per-holder target, and rebuilds the tag strip through addTags
 * and createTagView. A tap on a row's content area reports the row position to the registered
 * listener.
 */
package com.zenvolix.financing.client.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.bean.Article;
import com.zenvolix.financing.utils.SystemUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder,
     * onBindViewHolder and createTagView; they match article type values 0 and 1.
     */
    private final int TYPE_NORMAL = 0; // 普通样式
    private final int TYPE_BIG_ICON = 1; // 大图样式

    /**
     * The backing list is filled and cleared in place, never replaced, so the reference returned
     * by getArticles stays the same across setArticles calls.
     */
    private List<Article> articles = new ArrayList<>();
    private Context context;

    /**
     * Optional; row taps are ignored while it is null.
     */
    private OnArticleClickListener listener;

    public ArticleAdapter(Context context) {
        this.context = context;
    }

    public void setListener(OnArticleClickListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the given items, so later changes to the caller's list do not reach the adapter until
     * the next set or add.
     */
    public void setArticles(List<Article> articles) {
        this.articles.clear();
        this.articles.addAll(articles);
        notifyDataSetChanged();
    }

    public void addArticles(List<Article> articles) {
        this.articles.addAll(articles);
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list; changing it without a notify call leaves the shown rows out
     * of step with the data.
     */
    public List<Article> getArticles() {
        return articles;
    }

    /**
     * Article type 1 uses the big image layout and type 0 the normal layout. Any other type maps
     * to the normal layout.
     */
    @Override
    public int getItemViewType(int position) {
        Article article = articles.get(position);
        int type = article.getType();
        if (type == 1) return TYPE_BIG_ICON;
        else if (type == 0) return TYPE_NORMAL;
        else return TYPE_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = null;
        if (viewType == TYPE_BIG_ICON) {
            item = LayoutInflater.from(context).inflate(R.layout.item_information_bigicon, null);
        } else if (viewType == TYPE_NORMAL) {
            item = LayoutInflater.from(context).inflate(R.layout.item_information_icon, null);
        }
        return new ArticleHolder(item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int type = getItemViewType(position);
        Article article = articles.get(position);
        final ArticleHolder articleHolder = (ArticleHolder) holder;
        if (type == TYPE_BIG_ICON) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Point outSize = new Point();
            wm.getDefaultDisplay().getSize(outSize);
            // Keeps a 750:400 width-to-height ratio for the big image: on a 1080-pixel-wide screen
            // the height is 1080 * 400 / 750 = 576 pixels.
            int iconHeight = (int) (outSize.x * 400.0f / 750.0f);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) articleHolder.bigIconLayout.getLayoutParams();
            // Changes the holder's existing layout params object rather than setting a new one.
            params.height = iconHeight;
        } else if (type == TYPE_NORMAL) {
            // Hides the digest when it is null or empty, so the row collapses instead of keeping a
            // blank line.
            if (article.getDigest() != null && !article.getDigest().isEmpty()) {
                articleHolder.digest.setVisibility(View.VISIBLE);
            } else {
                articleHolder.digest.setVisibility(View.GONE);
            }
            articleHolder.digest.setText(article.getDigest());
            // The like count is capped at "999+", while the view count is shortened to thousands,
            // so 1500 views show as "1.5k".
            articleHolder.likeCount.setText(formatCapped(article.getLikeCount()));
            articleHolder.laudCount.setText(formatCount(article.getViewCount()));
        }
        articleHolder.title.setText(article.getTitle());
        // Loads with the application context; the holder's previous load is cleared first, so a
        // late result cannot land on a recycled holder.
        if (articleHolder.imageTarget != null) Glide.clear(articleHolder.imageTarget);
        articleHolder.imageTarget = Glide.with(context.getApplicationContext()).load(article.getImage()).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                if (articleHolder.image != null && resource != null) {
                    articleHolder.image.setImageBitmap(resource);
                }
            }
        });
        // Passes the view type so the tag colours match the row style.
        addTags(article.getTags(), articleHolder.tagLayout, type);
        articleHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured when this row was last bound.
                if (listener != null) listener.onArticleClick(position);
            }
        });
    }

    /**
     * Values under 1000 print as they are. Larger values are divided by 1000 and printed with one
     * decimal plus "k": 12345 gives 12.345, shown as "12.3k".
     */
    private String formatCount(int originalCount) {
        if (originalCount < 1000) return originalCount + "";
        String thousands = new DecimalFormat("0.0").format(originalCount / 1000.0);
        return thousands + "k";
    }

    /**
     * Any count of 1000 or more shows as the fixed text "999+"; smaller counts, including
     * negatives, print unchanged.
     */
    private String formatCapped(int originalCount) {
        if (originalCount < 1000) return originalCount + "";
        return "999+";
    }

    /**
     * Parses tagStr as a JSON array and adds one tag view for each non-empty string among the
     * first two entries, so an empty entry there lowers the count instead of being replaced by a
     * later one. Old tag views are removed first because holders are reused. An empty array hides
     * the strip; if parsing throws JSONException, the strip stays empty and keeps whatever
     * visibility it had before.
     */
    private void addTags(String tagStr, LinearLayout tagLayout, int type) {
        tagLayout.removeAllViews();
        JSONArray tagArray = null;
        try {
            tagArray = new JSONArray(tagStr);
            if (tagArray != null) {
                if (tagArray.length() <= 0) {
                    tagLayout.setVisibility(View.GONE);
                    return;
                }
                tagLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < tagArray.length(); i++) {
                    if (i == 2) {
                        break;
                    }
                    String tag = tagArray.optString(i);
                    if (tag != null && !tag.isEmpty()) {
                        tagLayout.addView(createTagView(tag, type));
                    }
                }
            }
        } catch (JSONException e) {
        }
    }

    private TextView createTagView(String tagStr, int type) {
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(SystemUtils.dipToPx(context, 5), 0, 0, 0);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        textView.setText(tagStr);
        textView.setSingleLine();
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(SystemUtils.dipToPx(context, 5), 0,
                SystemUtils.dipToPx(context, 5),
                SystemUtils.dipToPx(context, 2));
        if (type == TYPE_NORMAL) {
            textView.setTextColor(context.getResources().getColor(R.color.common_text_red));
            textView.setBackgroundResource(R.drawable.bg_article_item_tag);
        } else {
            textView.setTextColor(context.getResources().getColor(R.color.common_white));
            textView.setBackgroundResource(R.drawable.bg_article_item_tag_whitle);
        }
        textView.setLayoutParams(params);
        return textView;
    }

    @Override
    public int getItemCount() {
        return articles != null ? articles.size() : 0;
    }

    /**
     * Holds the views of either row layout; imageTarget keeps the holder's current Glide target so
     * the next bind can clear it.
     */
    class ArticleHolder extends RecyclerView.ViewHolder {

        RelativeLayout contentLayout;
        ImageView image;
        TextView title;
        TextView digest;
        TextView likeCount;
        TextView laudCount;
        LinearLayout tagLayout;
        FrameLayout bigIconLayout;
        SimpleTarget<Bitmap> imageTarget;

        public ArticleHolder(View itemView) {
            super(itemView);
            contentLayout = (RelativeLayout) itemView.findViewById(R.id.content_layout);
            image = (ImageView) itemView.findViewById(R.id.image_iv);
            title = (TextView) itemView.findViewById(R.id.title_tv);
            digest = (TextView) itemView.findViewById(R.id.digest_tv);
            likeCount = (TextView) itemView.findViewById(R.id.like_count_tv);
            laudCount = (TextView) itemView.findViewById(R.id.laud_count_tv);
            tagLayout = (LinearLayout) itemView.findViewById(R.id.article_tag_layouts);
            bigIconLayout = (FrameLayout) itemView.findViewById(R.id.article_big_icon_layout);
        }
    }

    /**
     * Implemented by the hosting screen to react to the position of a tapped row.
     */
    public interface OnArticleClickListener {
        void onArticleClick(int pos);
    }
}
