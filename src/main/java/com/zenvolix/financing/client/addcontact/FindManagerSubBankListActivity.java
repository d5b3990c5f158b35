/*
 * Lets the user pick one branch of a bank from a paged, pull-to-refresh list and returns the
 * chosen branch to the calling screen. onCreate reads the bank id and optional icon URL from the
 * intent, wires the list and requests the first page at once. Pulling down empties the accumulated
 * list and asks for page one again, and scrolling near the end asks for the next page, keyed by
 * the id of the last branch shown. Replies go from onSuccess into LoadBranchesTask, which parses
 * branches off the main thread into the shared subBanks list and then copies that whole list into
 * the adapter.
 */
package com.zenvolix.financing.client.addcontact;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.BankSub;
import com.zenvolix.financing.client.activity.BaseFragmentActivity;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.http.FinancingHttpClient;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself as the ApiCallback to FinancingHttpClient, so branch replies arrive in onSuccess
 * and onError.
 */
public class FindManagerSubBankListActivity extends BaseFragmentActivity implements ApiClient.ApiCallback {
    private PullToRefreshRecyclerView refreshList;
    private FindManagerSubBankListActivity.SubBankAdapter adapter;
    /**
     * Read once from the bank_id extra and sent as bankId with every page request.
     */
    private String bankId;
    /**
     * Id the server marked as nearest in the latest parsed reply, or 0 when the reply lacks it,
     * since optInt defaults to 0. It is written on the task's background thread and read while
     * rows are bound, to show the nearest tag.
     */
    private int nearestBranchId;
    // Highest visible position that already triggered loading the next page
    private int loadedCount;
    /**
     * When this is non-null and non-empty, every row shows this image; otherwise each row looks up
     * the icon of its own bank.
     */
    private String iconUrl;
    /**
     * Set while a LoadBranchesTask parses or applies a reply; both load methods do nothing while
     * it is true.
     */
    private boolean loading = false;
    /**
     * Branches gathered across all pages since the last refresh. The task appends to it, and the
     * adapter then receives its elements in a list of its own.
     */
    List<BankSub> subBanks = new ArrayList();
    private CommonTitleBar titleBar;

    public FindManagerSubBankListActivity() {
    }

