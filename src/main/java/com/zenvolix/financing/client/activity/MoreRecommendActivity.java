/*
 * Shows recommended subjects as titled grids of cells, one grid per group, and keeps the user's
 * favorite subjects for the home page. onCreate binds the views and starts loadRecommendSubjects,
 * whose callback parses the server's subjectGroups into SubjectGroup and SubjectItem objects in
 * mSubjectGroups and then calls renderSubjects to rebuild every grid. Rendering marks items as
 * selected by matching them against the favorites stored by mApplication and, when mSaveOnRender
 * is set, writes a new favorite list back. In edit mode, tapping a cell toggles its selection
 * under a limit of three, and a successful return from the attestation flow reloads the data and
 * saves on the next render.
 */
package com.zenvolix.financing.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.bean.Option;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.zenvolix.financing.network.ApiErrorInfo;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.widget.GridMenuView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreRecommendActivity extends BaseFragmentActivity {

    @Bind(R.id.common_title_bar)
    CommonTitleBar      mTitleBar;

    @Bind(R.id.content_layout)
    LinearLayout        mContentLayout;

    @Bind(R.id.hint_text)
    TextView            mHintText;

    @Bind(R.id.hint_content)
    RelativeLayout      mHintContent;

    /**
     * Restores the normal hint text and gold background; toggleItemSelection posts it with a
     * two-second delay after the over-limit warning.
     */
    Runnable            mHintResetTask;
    Handler             mHandler;
    /**
     * Set by a successful return with request code 1001, so the render that follows the reload
     * also saves the favorites.
     */
    private boolean     mSaveOnRender = false;

    /**
     * Becomes true during rendering when any type 0 group holds a special item, and is forced
     * false while logged out; while false, each type 0 group gets the extra attestation cell.
     */
    boolean mHasVipAttestation = false;
    /**
     * When true, tapping an item cell toggles its selection instead of opening its product screen.
     */
    boolean mEditMode = false;

    /**
     * One group from the server: a type, a title shown above its grid, and its items in server
     * order; mGroupView holds the view built for it by the latest render.
     */
    class SubjectGroup {

        int                     mType;
        String                  mTitle;
        List<SubjectItem>       mItems = new ArrayList<>();
        LinearLayout            mGroupView;

        /**
         * A null object leaves the defaults: type 0, a null title and no items. An entry in
         * subjectItems that is not an object still adds an item, built from null.
         */
        SubjectGroup(JSONObject jsonObject) {
            if (jsonObject != null) {
                mType = jsonObject.optInt("type");
                mTitle = jsonObject.optString("title");

                JSONArray array = jsonObject.optJSONArray("subjectItems");
                if (array != null) {
                    for (int i = 0; i < array.length(); i ++) {
                        mItems.add(new SubjectItem(array.optJSONObject(i)));
                    }
                }
            }
        }

    }

    /**
     * One subject: the fields read from the server, followed by the cell views and the selection
     * flag that renderSubjects fills in.
     */
    class SubjectItem {
        int                     mType;
        int                     mGroupType;
        String                  mTitle;
        String                  mIconUrl;
        String                  mMessage;
        String                  mUrl;
        /**
         * Marks the special subject. Its presence in a type 0 group suppresses the attestation
         * cell and makes it the first favorite when saving.
         */
        boolean                 mSpecial;
        String                  mMenuTitle;
        String                  mMenuUrl;

        FrameLayout             mCellView;
        ImageView               mIconView;
        TextView                mTitleView;
        ImageView               mStateView;
        /**
         * Selection state read by countSelectedItems and when saving; it is set again from the
         * stored favorites on every render.
         */
        boolean                 mSelected;

        /**
         * Built with null for the attestation cell, in which case every field keeps its default.
         */
        SubjectItem(JSONObject jsonObject) {
            if (jsonObject != null) {
                mType = jsonObject.optInt("type");
                mGroupType = jsonObject.optInt("groupType");
                mTitle = jsonObject.optString("title");
                mIconUrl = jsonObject.optString("icon");
                mMessage = jsonObject.optString("message");
                mUrl = jsonObject.optString("url");
                mSpecial = jsonObject.optBoolean("specialSubject");
                mMenuTitle = jsonObject.optString("menuTitle");
                mMenuUrl = jsonObject.optString("menuUrl");
            }
        }

    }

    /**
     * Filled by the load callback and read by every render; cleared at the start of each load.
     */
    List<SubjectGroup> mSubjectGroups = new ArrayList<>();

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, and binding has to follow
        // it, because the views to bind exist only once the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_more_recommend);
        ButterKnife.bind(this);

        // The handler is created on the main thread here, so the posted hint resets run on that
        // thread.
        mHandler = new Handler();
        mHintResetTask = new Runnable() {
            @Override
            public void run() {
                mHintText.setText("你可以将最常用的3个应用放置在首页");
                mHintContent.setBackgroundColor(getResources().getColor(R.color.common_gold));
            }
        };

        mTitleBar.hideRightButton();
        mTitleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button reports RESULT_OK to the caller whether or not anything changed.
                MoreRecommendActivity.this.setResult(RESULT_OK);
                MoreRecommendActivity.this.finish();
            }
        });

        loadRecommendSubjects();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The attestation cell uses request code 1001 for both the login screen and the
        // attestation screen.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1001) {
                // The reload is asynchronous, so the flag set next is already in place when its
                // render runs; this screen then also finishes with RESULT_OK.
                loadRecommendSubjects();
                mSaveOnRender = true;
                setResult(RESULT_OK);
            } else if (requestCode == 1002) {
                // Rebuilds the grids from the data already loaded, without a new request.
                renderSubjects();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clears the groups before sending, so until a response arrives mSubjectGroups is empty while
     * the old grids stay on screen.
     */
    private void loadRecommendSubjects() {
        showProgressDialog();
        mSubjectGroups.clear();

        // cancelAll is given the same tag that the new request is sent with.
        mHttpService.cancelAll("get_all_recommend_subjects");
        mHttpService.getRecommendSubjects("get_all_recommend_subjects", new ApiClient.ApiCallback() {
            @Override
            public String[] getErrorArgs(String identifier, ApiErrorInfo errorInfo) {
                // Closes the dialog and shows the server's message; the empty array is returned as
                // the error arguments.
                closeProgressDialog();
                ToastUtil.showToast(mContext, errorInfo.getMessage(), Toast.LENGTH_SHORT);
                return new String[0];
            }

            @Override
            public void onSuccess(String identifier, JSONObject json) {
                // A response without subjectGroups is treated as a failure. An empty array still
                // counts as success and renders no grids.
                JSONArray array = json.optJSONArray("subjectGroups");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        SubjectGroup group = new SubjectGroup(array.optJSONObject(i));
                        mSubjectGroups.add(group);
                    }
                    closeProgressDialog();
                    renderSubjects();
                } else {
                    closeProgressDialog();
                    ToastUtil.showToast(mContext, "数据请求失败", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onError(String identifier, VolleyError error) {
                Controller.showNetworkError(mContext, error);
                closeProgressDialog();
            }
        });
    }

    /**
     * Rebuilds every grid from mSubjectGroups, sets each item's selection from the stored
     * favorites and, when mSaveOnRender is set, writes the favorites back.
     */
    private void renderSubjects() {

        mTitleBar.hideRightButton();


        // last special subject met while building the grids
        SubjectItem vipItem = null;
        List<SubjectItem> selectedItems = new ArrayList<>();
        mContentLayout.removeAllViews();

        // This first pass only decides whether the attestation cell is needed, and it must finish
        // before any grid is sized.
        for (SubjectGroup group : mSubjectGroups) {
            if (group.mType == 0) {
                for (int i = 0; i < group.mItems.size(); i ++) {
                    if (group.mItems.get(i).mSpecial) {
                        mHasVipAttestation = true;
                    }
                }
            }
        }

        // While logged out the attestation cell is always shown, so tapping it leads to the login
        // screen.
        if (!mApplication.isLoggedIn()) {
            mHasVipAttestation = false;
        }

        for (SubjectGroup group : mSubjectGroups) {
            // The content layout was emptied above and each render inflates fresh views, so the
            // item view fields refer to the latest grid.
            group.mGroupView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_recommend_subject, null);
            TextView titleText = (TextView) group.mGroupView.findViewById(R.id.subject_title);
            GridMenuView gridMenuView = (GridMenuView) group.mGroupView.findViewById(R.id.subject_grid);
            titleText.setText(group.mTitle);

            // Example: a type 0 group with three items and no special subject gets cellNum 4, so
            // cells 0 to 2 hold the items and cell 3 holds the attestation cell.
            int cellNum = group.mItems.size();

            // without a special subject the first group gets an extra attestation cell at its end
            if (group.mType == 0) {
                if (!mHasVipAttestation) {
                    cellNum = group.mItems.size() + 1;
                    gridMenuView.setCellNum(cellNum, false);
                } else {
                    gridMenuView.setCellNum(cellNum,false);
                }
            } else {
                gridMenuView.setCellNum(cellNum,false);
            }

            for (int index = 0; index < cellNum; index ++) {
                // Only the last cell of a type 0 group takes this branch, and only when that group
                // has the extra cell.
                if (!mHasVipAttestation && group.mType == 0 && cellNum-1 == index) {
                    // The attestation item gets no state view and no tag, so it never takes part
                    // in selection.
                    SubjectItem attestationItem = new SubjectItem(null);

                    attestationItem.mCellView = gridMenuView.getCell(index);
                    LayoutInflater.from(mContext).inflate(R.layout.item_recommend_item, attestationItem.mCellView,true);

                    attestationItem.mIconView = (ImageView) attestationItem.mCellView.findViewById(R.id.cell_icon);
                    attestationItem.mTitleView = (TextView) attestationItem.mCellView.findViewById(R.id.cell_title);

                    attestationItem.mIconView.setImageResource(R.drawable.vip_attestation_icn);
                    attestationItem.mTitleView.setText("专享认证");

                    attestationItem.mCellView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!mApplication.isLoggedIn()) {
                                Intent intent = new Intent(mContext, HomeLoginActivity.class);
                                // Both targets use request code 1001, so a successful return from
                                // either one reloads the subjects and saves favorites.
                                startActivityForResult(intent, 1001);
                            } else {
                                Intent intent = new Intent(mContext, VipAttestationActivity.class);
                                startActivityForResult(intent, 1001);
                            }
                        }
                    });
                } else if (index == group.mItems.size()) {
                    break;
                } else {
                    SubjectItem item = group.mItems.get(index);
                    item.mCellView = gridMenuView.getCell(index);
                    LayoutInflater.from(mContext).inflate(R.layout.item_recommend_item, item.mCellView, true);

                    item.mIconView = (ImageView) item.mCellView.findViewById(R.id.cell_icon);
                    item.mTitleView = (TextView) item.mCellView.findViewById(R.id.cell_title);
                    item.mStateView = (ImageView) item.mCellView.findViewById(R.id.cell_state);

                    Glide.with(mApplication).load(item.mIconUrl).dontAnimate().into(item.mIconView);
                    item.mTitleView.setText(item.mTitle);
                    // The tag lets the shared click handler find the item behind the tapped cell.
                    item.mCellView.setTag(item);
                    item.mCellView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SubjectItem subjectItem = (SubjectItem) v.getTag();
                            if (mEditMode) {
                                toggleItemSelection(subjectItem);
                            } else {
                                // Group type 0 also passes the message, url and menu extras. Type
                                // 1 opens the bank product screen, and any other type opens the
                                // subject product screen with only the title and ids.
                                if (subjectItem.mGroupType == 0) {
                                    Intent intent = new Intent(mContext,
                                            RecommendSubjectProductActivity.class);
                                    intent.putExtra("title", subjectItem.mTitle);
                                    intent.putExtra("groupId", subjectItem.mGroupType);
                                    intent.putExtra("itemId", subjectItem.mType);
                                    intent.putExtra("message", subjectItem.mMessage);
                                    intent.putExtra("url", subjectItem.mUrl);
                                    intent.putExtra("menuTitle", subjectItem.mMenuTitle);
                                    intent.putExtra("menuUrl", subjectItem.mMenuUrl);
                                    startActivity(intent);
                                } else if (subjectItem.mGroupType == 1) {
                                    Intent intent = new Intent(mContext,
                                            RecommendBankProductActivity.class);
                                    intent.putExtra("title", subjectItem.mTitle);
                                    intent.putExtra("groupId", subjectItem.mGroupType);
                                    intent.putExtra("itemId", subjectItem.mType);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(mContext,
                                            RecommendSubjectProductActivity.class);
                                    intent.putExtra("title", subjectItem.mTitle);
                                    intent.putExtra("groupId", subjectItem.mGroupType);
                                    intent.putExtra("itemId", subjectItem.mType);
                                    startActivity(intent);
                                }
                            }
                        }
                    });

                    // Matches the group's type and the item's type against the groupId and itemId
                    // of each stored favorite; the stored list is loaded again for each item.
                    if (isSubjectSelected(group.mType, item.mType)) {
                        item.mSelected = true;
                    } else {
                        item.mSelected = false;
                    }

                    // This list is built before the special-item step below, so a special item is
                    // in it only if it was already a stored favorite.
                    if (item.mSelected) {
                        selectedItems.add(item);
                    }

                    // From here on a special item counts as selected even when it is not stored,
                    // so countSelectedItems includes it.
                    if (item.mSpecial) {
                        vipItem = item;
                        item.mSelected = true;
                    }
                }
            }

            mContentLayout.addView(group.mGroupView);
        }

        if (mSaveOnRender) {
            // the special subject goes first; the fourth entry is dropped to keep three
            if (vipItem != null) {
                // The special subject is put first unless it is already in the list; with fewer
                // than three chosen nothing is dropped.
                if (!selectedItems.contains(vipItem)) {
                    // Example: stored favorites A, B, C and special V give [V, A, B, C]; C is then
                    // unselected and removed, which leaves [V, A, B].
                    selectedItems.add(0,vipItem);
                    if (selectedItems.size() > 3) {
                        // The dropped entry is unselected by matching its type against the items
                        // of type 0 groups only.
                        for (SubjectGroup group : mSubjectGroups) {
                            if (group.mType == 0) {
                                for (int i = 0; i < group.mItems.size(); i ++) {
                                    SubjectItem item = group.mItems.get(i);
                                    if (selectedItems.get(3).mType == item.mType) {
                                        group.mItems.get(i).mSelected = false;
                                    }
                                }
                            }
                        }
                        selectedItems.remove(3);
                    }
                }
            }

            // Only entries that are still selected become options, and only the special subject is
            // saved with selected set to true; the list is then handed to saveFavoriteSubjects.
            ArrayList<Option> options = new ArrayList<>();
            for (int i = 0; i < selectedItems.size(); i ++) {
                SubjectItem item = selectedItems.get(i);
                if (item.mSelected) {
                    Option option = new Option();
                    option.groupId = item.mGroupType;
                    option.itemId = item.mType;
                    option.subjectTitle = item.mTitle;
                    option.subjectMessage = item.mMessage;
                    option.subjectUrl = item.mUrl;
                    if (item.mSpecial) {
                        option.selected = true;
                    } else {
                        option.selected = false;
                    }
                    options.add(option);
                }
            }
            mApplication.saveFavoriteSubjects(options);
        }
    }


    /**
     * Flips one item's selection and its state icon. Selecting is refused once three items are
     * already selected, and both successful paths restore the normal hint.
     */
    private void toggleItemSelection(SubjectItem item) {
        if (item.mSelected) {
            item.mSelected = false;
            item.mStateView.setImageResource(R.drawable.icon_subject_normal);
            mHintText.setText("你可以将最常用的3个应用放置在首页");
            mHintContent.setBackgroundColor(getResources().getColor(R.color.common_gold));
        } else {
            int selectedNum = countSelectedItems();
            // The count includes a special item marked selected during rendering, so that item
            // uses up one of the three places.
            if (selectedNum >= 3) {
                mHintText.setText("常用应用不能多于3个");
                mHintContent.setBackgroundColor(getResources().getColor(R.color.common_text_red));
                // Removing the pending reset first means each refused tap restarts the two-second
                // window before the normal hint returns.
                mHandler.removeCallbacks(mHintResetTask);
                mHandler.postDelayed(mHintResetTask, 2000);
            } else {
                item.mSelected = true;
                item.mStateView.setImageResource(R.drawable.icon_subject_selected);
                mHintText.setText("你可以将最常用的3个应用放置在首页");
                mHintContent.setBackgroundColor(getResources().getColor(R.color.common_gold));
            }
        }
    }


    /**
     * Counts the selected items across all groups; the next render sets these flags again from the
     * stored favorites.
     */
    private int countSelectedItems() {
        int n = 0;
        for (SubjectGroup group : mSubjectGroups) {
            for (SubjectItem it : group.mItems) {
                if (it.mSelected) {
                    n ++;
                }
            }
        }
        return n;
    }

    /**
     * True when any stored favorite has both the given group id and the given item id; an empty
     * stored list gives false.
     */
    private boolean isSubjectSelected(int groupId, int itemId) {
        List<Option> options = mApplication.loadFavoriteSubjects();
        for (Option option : options) {
            if (option.groupId == groupId && option.itemId == itemId) {
                return true;
            }
        }
        return false;
    }

}
