/*
 * Shows one recommended manager as a card: an avatar, a star rating, the name, a bank-and-title
 * line, a chat button and an optional mask overlay. setManager must be called before the view is
 * created, because onCreateView runs bindData and bindData reads the manager straight away. The
 * avatar is loaded from the manager's URL when one is given. Otherwise a text avatar is drawn from
 * the display name.
 */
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.user.Manager;
import com.zenvolix.financing.client.chat.ChatActivity;
import com.zenvolix.financing.utils.SystemUtils;
import com.soldalix.android.androidcommon.widget.RoundImageView;
import com.zenvolix.myzxing.AvatarImageMaker;

public class RecommendManagerItemFragment extends BaseFragment {

    RoundImageView avatarView;
    RatingBar ratingBar;
    TextView nameView;
    TextView infoView;
    LinearLayout talkLayout;
    View maskView;
    private Manager manager;
    private View rootView;

    /**
     * Read only in bindData, so a change takes effect only if it is made before onCreateView runs.
     */
    boolean showMask = true;

    public void setManager(Manager manager) {
        this.manager = manager;
    }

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
        avatarView = (RoundImageView) rootView.findViewById(R.id.header_iv);
        nameView = (TextView) rootView.findViewById(R.id.manager_name_tv);
        ratingBar = (RatingBar) rootView.findViewById(R.id.rating_bar);
        infoView = (TextView) rootView.findViewById(R.id.manager_info_tv);
        talkLayout = (LinearLayout) rootView.findViewById(R.id.talk_to_manager_layout);

        maskView = rootView.findViewById(R.id.mask_view);

    }

    private void bindData() {
        // A null or empty URL falls back to a generated 90dp square text avatar.
        if (manager.getAvatarUrl() != null && !manager.getAvatarUrl().equals("")) {

            Glide.with(mContext)
                    .load(manager.getAvatarUrl())
                    .placeholder(R.drawable.default_avatar_shadow)
                    .dontAnimate()
                    .into(new GlideDrawableImageViewTarget(avatarView) {
                        @Override
                        protected void setResource(com.bumptech.glide.load.resource.drawable.GlideDrawable resource) {
                            super.setResource(resource);
                            // The image is cleared and then set again with the loaded drawable
                            // after the superclass has applied it.
                            avatarView.setImageDrawable(null);
                            avatarView.setImageDrawable(resource);
                        }
                    });
        } else {
            Bitmap bit = new AvatarImageMaker(mContext).createTextAvatar(manager.getDisplayName(),
                    SystemUtils.dipToPx(mContext, 90), SystemUtils.dipToPx(mContext, 90));
            avatarView.setImageBitmap(bit);
        }

        // The service level's text, with "level" removed, is parsed as the star count. For
        // example, "level4" gives 4 stars. Any other leftover text makes Integer.parseInt throw
        // NumberFormatException.
        ratingBar.setRating(Integer.parseInt(manager.getServiceLevel().toString().replace("level", "")));
        nameView.setText(manager.getManagerCalledName());
        StringBuilder builder = new StringBuilder();
        // Bank name, branch name and title are joined with no separators between them.
        builder.append(manager.getmBankSerialize().getBankName()).append(manager.getmBankSerialize().getBankSubName()).append(manager.getManagerTitle());
        infoView.setText(builder.toString());

        talkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ChatActivity.class);
                // The chat screen gets the manager's user id as a string extra under "user_id".
                intent.putExtra("user_id", String.valueOf(manager.getUserId()));
                startActivity(intent);
            }
        });
        // The mask is shown by default, because showMask starts as true.
        if (showMask) {
            maskView.setVisibility(View.VISIBLE);
        } else {
            maskView.setVisibility(View.GONE);
        }
    }
}