    protected boolean skipStatistic() {
        return false;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1 is Window.FEATURE_NO_TITLE, and it must be requested before setContentView or the
        // platform throws.
        this.requestWindowFeature(1);
        this.setContentView(R.layout.activity_subbank_list);
        this.bankId = this.getIntent().getStringExtra("bank_id");
        this.iconUrl = this.getIntent().getStringExtra("icon_url");
        this.refreshList = (PullToRefreshRecyclerView)this.findViewById(R.id.subbankList_lv);
        this.titleBar = (CommonTitleBar)this.findViewById(R.id.selete_commonbar_by_subbank);
        this.titleBar.setTitleText(this.getString(R.string.selete_subank));
        this.titleBar.getLeftButton().setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                FindManagerSubBankListActivity.this.finish();
            }
        });
        this.titleBar.hideRightButton();
        // The adapter starts with its own empty list and is filled only by applyBranchResult.
        this.adapter = new FindManagerSubBankListActivity.SubBankAdapter(new ArrayList());
        ((RecyclerView)this.refreshList.getRefreshableView()).setAdapter(this.adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.mContext);
        // 1 selects vertical orientation.
        layoutManager.setOrientation(1);
        ((RecyclerView)this.refreshList.getRefreshableView()).setLayoutManager(layoutManager);
        // Only pull-down refresh is enabled; the next page comes from the scroll listener instead
        // of a pull from the end.
        this.refreshList.setMode(Mode.PULL_FROM_START);
        this.refreshList.setOnRefreshListener(new OnRefreshListener<RecyclerView>() {
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                Date dt = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                // The pull label becomes the time of this refresh, as year-month-day hour:minute,
                // and is shown on the next pull.
                String label = sdf.format(dt);
                refreshView.getLoadingLayoutProxy().setPullLabel(label);
                // The list is emptied now so the reply rebuilds it from page one, while the
                // adapter keeps showing the old rows until then. Resetting loadedCount lets paging
                // trigger again.
                FindManagerSubBankListActivity.this.subBanks.clear();
                FindManagerSubBankListActivity.this.loadedCount = 0;
                FindManagerSubBankListActivity.this.loadBranches();
            }
        });
        ((RecyclerView)this.refreshList.getRefreshableView()).addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleCount = recyclerView.getChildCount();
                int totalCount = recyclerView.getLayoutManager().getItemCount();
                // Child count plus first visible position gives roughly the position just past the
                // last visible row. Example: with 20 items, first visible position 12 and 7 rows
                // on screen this is 19, and 19 >= 18, so a page loads if the stored value is below
                // 18 and nothing is loading.
                int loadedCount = visibleCount + ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                // Any position at or past two before the end loads more; the stored position keeps
                // the same page from loading twice.
                if(loadedCount >= totalCount - 2 && totalCount > 0 && FindManagerSubBankListActivity.this.loadedCount < totalCount - 2 && !FindManagerSubBankListActivity.this.loading) {
                    // Storing 19 against 20 items blocks further triggers, because 19 < 18 is
                    // false. Once a page grows the list to 40, 19 < 38 allows the next trigger.
                    FindManagerSubBankListActivity.this.loadedCount = loadedCount;
                    FindManagerSubBankListActivity.this.loadMoreBranches();
                }

            }
        });
        // The first page is requested as soon as the screen is built.
        this.loadBranches();
    }

    /**
     * Requests the first page, with sinceLastId 0 and 20 items, for the location held in the
     * account user's stored X and Y.
     */
    public void loadBranches() {
        if(!this.loading) {
            Map params = new HashMap();
            params.put("bankId", this.bankId);
            params.put("latitude", this.mApplication.getAccountUser().getLocationX());
            params.put("longitude", this.mApplication.getAccountUser().getLocationY());
            params.put("sinceLastId", "0");
            params.put("pageSize", "20");
            // Shows the blocking dialog, then cancels queued requests tagged locBranches (the tag
            // onSuccess handles) before issuing the new one.
            this.showProgressDialog();
            FinancingHttpClient.getInstance().cancelAll("locBranches");
            FinancingHttpClient.getInstance().getBranches(params, this);
        }

    }

    /**
     * Requests the page after the last row the adapter holds. Unlike loadBranches, it shows no
     * dialog and cancels nothing.
     */
    public void loadMoreBranches() {
        if(!this.loading) {
            // With no rows there is no id to page from, so it shows a toast and sends no request.
            if(this.adapter == null || this.adapter.getSubBanks() == null || this.adapter.getSubBanks().size() == 0) {
                Toast.makeText(this.mContext, "更新列表出错", Toast.LENGTH_SHORT).show();
                return;
            }

            List<BankSub> subBanks = this.adapter.getSubBanks();
            // Example: if the last row has branch id 57, the request asks for 20 branches after id
            // 57.
            BankSub lastBankSub = subBanks.get(subBanks.size() - 1);
            Map params = new HashMap();
            params.put("bankId", this.bankId);
            params.put("latitude", this.mApplication.getAccountUser().getLocationX());
            params.put("longitude", this.mApplication.getAccountUser().getLocationY());
            params.put("sinceLastId", lastBankSub.getBankSubId() + "");
            params.put("pageSize", "20");
            FinancingHttpClient.getInstance().getBranches(params, this);
        }

    }

    /**
     * Every reply, good or bad, stops the refresh spinner; server replies go through
     * LoadBranchesTask, which also clears the loading flag.
     */
    public void onSuccess(String tag, JSONObject response) {
        // The dialog closes for every reply, but only replies tagged locBranches are processed
        // further.
        this.closeProgressDialog();
        if(tag.equals("locBranches")) {
            if(JsonResponses.isSuccess(response)) {
                JSONObject branchesJson = JsonResponses.getData(response);
                // The data goes to the task as JSON text, so it is parsed off the main thread.
                if(branchesJson != null) {
                    (new FindManagerSubBankListActivity.LoadBranchesTask()).execute(new String[]{branchesJson.toString()});
                } else {
                    // The error marker still goes through the task, so on the main thread the
                    // refresh indicator stops, loading is cleared and loadedCount resets.
                    String result = "error";
                    (new FindManagerSubBankListActivity.LoadBranchesTask()).execute(new String[]{result});
                    Toast.makeText(this.mContext, "获取支行列表失败", Toast.LENGTH_SHORT).show();
                }
            } else {
                String result = "error";
                (new FindManagerSubBankListActivity.LoadBranchesTask()).execute(new String[]{result});
                Toast.makeText(this.mContext, "获取支行列表失败", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Network failures skip the task. Resetting loadedCount lets the next scroll near the end
     * retry the page.
     */
    public void onError(String tag, VolleyError error) {
        this.closeProgressDialog();
        this.refreshList.onRefreshComplete();
        this.loadedCount = 0;
        Controller.showNetworkError(this.mContext, error);
    }

    public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
        return null;
    }

    /**
     * Holds the row views of item_list_subbank, looked up once per created row rather than on
     * every bind.
     */
    private class SubBankViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public TextView nameText;
        public TextView addressText;
        public ImageView iconImage;
        public TextView distanceText;
        public TextView nearestTag;
        public ImageView onlineTag;
        public View longDivider;
        public View shortDivider;

        public SubBankViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.nameText = (TextView)itemView.findViewById(R.id.item_subbank_name);
            this.addressText = (TextView)itemView.findViewById(R.id.item_subbank_adress);
            this.distanceText = (TextView)itemView.findViewById(R.id.item_amaldar_distance_tv);
            this.iconImage = (ImageView)itemView.findViewById(R.id.item_subbank_img);
            this.onlineTag = (ImageView)itemView.findViewById(R.id.manager_online_tag);
            this.nearestTag = (TextView)itemView.findViewById(R.id.tv_subbank_nearest);
            this.shortDivider = itemView.findViewById(R.id.short_divider);
            this.longDivider = itemView.findViewById(R.id.long_divider);
        }
    }

    /**
     * Keeps its own branch list, which is replaced wholesale by clearItems followed by addItems. A
     * tap on a row returns that branch to the caller.
     */
    class SubBankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<BankSub> subBanks;

        public List<BankSub> getSubBanks() {
            return this.subBanks;
        }

        /**
         * Sends no change notification; the addItems call that follows in applyBranchResult
         * notifies once for both steps.
         */
        public void clearItems() {
            if(this.subBanks == null) {
                this.subBanks = new ArrayList();
            }

            this.subBanks.clear();
        }

        public void addItems(List<BankSub> items) {
            if(this.subBanks == null) {
                this.subBanks = new ArrayList();
            }

            this.subBanks.addAll(items);
            this.notifyDataSetChanged();
        }

        public SubBankAdapter(List<BankSub> subBanks) {
            this.subBanks = subBanks;
        }

        public int getItemCount() {
            return this.subBanks.size();
        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_subbank, parent, false);
            return new FindManagerSubBankListActivity.SubBankViewHolder(view);
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // The bank id is used only to look up the bank's icon when no icon URL was passed in.
            int bankId1 = this.subBanks.get(position).getBankId();
            if(FindManagerSubBankListActivity.this.iconUrl != null && !FindManagerSubBankListActivity.this.iconUrl.equals("")) {
                Glide.with(FindManagerSubBankListActivity.this.mApplication).load(FindManagerSubBankListActivity.this.iconUrl).into(((FindManagerSubBankListActivity.SubBankViewHolder)holder).iconImage);
            } else {
                Glide.with(FindManagerSubBankListActivity.this.mApplication).load(FindManagerSubBankListActivity.this.mController.queryBankById(FindManagerSubBankListActivity.this.mContext,bankId1).getBankIconUrl()).into(((FindManagerSubBankListActivity.SubBankViewHolder)holder).iconImage);
            }

            ((FindManagerSubBankListActivity.SubBankViewHolder)holder).nameText.setText(this.subBanks.get(position).getBankSubName());
            ((FindManagerSubBankListActivity.SubBankViewHolder)holder).addressText.setText(this.subBanks.get(position).getBankSubAddress());
            // getBanksubDistance must be a numeric string. It is rounded to the nearest whole
            // number, so "1234.6" becomes 1235 and reaches formatDistance as "1235".
            double distance = Double.parseDouble(this.subBanks.get(position).getBanksubDistance());
            String distanceStr = String.valueOf(Math.round(distance));
            // Compared with the id from the most recent reply, so the tag can move when a later
            // page names a different nearest branch.
            if(this.subBanks.get(position).getBankSubId().intValue() == FindManagerSubBankListActivity.this.nearestBranchId) {
                ((FindManagerSubBankListActivity.SubBankViewHolder)holder).nearestTag.setVisibility(View.VISIBLE);
            } else {
                ((FindManagerSubBankListActivity.SubBankViewHolder)holder).nearestTag.setVisibility(View.GONE);
            }

            // The online tag shows when fullTimeNum is above zero; zero or less hides it.
            if(this.subBanks.get(position).getFullTimeNum().intValue() > 0) {
                ((FindManagerSubBankListActivity.SubBankViewHolder)holder).onlineTag.setVisibility(View.VISIBLE);
            } else {
                ((FindManagerSubBankListActivity.SubBankViewHolder)holder).onlineTag.setVisibility(View.GONE);
            }

            ((FindManagerSubBankListActivity.SubBankViewHolder)holder).distanceText.setText(Controller.formatDistance(distanceStr));
            // Only the last row gets the long divider. notifyDataSetChanged rebinds all rows after
            // a page arrives, which moves it to the new last row.
            if(position == this.subBanks.size() - 1) {
                ((FindManagerSubBankListActivity.SubBankViewHolder)holder).longDivider.setVisibility(View.VISIBLE);
                ((FindManagerSubBankListActivity.SubBankViewHolder)holder).shortDivider.setVisibility(View.GONE);
            } else {
                ((FindManagerSubBankListActivity.SubBankViewHolder)holder).longDivider.setVisibility(View.GONE);
                ((FindManagerSubBankListActivity.SubBankViewHolder)holder).shortDivider.setVisibility(View.VISIBLE);
            }

            ((FindManagerSubBankListActivity.SubBankViewHolder)holder).itemView.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // This intent is never started; it only carries the chosen branch back through
                    // setResult.
                    Intent reIntent = new Intent(FindManagerSubBankListActivity.this,com.zenvolix.financing.client.addcontact.AddManagerActivity.class);
                    Bundle data = new Bundle();
                    // Uses the position captured at bind time. notifyDataSetChanged rebinds rows
                    // whenever the list is replaced, so it matches the current list.
                    data.putSerializable("sub_bank", SubBankAdapter.this.subBanks.get(position));
                    reIntent.putExtras(data);
                    // RESULT_OK tells the caller a branch was chosen.
                    FindManagerSubBankListActivity.this.setResult(RESULT_OK, reIntent);
                    FindManagerSubBankListActivity.this.finish();
                }
            });
        }
    }

    /**
     * Parses on a background thread and applies the result on the main thread. Each reply gets a
     * new instance, because an AsyncTask runs only once.
     */
    private class LoadBranchesTask extends AsyncTask<String, Integer, String[]> {
        private LoadBranchesTask() {
        }

        protected String[] doInBackground(String... params) {
            return this.parseBranchesResponse(params);
        }

        protected void onPostExecute(String[] result) {
            this.applyBranchResult(result);
        }

        protected String[] parseBranchesResponse(String... params) {
            // loading is raised here, when parsing starts, not when the request is sent.
            FindManagerSubBankListActivity.this.loading = true;
            String branchArrayJsonStr = params[0];
            String[] responseResults = null;
            if(branchArrayJsonStr.equals("error")) {
                responseResults = new String[]{branchArrayJsonStr};
            } else {
                responseResults = new String[1];

                try {
                    JSONObject responseJson = new JSONObject(branchArrayJsonStr);
                    // Read before the array is checked, so it updates even when the branch array
                    // is missing.
                    FindManagerSubBankListActivity.this.nearestBranchId = responseJson.optInt("nearestBranchId");
                    JSONArray branchesArray = responseJson.optJSONArray("bankBranches");
                    if(branchesArray == null) {
                        responseResults[0] = "error";
                    } else {
                        if(FindManagerSubBankListActivity.this.subBanks == null) {
                            FindManagerSubBankListActivity.this.subBanks = new ArrayList();
                        }

                        for(int i = 0; i < branchesArray.length(); ++i) {
                            JSONObject singleBankObj = branchesArray.getJSONObject(i);
                            BankSub bankSub = new BankSub();
                            bankSub.InitByJson(singleBankObj);
                            // Appends to the accumulated list, so page two follows page one; a
                            // refresh empties the list beforehand.
                            FindManagerSubBankListActivity.this.subBanks.add(bankSub);
                        }

                        // The result is the total count after appending, not this page's count: 20
                        // existing plus 20 new gives "40".
                        responseResults[0] = String.valueOf(FindManagerSubBankListActivity.this.subBanks.size());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    responseResults[0] = "error";
                }
            }

            return responseResults;
        }

        protected void applyBranchResult(String[] result) {
            // Stops the pull indicator whatever the outcome.
            FindManagerSubBankListActivity.this.refreshList.onRefreshComplete();
            if(!result[0].equals("error")) {
                int responseNumber = 0;

                try {
                    // A count that is not a number leaves responseNumber at 0, which skips the
                    // update.
                    responseNumber = Integer.parseInt(result[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The count must equal the list size now; if the list changed after parsing, for
                // example because a refresh emptied it, the adapter is left alone. A reply with no
                // branches also leaves the adapter unchanged.
                if(responseNumber != 0 && FindManagerSubBankListActivity.this.subBanks.size() == responseNumber && FindManagerSubBankListActivity.this.adapter != null) {
                    FindManagerSubBankListActivity.this.adapter.clearItems();
                    FindManagerSubBankListActivity.this.adapter.addItems(FindManagerSubBankListActivity.this.subBanks);
                }

                super.onPostExecute(result);
            } else {
                // An error resets the paging position, so scrolling can trigger another attempt.
                FindManagerSubBankListActivity.this.loadedCount = 0;
            }
            // Cleared in both cases so the next load can start.
            FindManagerSubBankListActivity.this.loading = false;
        }
    }
}
