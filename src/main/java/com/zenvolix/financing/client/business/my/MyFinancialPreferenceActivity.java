/*
 * Lets the user view and edit five financial-preference filters: bank, investment term, currency,
 * risk type and risk level. Each filter is a FinancialPrefData holding option names and a parallel
 * list of Boolean flags, where index 0 is always 不限 and is checked exactly when no other option
 * is. onCreate loads the name arrays and requests the saved preference. onSuccess turns the
 * returned comma-separated codes into flags, fills prefDataList and rebuilds the list. Tapping a
 * row opens a popup that toggles flags in place. The save button turns checked names back into
 * codes and sends one comma-joined string per filter.
 */
package com.zenvolix.financing.client.business.my;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zenvolix.financing.network.ApiClient.ApiCallback;
import com.zenvolix.financing.network.ApiErrorInfo;
import com.zenvolix.financing.bean.Bank;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.R;
import com.zenvolix.financing.client.activity.BaseFragmentActivity;
import com.zenvolix.financing.client.bean.FinancialPrefData;
import com.zenvolix.financing.client.bean.FinancialPrefData.FinancialFType;
import com.zenvolix.financing.client.bean.FinancialPreference;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.http.FinancingHttpClient;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.utils.SystemUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 设置理财偏好界面
 */
public class MyFinancialPreferenceActivity extends BaseFragmentActivity implements ApiCallback {

    private Context context;
    /**
     * Singleton from Controller.getInstance(); its parseFinancialPreference turns the response
     * data into the FinancialPreference read in onSuccess.
     */
    private Controller controller;


    /** 标题栏 */
    private CommonTitleBar titleBar;
    /** 保存按钮 */
    private Button submitButton;
    /** 偏好列表 */
    private ListView listView;


    /** 银行名称列表 */
    private String[] bankNames;
    /** 投资期限名称列表 */
    private String[] limitNames;
    /** 投资币种名称列表 */
    private String[] currencyNames;
    /** 理财风险类型名称列表 */
    private String[] riskTypeNames;
    /** 风险级别名称列表 */
    private String[] riskDetailNames;

    /**
     * Row titles, read by index together with filterTypes in onSuccess, so this array must have no
     * more entries than filterTypes has (five).
     */
    private String[] typeLabels;

    /** 显示的筛选类型列表 */
    FinancialFType[] filterTypes = {
            FinancialFType.FilterTypeBank,
            FinancialFType.FilterTypeFinancesLimit,
            FinancialFType.FilterTypeFinancesCurrency,
            FinancialFType.FilterTypeRiskType,
            FinancialFType.FilterTypeRiskDetail};

    /** 理财偏好数据列表 */
    List<FinancialPrefData> prefDataList;

