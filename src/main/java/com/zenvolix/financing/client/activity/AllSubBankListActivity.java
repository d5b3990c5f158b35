/*
 * Lists the branches of one bank near the user's stored location, with pull-to-refresh, a
 * navigation button and an optional taxi button on each row. onCreate reads bank_id and isTaxi
 * from the intent, sets up the RecyclerView with a BankSubAdapter, and calls loadBranches.
 * loadBranches sends the coordinates and city to the branch API with this activity as the
 * callback. onSuccess shows the total in the title and passes the raw JSON to BranchLoadTask. That
 * task parses it in the background into the shared bankSubs list, then copies the list into the
 * adapter on the main thread. The loading flag is set during parsing and cleared after display,
 * and loadBranches does nothing while it is set.
 */
package com.zenvolix.financing.client.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.model.LatLng;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.BankSub;
import com.zenvolix.financing.client.bean.Taxi.TaxiAddress;
import com.zenvolix.financing.client.controller.BankNavigator;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.controller.MapGeocoder;
import com.zenvolix.financing.client.http.FinancingHttpClient;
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

public class AllSubBankListActivity extends BaseFragmentActivity implements ApiClient.ApiCallback {
    /**
     * The activity-level list that parsing appends to. The adapter keeps its own copy, which is
     * refilled from this list after each parse.
     */
    List<BankSub> bankSubs;
    /**
     * Filled from the response's nearestBranchId field during parsing.
     */
    private int nearestBranchId;
    private PullToRefreshRecyclerView refreshView;
    private BankSubAdapter adapter;
    /**
     * Set to true when parsing starts and back to false in showResult. loadBranches skips the
     * request while it is true.
     */
    private boolean loading = false;
    private String bankId;
    /**
     * Taken from the intent. It decides whether each row shows its taxi button.
     */
    private boolean isTaxi = false;
    private CommonTitleBar titleBar;

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_subbank_list);

        bankId = getIntent().getStringExtra("bank_id");
        isTaxi = getIntent().getBooleanExtra("isTaxi",false);
        refreshView = (PullToRefreshRecyclerView) findViewById(R.id.subbankList_lv);
        titleBar = (CommonTitleBar) findViewById(R.id.selete_commonbar_by_subbank);
        titleBar.setTitleText("查看全部支行");
        titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.hideRightButton();
        adapter = new BankSubAdapter(new ArrayList<BankSub>());
        refreshView.getRefreshableView().setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        refreshView.getRefreshableView().setLayoutManager(layoutManager);
        // Only a pull from the top refreshes; there is no pull-up to load more.
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> pullToRefreshBase) {
                // Shows the refresh time, as year-month-day hour:minute, as the pull label.
                Date date = new Date();
                SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String s = dateformat.format(date);
                pullToRefreshBase.getLoadingLayoutProxy().setPullLabel(s);
                // The shared list is cleared first; otherwise the new parse would append to the
                // old branches and inflate the count.
                if (bankSubs != null) {
                    bankSubs.clear();
                }
                loadBranches();
            }
        });
        refreshView.getRefreshableView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItem;
                int count = recyclerView.getChildCount();
                final int itemCount = recyclerView.getLayoutManager().getItemCount();
                lastVisibleItem = count + ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

            }
        });
        setTheme(R.style.ActionSheetStyleIOS7);
        loadBranches();
    }

    /**
     * Does nothing while a parse is in progress, so a refresh at that moment sends no request.
     */
    public void loadBranches() {
        if (!loading) {
            Map<String, String> params = new HashMap<>();
            params.put("bankId", bankId);
            // coordinate is sent as "x,y" from the stored user location. sort, coordinateType and
            // cityId are sent as plain numeric strings.
            params.put("coordinate", mApplication.getAccountUser().getLocationX() + "," + mApplication.getAccountUser().getLocationY());
            params.put("sort", String.valueOf(1));
            params.put("coordinateType", String.valueOf(2));
            params.put("cityId", String.valueOf(mApplication.getCityId()));
            showProgressDialog();
            // Earlier requests under the "locBranches" tag are cancelled first. "locBranches" is
            // also the only api name onSuccess handles.
            FinancingHttpClient.getInstance().cancelAll("locBranches");
            FinancingHttpClient.getInstance().getBranchesAlt(params, this);
        }
    }

    @Override
    public void onSuccess(String apiName, JSONObject resp) {
        closeProgressDialog();
        // Responses under any other api name are ignored after the dialog closes.
        if (apiName.equals("locBranches")) {
            if (resp != null) {
                // With a total of 12, the title shows that count of branches.
                titleBar.setTitleText("查看全部" +String.valueOf(resp.optInt("total"))+"家支行");
                new BranchLoadTask().execute(resp.toString());
            } else {
                // A null response still runs the task, with the "error" marker. showResult then
                // ends the refresh animation and resets loading.
                new BranchLoadTask().execute("error");
                Toast.makeText(mContext, "获取支行列表失败", Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public String[] getErrorArgs(String apiName, ApiErrorInfo errCode) {
        // Returns null; this callback adds no error arguments.
        return null;
    }

    @Override
    public void onError(String apiName, VolleyError errMsg) {
        closeProgressDialog();
        // No parse task runs on this path, so the pull animation is ended here.
        refreshView.onRefreshComplete();
        Controller.showNetworkError(mContext, errMsg);
    }

    /**
     * Builds a taxi destination from the branch. The GPS latitude and longitude strings are parsed
     * with parseDouble, which needs numeric text. The point is converted from the GPS coordinate
     * type through MapGeocoder and passed to FinanceTaxiActivity along with the branch name,
     * address and bank id.
     */
    public void openTaxi(BankSub mBankSub) {
        if (mBankSub != null) {
            Intent intent = new Intent(mContext, FinanceTaxiActivity.class);
            TaxiAddress address = new TaxiAddress();
            address.setAddress(mBankSub.getBankSubAddress());
            address.setName(mBankSub.getBankSubName());
            MapGeocoder mapGeocoder = new MapGeocoder(mContext, null);
            LatLng startPointlatlng = mapGeocoder.convertCoordinate(new LatLng(Double.parseDouble(mBankSub.getBankLocationGpsLatitude()),
                            Double.parseDouble(mBankSub.getBankLocationGpsLongitude())),
                    CoordinateConverter.CoordType.GPS);
            address.setLatitude(startPointlatlng.latitude);
            address.setLongitude(startPointlatlng.longitude);
            intent.putExtra("EndTaxiAddress", address);
            intent.putExtra("bankId", String.valueOf(mBankSub.getBankId()));
            startActivity(intent);
        }
    }


    /**
     * Caches each row's subviews once, so binding does not repeat the findViewById calls.
     */
    private class BankSubViewHolder extends RecyclerView.ViewHolder {
        public TextView subbankName;
        public TextView addressView;
        public View itemView;
        private TextView taxiButton;
        private TextView naviButton;
        private ImageView bankIcon;
        public TextView distanceView;

        public BankSubViewHolder(View view) {
            super(view);
            this.itemView = view;
            subbankName = (TextView) view.findViewById(R.id.item_subbank_name);
            addressView = (TextView) view.findViewById(R.id.item_subbank_adress);
            distanceView = (TextView) view.findViewById(R.id.item_amaldar_distance_tv);
            naviButton = (TextView) view.findViewById(R.id.navi_button);
            taxiButton = (TextView) view.findViewById(R.id.taxi_button);
            bankIcon = (ImageView) view.findViewById(R.id.bank_icon);
        }
    }

    /**
     * Holds its own list, separate from the activity's bankSubs. Clearing the activity list on
     * refresh therefore leaves the visible rows in place until showResult refills them.
     */
    class BankSubAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<BankSub> bankSubs;

        /**
         * Does not notify the view; callers follow it with addData, whose notifyDataSetChanged
         * covers both steps.
         */
        public void clearData() {
            if (bankSubs == null) {
                bankSubs = new ArrayList<>();
            }
            bankSubs.clear();
        }

        /**
         * Appends every element of the given list, then redraws all rows.
         */
        public void addData(List<BankSub> bankSubs) {
            if (this.bankSubs == null) {
                this.bankSubs = new ArrayList<>();
            }
            this.bankSubs.addAll(bankSubs);
            notifyDataSetChanged();
        }

        /**
         * Keeps the list it is given; onCreate passes a fresh empty ArrayList.
         */
        public BankSubAdapter(List<BankSub> bankSubs) {
            this.bankSubs = bankSubs;
        }

        @Override
        public int getItemCount() {
            return bankSubs.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_all_subbank,
                    parent,
                    false);
            return new BankSubViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ((BankSubViewHolder) holder).subbankName.setText(bankSubs.get(position).getBankSubName());
            ((BankSubViewHolder) holder).addressView.setText(bankSubs.get(position).getBankSubAddress());
            // The distance string is parsed and rounded to a whole number before formatting, so
            // "1234.6" becomes "1235".
            String distance = String.valueOf(Math.round(Double
                    .valueOf(Double.parseDouble(bankSubs.get(position).getBanksubDistance()))));
            ((BankSubViewHolder) holder).distanceView.setText(Controller.formatDistance(distance));
            Glide.with(mContext).load(bankSubs.get(position).getBankIcon()).into(((BankSubViewHolder) holder).bankIcon);
            ((BankSubViewHolder) holder).naviButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BankNavigator.showNavigationChooser(bankSubs.get(position), mContext, getSupportFragmentManager());
                }
            });
            // Visibility is set on every bind because rows are recycled, and a reused row could
            // otherwise keep the previous state.
            if (isTaxi) {
                ((BankSubViewHolder) holder).taxiButton.setVisibility(View.VISIBLE);
            } else {
                ((BankSubViewHolder) holder).taxiButton.setVisibility(View.GONE);
            }
            ((BankSubViewHolder) holder).taxiButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTaxi(bankSubs.get(position));
                }
            });
        }

    }

    /**
     * Parses on a background thread and displays on the main thread. Its one-element result holds
     * either the "error" marker or the shared list's size as a string.
     */
    private class BranchLoadTask extends AsyncTask<String, Integer, String[]> {

        @Override
        protected String[] doInBackground(String... params) {
            return parseBranches(params);
        }

        @Override
        protected void onPostExecute(String[] strings) {
            showResult(strings);
        }


        protected String[] parseBranches(String... mParam) {
            // Marks a load in progress until showResult clears the flag.
            loading = true;
            // An "error" input passes through unchanged as the result.
            String[] result = {mParam[0]};
            if (!result[0].toString().equals("error")) {
                result = new String[1];
                JSONObject obj;
                try {
                    obj = new JSONObject(mParam[0]);
                    nearestBranchId = obj.optInt("nearestBranchId");
                    JSONArray array = obj.optJSONArray("bankBranches");
                    // A response without a bankBranches array is reported as "error".
                    if (array == null) {
                        result[0] = "error";
                    } else {
                        if (bankSubs == null) {
                            bankSubs = new ArrayList<>();
                        }
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            BankSub temp = new BankSub();
                            temp.InitByJson(jsonObject);
                            bankSubs.add(temp);
                        }
                        // The count is the size of the whole shared list, so it includes anything
                        // left in it from before this parse.
                        result[0] = String.valueOf(bankSubs.size());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    result[0] = "error";
                }
            }
            return result;
        }

        protected void showResult(String[] mResult) {
            refreshView.onRefreshComplete();
            // On "error" the adapter is left as it was.
            if (!mResult[0].equals("error")) {
                int count = 0;
                try {
                    count = Integer.parseInt(mResult[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A count of zero, from an empty list or an unreadable number, leaves the
                // adapter's current rows in place.
                if (count != 0) {
                    // The adapter is refilled only when the list still has the parsed size.
                    // clearData followed by addData replaces the rows rather than appending to
                    // them.
                    if (bankSubs.size() == count && adapter != null) {
                        adapter.clearData();
                        adapter.addData(bankSubs);
                    }
                }

                super.onPostExecute(mResult);
            }
            // loading is reset on every outcome, errors included, so the next loadBranches call
            // sends its request.
            loading = false;
        }
    }
}
