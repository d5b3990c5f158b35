package com.zenvolix.financing.client.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.i;
import com.bumptech.glide.request.b.d;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.user.Manager;
import com.zenvolix.financing.client.chat.ChatActivity;
import com.zenvolix.financing.client.utils.DensityUtil;
import com.zenvolix.financing.widget.CircleImageView;
import com.zenvolix.myzxing.AvatarImageMaker;

/**
 * One page of a recommended-manager carousel; manager must be set before onCreateView, because
 * bindData() reads it at once.
 */
public class RecommendManagerItemFragment extends BaseFragment {

    CircleImageView avatarView;
    RatingBar ratingBar;
    TextView nameView;
    TextView infoView;
    LinearLayout talkLayout;
    View maskView;
    private Manager manager;
    private View rootView;

    /**
     * Defaults to showing the mask overlay; it must be set before the view is created to take
     * effect.
     */
    boolean showMask = true;

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_recommend_manager_item, null);
        initViews();
        bindData();
        return rootView;
    }

    private void initViews() {
        avatarView = (CircleImageView) rootView.findViewById(R.id.header_iv);
        nameView = (TextView) rootView.findViewById(R.id.manager_name_tv);
        ratingBar = (RatingBar) rootView.findViewById(R.id.rating_bar);
        infoView = (TextView) rootView.findViewById(R.id.manager_info_tv);
        talkLayout = (LinearLayout) rootView.findViewById(R.id.talk_to_manager_layout);

        maskView = rootView.findViewById(R.id.mask_view);

    }

    private void bindData() {
        // A null or empty avatar URL falls back to a generated text avatar built from the display
        // name.
        if (manager.getAvatarUrl() != null && !manager.getAvatarUrl().equals("")) {

            i.b(mContext)
                    .a(manager.getAvatarUrl())
                    .a(R.drawable.default_avatar_shadow)
                    .d()
                    .a(new d(avatarView) {
                        @Override
                        protected void a(com.bumptech.glide.load.resource.a.b resource) {
                            super.a(resource);
                            // The drawable is cleared first so the view drops the placeholder
                            // before the loaded image is set.
                            avatarView.setImageDrawable(null);
                            avatarView.setImageDrawable(resource);
                        }
                    });
        } else {
            Bitmap bit = new AvatarImageMaker(mContext).createTextAvatar(manager.getDisplayName(),
                    DensityUtil.dip2px(mContext, 90), DensityUtil.dip2px(mContext, 90));
            avatarView.setImageBitmap(bit);
        }

        // Service level must read like "level3"; anything left after removing "level" that is not
        // an integer throws NumberFormatException.
        ratingBar.setRating(Integer.parseInt(manager.getServiceLevel().toString().replace("level", "")));
        nameView.setText(manager.getManagerCalledName());
        StringBuilder builder = new StringBuilder();
        // Bank name, sub-branch and title are joined with no separator.
        builder.append(manager.getmBankSerialize().getBankName()).append(manager.getmBankSerialize().getBankSubName()).append(manager.getManagerTitle());
        infoView.setText(builder.toString());

        talkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ChatActivity.class);
                intent.putExtra("user_id", String.valueOf(manager.getUserId()));
                startActivity(intent);
            }
        });
        if (showMask) {
            maskView.setVisibility(View.VISIBLE);
        } else {
            maskView.setVisibility(View.GONE);
        }
    }
}