    /** 偏好筛选视图的适配器 */
    PrefAdapter prefAdapter;
    /** 可选择的筛选项适配器 */
    OptionAdapter optionAdapter;
    /** 偏好筛选视图弹窗 */
    PopupWindow filterPopup;
    /**
     * Client for both the load and the save request; each reply reaches onSuccess or onError
     * through this activity as the ApiCallback, told apart by its tag string.
     */
    FinancingHttpClient financingHttp;

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    /**
     * description rules：
     * 1、if has selected exactly 1 item (including the item 不限) then display that item's name
     * 2、otherwise display selected count
     *
     * @param type   eg:理财类型: 保本保收益 非保本保收益
     * @param checks selection flags of the items
     */
    protected String buildSelectionLabel(FinancialFType type, List<Boolean> checks) {
        // Worked example: flags [false, false, true, false] give count 1 and index 2, so the label
        // is the name at index 2; flags [false, true, true] give count 2 and the formatted
        // selected string with 2. With nothing checked the count is 0 and that number is
        // formatted. The name arrays must already be loaded by loadResources, and each flags list
        // must be no longer than its names array.
        String selectionLabel = "";
        int selectedIndex = 0;
        int selectedCount = 0;

        // selectedIndex keeps the last checked position, but it is read only when exactly one flag
        // is true.
        for (int i = 0; i < checks.size(); i++) {
            if (checks.get(i).equals(true)) {
                selectedCount++;
                selectedIndex = i;
            }
        }

        if (selectedCount == 1) {
            if (type.equals(FinancialFType.FilterTypeBank)) {
                selectionLabel = bankNames[selectedIndex];
            } else if (type.equals(FinancialFType.FilterTypeFinancesLimit)) {
                selectionLabel = limitNames[selectedIndex];
            } else if (type.equals(FinancialFType.FilterTypeFinancesCurrency)) {
                selectionLabel = currencyNames[selectedIndex];
            } else if (type.equals(FinancialFType.FilterTypeRiskType)) {
                selectionLabel = riskTypeNames[selectedIndex];
            } else if (type.equals(FinancialFType.FilterTypeRiskDetail)) {
                selectionLabel = riskDetailNames[selectedIndex];
            }
        } else {
            selectionLabel = String.format(getString(R.string.selected), selectedCount);
        }
        return selectionLabel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds the content,
        // so this line has to stay above the next one.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_financial_preference);

        this.context = this;
        this.controller = Controller.getInstance();
        if (financingHttp == null) {
            financingHttp = FinancingHttpClient.getInstance();
        }

        // init header bar
        titleBar = (CommonTitleBar) findViewById(R.id.commonTitleBar);
        titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyFinancialPreferenceActivity.this.finish();
            }
        });

        titleBar.switchStyle(CommonTitleBar.CommonStyle.STYLE_NORMAL);

        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(MyFinancialPreferenceActivity.this, "submitPreference");
                showProgressDialog();
                FinancingApplication ma = (FinancingApplication) getApplication();

                Map<String, String> params = new HashMap<String, String>();
                // Each row is mapped to one request key by its filter type, and its checked names
                // are turned into codes through FinancialPrefCodes. A row whose type matches none
                // of the five keeps the empty key.
                for (int i = 0; i < prefDataList.size(); i++) {
                    FinancialPrefData preData = prefDataList.get(i);

                    String paramKey = "";
                    List<String> ids = new ArrayList<String>();

                    if (preData.getFilterType().name().equals(FinancialFType.FilterTypeBank.name())) {
                        paramKey = "bankId";
                    }
                    if (preData.getFilterType().name().equals(FinancialFType.FilterTypeFinancesLimit.name())) {
                        paramKey = "duration";
                    }
                    if (preData.getFilterType().name().equals(FinancialFType.FilterTypeFinancesCurrency.name())) {
                        paramKey = "currency";
                    }
                    if (preData.getFilterType().name().equals(FinancialFType.FilterTypeRiskType.name())) {
                        paramKey = "riskType";
                    }
                    if (preData.getFilterType().name().equals(FinancialFType.FilterTypeRiskDetail.name())) {
                        paramKey = "riskLevel";
                    }
                    // The loop runs over the names and reads the flag at the same index, so the
                    // flags list must be at least as long as the names list.
                    for (int j = 0; j < preData.getNames().size(); j++) {
                        if (preData.getFlags().get(j)) {
                            if (paramKey.equals("bankId")) {
                                ids.add(FinancialPrefCodes.toBankId(preData.getNames().get(j)));
                            }
                            if (paramKey.equals("duration")) {
                                ids.add(FinancialPrefCodes.toDuration(preData.getNames().get(j)));
                            }
                            if (paramKey.equals("currency")) {
                                ids.add(FinancialPrefCodes.toCurrency(preData.getNames().get(j)));
                            }
                            if (paramKey.equals("riskType")) {
                                ids.add(FinancialPrefCodes.toRiskType(preData.getNames().get(j)));
                            }
                            if (paramKey.equals("riskLevel")) {
                                ids.add(FinancialPrefCodes.toRiskLevel(preData.getNames().get(j)));
                            }
                        }
                    }

                    String idStr = "";
                    // Joins the codes with commas, for example ["2", "5"] becomes "2,5"; with no
                    // checked names the string stays empty.
                    for (int j = 0; j < ids.size(); j++) {
                        if (j == 0) {
                            idStr = ids.get(j);
                        } else {
                            idStr = idStr + "," + ids.get(j);
                        }
                    }
                    ids.clear();
                    // When the joined string is exactly "-1", meaning one code of -1, an empty
                    // value is sent for that key instead.
                    if (idStr.equals("-1")) {
                        idStr = "";
                    }

                    params.put(paramKey, idStr);
                }

                // The reply comes back to onSuccess under the tag "update_financial_preference",
                // which closes the progress dialog shown above and shows a toast.
                financingHttp.setConfiguration(params, "update_financial_preference", MyFinancialPreferenceActivity.this);

            }
        });
        loadResources();
        setupListView();
    }

    /**
     * setup resources for list items and request the saved preference
     */
    private void loadResources() {
        Resources res = getResources();

        // bankNames gets one more slot than there are banks, because 不限 sits at index 0. For
        // example, three banks give an array of length 4 with the banks at 1 to 3.
        List<Bank> bankList = mController.getBanks();
        bankNames = new String[bankList.size() + 1];

        bankNames[0] = "不限";
        int i = 1;
        for (Bank bank : bankList) {
            bankNames[i] = bank.getBankName();
            i++;
        }

        limitNames = res.getStringArray(R.array.financial_limit_names);
        currencyNames = res.getStringArray(R.array.financial_currency_names);
        riskTypeNames = res.getStringArray(R.array.financial_risk_type_names);
        riskDetailNames = res.getStringArray(R.array.financial_risk_detail_names);
        typeLabels = res.getStringArray(R.array.financial_filter_labels);

        // Starts empty and is filled only in onSuccess; setupListView in onCreate binds this empty
        // list first.
        prefDataList = new ArrayList<FinancialPrefData>();

        // The dialog stays open until onSuccess or onError closes it; the reply is handled under
        // the tag "get_financial_preference".
        showProgressDialog();
        FinancingApplication ma = (FinancingApplication) getApplication();
        HashMap<String, String> params = new HashMap<String, String>();
        financingHttp.getConfiguration("get_financial_preference", this);
    }

    /**
     * 装配ListView
     */
    private void setupListView() {
        // Called once from onCreate and again after the preference reply, and each call replaces
        // the adapter and the click listener on the same ListView.
        listView = (ListView) findViewById(R.id.listView);
        // create my adapter
        prefAdapter = new PrefAdapter(MyFinancialPreferenceActivity.this, this, R.layout.preference_list_item, prefDataList);
        listView.setAdapter(prefAdapter);
        // setup item click listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The clicked position is the index into prefDataList, which showFilterPopup uses
                // to find the row's names and flags.
                showFilterPopup(view, i);
            }
        });
    }

    final boolean hasOtherSelected(List<Boolean> flags) {
        // Starts at 1 so that 不限 at index 0 is ignored; returns true as soon as any real option is
        // checked.
        for (int i = 1; i < flags.size(); i++) {
            if (flags.get(i).equals(true)) {
                return true;
            }
        }
        return false;
    }

    private void showFilterPopup(View view, final int index) {
        // The parent is passed only so the inflated view gets layout params; with attachToRoot
        // false the view is not added to it.
        LinearLayout parent = (LinearLayout) findViewById(R.id.traderFilterLayout);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popupView = inflater.inflate(R.layout.trader_filter_popup, parent, false);

        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        // A new popup is made on every row tap and stored in filterPopup, so onKeyDown and the
        // listeners below always look at the one most recently shown.
        filterPopup = new PopupWindow();
        filterPopup.setContentView(popupView);
        filterPopup.setWidth(metrics.widthPixels);

        // Default height is 252dp; risk-type rows are set to four 36dp option rows, which is
        // 144dp.
        int height = SystemUtils.dipToPx(this, 252.f);
        if (prefDataList.get(index).getFilterType().equals(FinancialFType.FilterTypeRiskType)) {
            height = SystemUtils.dipToPx(this, 36 * 4);
        } else if (prefDataList.get(index).getFilterType().equals(FinancialFType.FilterTypeRiskType)) {
            height = SystemUtils.dipToPx(this, 36 * 5);
        }
        filterPopup.setHeight(height);
        filterPopup.setBackgroundDrawable(null);
        // Focusable lets the popup take key events, and together with setFocusableInTouchMode
        // below this lets the back key reach the popup view's OnKeyListener.
        filterPopup.setFocusable(true);
        filterPopup.setTouchable(true);
        filterPopup.setOutsideTouchable(true);
        popupView.setFocusableInTouchMode(true);
        filterPopup.showAsDropDown(view);

        ListView optionsListView = (ListView) popupView.findViewById(R.id.optionsListView);
        // setup item click listener
        optionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // These are the flags of the row that opened the popup; the toggles below change
                // them and both adapters are refreshed afterwards.
                List<Boolean> flags = prefDataList.get(index).getFlags();

                // Tapping 不限 checks it and clears every other option. Tapping any other option
                // toggles it: checking it clears 不限, and unchecking it checks 不限 again only if
                // nothing else is left. Example: [false, true, false] and a tap on 1 gives [false,
                // false, false], then hasOtherSelected is false, so the result is [true, false,
                // false].
                if (i == 0) {
                    flags.set(0, true);
                    for (int j = 1; j < flags.size(); j++) {
                        flags.set(j, false);
                    }
                } else {
                    if (flags.get(i).equals(false)) {
                        flags.set(i, true);
                        flags.set(0, false);
                    } else {
                        flags.set(i, false);
                        if (hasOtherSelected(flags)) {
                            flags.set(0, false);
                        } else {
                            flags.set(0, true);
                        }
                    }
                }

                // The option adapter redraws the check marks and the row adapter redraws the row
                // label; both are null-checked because they are fields set elsewhere.
                if (optionAdapter != null) {
                    optionAdapter.notifyDataSetChanged();
                }
                if (prefAdapter != null) {
                    prefAdapter.notifyDataSetChanged();
                }
            }
        });

        // Bank rows use their own option layout, and every other filter type shares the general
        // one. The new adapter replaces the field that the click listener above notifies.
        if (prefDataList.get(index).getFilterType().equals(FinancialFType.FilterTypeBank)) {
            optionAdapter = new OptionAdapter(MyFinancialPreferenceActivity.this, this, R.layout.preference_filter_option_bank_item, prefDataList.get(index));
        } else {
            optionAdapter = new OptionAdapter(MyFinancialPreferenceActivity.this, this, R.layout.preference_filter_option_item, prefDataList.get(index));
        }
        optionsListView.setAdapter(optionAdapter);

        popupView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The back key closes only the popup and consumes the event, so the activity stays
                // open.
                if (filterPopup.isShowing() && keyCode == KeyEvent.KEYCODE_BACK) {
                    filterPopup.dismiss();
                    return true;
                }
                return false;
            }
        });

        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                // On a press, the touch point is in the popup view's own coordinates; a point
                // outside its drawing rect dismisses the popup. Returning true consumes every
                // touch delivered to this view.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Rect rect = new Rect();
                    popupView.getDrawingRect(rect);
                    if (!rect.contains(x, y)) {
                        filterPopup.dismiss();
                    }
                }
                return true;
            }
        });
    }


    /**
     * Back finishes the activity only when no popup was ever made or the last one is closed; the
     * event is still passed to the base class afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // only leave when no filter popup is showing
        if (keyCode == KeyEvent.KEYCODE_BACK && (filterPopup == null ||
                filterPopup != null && !filterPopup.isShowing())) {
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSuccess(String tag, JSONObject jsonObject) {
        // Closed first for both tags, because both requests opened a progress dialog before they
        // were sent.
        closeProgressDialog();
        if (tag.equals("get_financial_preference")) {

            // When the reply succeeds but carries no data object, no rows are added and the list
            // is rebuilt empty.
            if (JsonResponses.isSuccess(jsonObject)) {
                JSONObject dataObject = JsonResponses.getData(jsonObject);
                if (dataObject != null) {
                    FinancialPreference preference = controller.parseFinancialPreference(dataObject);

                    // Builds one row for each title and pairs typeLabels[i] with filterTypes[i].
                    // Each branch first gives 不限 alone a true flag, one flag per name, and then
                    // checks the saved codes. Any checked code clears 不限.
                    for (int i = 0; i < typeLabels.length; i++) {
                        FinancialPrefData data = new FinancialPrefData();
                        data.setValue(typeLabels[i]);
                        data.setFilterType(filterTypes[i]);

                        List<Boolean> flags = new ArrayList<Boolean>();
                        int arrayCount = 0;

                        if (filterTypes[i].name().equals(FinancialFType.FilterTypeBank.name())) {
                            arrayCount = bankNames.length;
                            data.setNames(Arrays.asList(bankNames));

                            // 根据服务器配置将选择过的项设置为 true
                            if (preference.getBank_id() != null && !preference.getBank_id().equals("")) {
                                // Each bank id from the server checks the row of that bank in
                                // bankNames, where bank k of the list sits at k+1 after 不限.
                                String[] bankIds = preference.getBank_id().split(",");

                                for (int j = 0; j < arrayCount; j++) {
                                    if (j == 0) {//"不限"设置为真
                                        flags.add(true);
                                    } else {
                                        flags.add(false);
                                    }
                                }
                                // Stored bank ids are skipped when the first split part is the
                                // text "null", which leaves only 不限 checked.
                                if (!bankIds[0].equals("null")) {
                                    for (int j = 0; j < bankIds.length; j++) {
                                        // toBankPosition turns a bank id into its row index. An
                                        // index outside the flags list throws
                                        // IndexOutOfBoundsException.
                                        flags.set(FinancialPrefCodes.toBankPosition(bankIds[j]), true);
                                        if (flags.get(0).equals(true)) {
                                            flags.set(0, false);
                                        }
                                    }
                                }

                            } else {
                                for (int j = 0; j < arrayCount; j++) {
                                    if (j == 0) {//"不限"设置为真
                                        flags.add(true);
                                    } else {
                                        flags.add(false);
                                    }
                                }
                            }

                        } else if (filterTypes[i].name().equals(FinancialFType.FilterTypeFinancesLimit.name())) {
                            arrayCount = limitNames.length;
                            data.setNames(Arrays.asList(limitNames));

                            if (preference.getInvest_gap() != null && !preference.getInvest_gap().equals("")) {
                                String[] codes = preference.getInvest_gap().split(",");

                                for (int j = 0; j < arrayCount; j++) {
                                    if (j == 0) {//"不限"设置为真
                                        flags.add(true);
                                    } else {
                                        flags.add(false);
                                    }
                                }

                                // Term codes are used as indexes directly. For example, "2,3"
                                // checks indexes 2 and 3 and clears 不限. A non-numeric part throws
                                // NumberFormatException from Integer.valueOf.
                                for (int j = 0; j < codes.length; j++) {
                                    flags.set(Integer.valueOf(codes[j]), true);
                                    if (flags.get(0).equals(true)) {
                                        flags.set(0, false);
                                    }
                                }

                            } else {
                                for (int j = 0; j < arrayCount; j++) {
                                    if (j == 0) {//"不限"设置为真
                                        flags.add(true);
                                    } else {
                                        flags.add(false);
                                    }
                                }
                            }

                        } else if (filterTypes[i].name().equals(FinancialFType.FilterTypeFinancesCurrency.name())) {
                            arrayCount = currencyNames.length;
                            data.setNames(Arrays.asList(currencyNames));

                            if (preference.getMoney_type() != null && !preference.getMoney_type().equals("")) {
                                String[] codes = preference.getMoney_type().split(",");

                                for (int j = 0; j < arrayCount; j++) {
                                    if (j == 0) {//"不限"设置为真
                                        flags.add(true);
                                    } else {
                                        flags.add(false);
                                    }
                                }

                                // Currency codes are shifted by one: code 3 checks index 2. Codes
                                // of 0 or below are skipped, and a non-numeric part throws
                                // NumberFormatException.
                                for (int j = 0; j < codes.length; j++) {
                                    if (Integer.valueOf(codes[j]) > 0) {
                                        flags.set(Integer.valueOf(codes[j]) - 1, true);
                                        if (flags.get(0).equals(true)) {
                                            flags.set(0, false);
                                        }
                                    }
                                }

                            } else {
                                for (int j = 0; j < arrayCount; j++) {
                                    if (j == 0) {//"不限"设置为真
                                        flags.add(true);
                                    } else {
                                        flags.add(false);
                                    }
                                }
                            }

                        } else if (filterTypes[i].name().equals(FinancialFType.FilterTypeRiskType.name())) {
                            arrayCount = riskTypeNames.length;
                            data.setNames(Arrays.asList(riskTypeNames));

                            if (preference.getRisk_type() != null && !preference.getRisk_type().equals("")) {
                                String[] codes = preference.getRisk_type().split(",");

                                for (int j = 0; j < arrayCount; j++) {
                                    if (j == 0) {//"不限"设置为真
                                        flags.add(true);
                                    } else {
                                        flags.add(false);
                                    }
                                }

                                // The same shift as for currency: a positive code c checks index c
                                // - 1, and codes of 0 or below are ignored.
                                for (int j = 0; j < codes.length; j++) {
                                    if (Integer.valueOf(codes[j]) > 0) {
                                        flags.set(Integer.valueOf(codes[j]) - 1, true);
                                        if (flags.get(0).equals(true)) {
                                            flags.set(0, false);
                                        }
                                    }
                                }

                            } else {
                                for (int j = 0; j < arrayCount; j++) {
                                    if (j == 0) {//"不限"设置为真
                                        flags.add(true);
                                    } else {
                                        flags.add(false);
                                    }
                                }
                            }

                        } else if (filterTypes[i].name().equals(FinancialFType.FilterTypeRiskDetail.name())) {
                            arrayCount = riskDetailNames.length;
                            data.setNames(Arrays.asList(riskDetailNames));

                            if (preference.getRisk_detail() != null && !preference.getRisk_detail().equals("")) {
                                String[] codes = preference.getRisk_detail().split(",");

                                for (int j = 0; j < arrayCount; j++) {
                                    if (j == 0) {//"不限"设置为真
                                        flags.add(true);
                                    } else {
                                        flags.add(false);
                                    }
                                }

                                // Risk-level codes use the same c - 1 mapping; for example, "2,4"
                                // checks indexes 1 and 3.
                                for (int j = 0; j < codes.length; j++) {
                                    if (Integer.valueOf(codes[j]) > 0) {
                                        flags.set(Integer.valueOf(codes[j]) - 1, true);
                                        if (flags.get(0).equals(true)) {
                                            flags.set(0, false);
                                        }
                                    }
                                }

                            } else {
                                for (int j = 0; j < arrayCount; j++) {
                                    if (j == 0) {//"不限"设置为真
                                        flags.add(true);
                                    } else {
                                        flags.add(false);
                                    }
                                }
                            }
                        }

                        // The row gets its finished flags list only after every saved code has
                        // been applied, and is then added to the shared prefDataList that the
                        // adapter shows.
                        data.setFlags(flags);
                        prefDataList.add(data);

                    }

                }
                // Rebuilds the list on the filled prefDataList, so the rows built above are shown
                // with a fresh adapter.
                setupListView();
            } else {
                // When the load reply reports failure, every row still gets its names with only 不限
                // checked, so the screen can be edited and saved.
                for (int i = 0; i < typeLabels.length; i++) {
                    FinancialPrefData data = new FinancialPrefData();
                    data.setValue(typeLabels[i]);
                    data.setFilterType(filterTypes[i]);

                    List<Boolean> flags = new ArrayList<Boolean>();
                    int arrayCount = 0;

                    if (filterTypes[i].equals(FinancialFType.FilterTypeBank)) {
                        arrayCount = bankNames.length;
                        data.setNames(Arrays.asList(bankNames));
                    } else if (filterTypes[i].equals(FinancialFType.FilterTypeFinancesLimit)) {
                        arrayCount = limitNames.length;
                        data.setNames(Arrays.asList(limitNames));
                    } else if (filterTypes[i].equals(FinancialFType.FilterTypeFinancesCurrency)) {
                        arrayCount = currencyNames.length;
                        data.setNames(Arrays.asList(currencyNames));
                    } else if (filterTypes[i].equals(FinancialFType.FilterTypeRiskType)) {
                        arrayCount = riskTypeNames.length;
                        data.setNames(Arrays.asList(riskTypeNames));
                    } else if (filterTypes[i].equals(FinancialFType.FilterTypeRiskDetail)) {
                        arrayCount = riskDetailNames.length;
                        data.setNames(Arrays.asList(riskDetailNames));
                    }

                    for (int j = 0; j < arrayCount; j++) {
                        if (j == 0) {//"不限"设置为真
                            flags.add(true);
                        } else {
                            flags.add(false);
                        }
                    }
                    data.setFlags(flags);
                    prefDataList.add(data);
                }
                setupListView();
            }
        } else if (tag.equals("update_financial_preference")) {
            // Only a toast is shown here; the rows and their flags stay as the user left them.
            if (JsonResponses.isSuccess(jsonObject)) {
                Toast.makeText(MyFinancialPreferenceActivity.this, "更新成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MyFinancialPreferenceActivity.this, "更新失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public String[] getErrorArgs(String s, ApiErrorInfo requestParams) {
        // Returns null for every tag and error, so no extra arguments are supplied.
        return null;
    }

    @Override
    public void onError(String tag, VolleyError error) {
        // The same handler covers the load and the save request; the dialog is closed, and
        // prefDataList stays as it was, which after a failed load means an empty list.
        closeProgressDialog();
        Controller.showNetworkError(MyFinancialPreferenceActivity.this, error);
    }
}
