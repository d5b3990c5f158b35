/*
 * Shows a financial product's detail screen by hosting a ShowProductFragment, and routes that
 * screen's share, purchase and messaging actions. onCreate takes the product from the "product"
 * intent extra, or else from the application's current product, and finishes when neither exists.
 * It then adds the fragment, gives it a back reference to this activity, sends a view event, and
 * creates the QQ and WX API clients and the chat stores. The share sheet's onClick either opens
 * friend selection or an SMS composer, or fetches share info from the server and passes it with a
 * thumbnail to shareByChannel. onActivityResult passes returned results on to the fragment, and
 * addManagerFriend sends a friend request and updates local relation and chat records according to
 * the response status.
 */
package com.zenvolix.financing.client.business.product;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.zenvolix.financing.client.utils.StringUtils;
import com.soldalix.android.androidcommon.widget.ActionSheet;
import com.soldalix.android.androidcommon.widget.ActionSheetDialog;
import com.soldalix.android.androidcommon.widget.sheet.ActionSheetItemListener;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.Bank;
import com.zenvolix.financing.bean.chat.MessageType;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.bean.product.ProductInterface;
import com.zenvolix.financing.bean.user.Manager;
import com.zenvolix.financing.bean.user.User;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.activity.BaseFragmentActivity;
import com.zenvolix.financing.client.activity.HomeLoginActivity;
import com.zenvolix.financing.client.bean.chat.ChatListDb;
import com.zenvolix.financing.client.bean.chat.ChattingRecordDb;
import com.zenvolix.financing.client.bean.chat.Chat;
import com.zenvolix.financing.client.bean.user.UserAndManagerRelationShip;
import com.zenvolix.financing.client.bean.user.UserAndUserRelationShip;
import com.zenvolix.financing.client.chat.ChatActivity;
import com.zenvolix.financing.client.chat.SelectFriendActivity;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.controller.UserRelationController;
import com.zenvolix.financing.client.http.FinancingHttpClient;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.http.url.FinancingUrl;
import com.zenvolix.financing.client.utils.BitmapUtils;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.zenvolix.financing.client.widget.ShareProductDialog2;
import com.zenvolix.financing.client.widget.image.LruBitmapCache;
import com.zenvolix.financing.network.ApiClient.ApiCallback;
import com.zenvolix.financing.network.ApiErrorInfo;
import com.zenvolix.financing.type.CommonRelationType;
import com.zenvolix.financing.utils.SystemUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as the callback for two kinds of sheet: onItemClick and onDismiss handle tagged
 * ActionSheets, and onClick(int) receives the index chosen on the share sheet.
 */
public class ShowProductActivity extends BaseFragmentActivity implements ActionSheet.ActionSheetCallback , ActionSheetItemListener, ActionSheetDialog.OnSheetItemClickListener {

    @Override
    protected boolean skipStatistic() {
        // Views are reported by this class itself through MobclickAgent "viewProduct" events in
        // onCreate and onResume.
        return true;
    }

    /**
     * The displayed product, set once in onCreate. Most handlers cast it to FinancesProduct.
     */
    private ProductInterface product;
    /**
     * Set only when the "url" extra is present and non-empty; otherwise it stays null.
     */
    private String productUrl;
    /**
     * Unboxed from the product's bank id in onCreate and reused in onResume to look up the bank in
     * the local store.
     */
    private int bankId;
    private ProductInterface.ProductType productType;
    /**
     * The hosted detail fragment. Handlers read its product, manager, bankName and bankSub fields.
     */
    private ShowProductFragment productFragment;
    /**
     * Together with itemId and bankName, these are the optional attributes that reportEvent
     * attaches to every analytics event.
     */
    private String category;
    private String itemId;
    private String bankName;
    /**
     * Registered with the app id in onCreate; shareByChannel sends WX requests through it.
     */
    private IWXAPI wxApi;
    /**
     * Chat list store; addManagerFriend creates or updates the manager's chat entry here.
     */
    private ChatListDb chatStore;
    private ChattingRecordDb chatNotifier;
    /**
     * Created in onCreate and used by shareByChannel for the QZone and QQ friend shares.
     */
    private Tencent tencentApi;

    /**
     * Encodes the bitmap as JPEG at quality 80 and returns the bytes. When recycle is true the
     * bitmap is recycled once it is encoded, so the caller must not draw or compress it again.
     */
    public static byte[] compressBitmap(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
        if (recycle) {
            // Recycling happens after compress has already written every byte to the stream, so
            // the returned array is unaffected.
            bitmap.recycle();
        }

        byte[] bytes = os.toByteArray();

        try {
            // A failure to close is only logged, because the bytes were already copied out.
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * Sends analytics event id with only the attributes that are non-null and non-empty. For
     * example, category "理财产品", itemId "42" and a null bankName send the map {type=理财产品,
     * itemId=42}.
     */
    private void reportEvent(String id){
        HashMap<String,String> map = new HashMap<String,String>();
        if (category != null && !category.equals("")){
            map.put("type",category);
        }
        if (bankName != null && !bankName.equals("")){
            map.put("bank",bankName);
        }
        if (itemId !=null && !itemId.equals("")){
            map.put("itemId",itemId);
        }
        MobclickAgent.onEvent(this,id,map);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("ProductDetailActivity", "onCreate: "); 
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, because Android throws if a
        // feature is requested after content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_product_detail);

        // The QQ client is used only by shareByChannel cases 3 and 4.
        tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext()); // 腾讯初始化

        // A serialized product passed in the intent takes precedence over the one held by the
        // application.
        ProductInterface proInfo = (ProductInterface) getIntent()
                .getSerializableExtra("product");
        String urlStr = getIntent().getStringExtra("url");
        if (urlStr != null && !"".equals(urlStr))
            productUrl = urlStr;

        if (proInfo != null) {
            product = proInfo;
            productType = product.GetProductType();
            // Storing the product in the application lets a later launch without the extra recover
            // it through the else branch below.
            mApplication.setCurrentProduct(product);
        } else {
            if (mApplication.getCurrentProduct() != null){
                proInfo = mApplication.getCurrentProduct();
                product = proInfo;
                productType = product.GetProductType();
            }
        }

        // With no product there is nothing to show. Returning here also keeps the casts below from
        // running on null.
        if (proInfo == null) {
            finish();
            return;
        }
        category = "理财产品";
        // From here on the product is treated as a FinancesProduct, so callers must pass that
        // concrete type or the cast throws ClassCastException. The category label is fixed rather
        // than derived from productType.
        if (((FinancesProduct)proInfo).getProductId() != null)
            itemId = "" + ((FinancesProduct)proInfo).getProductId();

        // commit() only schedules the transaction, so the back reference assigned just below is in
        // place before the fragment's lifecycle callbacks run on the main thread.
        productFragment = new ShowProductFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.productshare_container_fl, productFragment).commit();
        productFragment.productActivity = this;

        // Unboxes the bank id; a null id would throw here.
        bankId = Integer.valueOf(((FinancesProduct) product).getBankId());

        HashMap<String,String> map = new HashMap<String,String>();
        // The viewProduct event is sent only when the bank is found locally. The bank's name is
        // also kept for later reportEvent calls.
        Bank bank =mController.queryBankById(this.mContext, bankId);
        if (bank != null){
            map.put( "bank",bank.getBankName()!=null?bank.getBankName():"");
            if (bank.getBankName() != null){
                bankName = bank.getBankName();
            }
            if (product != null && ((FinancesProduct)product).getProductId() != null){
                map.put("itemId",String.valueOf(((FinancesProduct)product).getProductId()));
            }
            MobclickAgent.onEvent(this, "viewProduct", map);
        }
        setTheme(R.style.ActionSheetStyleIOS7);

        // The app is registered with the WX client before any sendReq in shareByChannel.
        wxApi = WXAPIFactory.createWXAPI(ShowProductActivity.this, "YOUR_WEIXIN_APP_ID");
        wxApi.registerApp("YOUR_WEIXIN_APP_ID");

        // Both stores are bound to this activity's context.
        chatStore = new ChatListDb(this);
        chatNotifier = new ChattingRecordDb(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (product != null && product.GetProductType() == ProductInterface.ProductType.FinancesProductType){
            category = "理财产品";
            if (((FinancesProduct)product).getProductId() != null)
                itemId = "" + ((FinancesProduct)product).getProductId();

            HashMap<String,String> map = new HashMap<String,String>();
            Bank bank =mController.queryBankById(this.mContext, bankId);
            if (bank != null){
                map.put( "bank",bank.getBankName()!=null?bank.getBankName():"");
                if (bank.getBankName() != null){
                    bankName = bank.getBankName();
                }
                if (product != null && ((FinancesProduct)product).getProductId() != null){
                    map.put("itemId",String.valueOf(((FinancesProduct)product).getProductId()));
                }
                MobclickAgent.onEvent(this, "viewProduct", map);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Code 1003 is the result of SelectFriendActivity, started by onClick case 2. The data
            // carries the chosen "user", and a share dialog is built for the fragment's product
            // addressed to that user.
            if (requestCode == 1003) {
                ProductInterface tmpProduct = null;
                if (productFragment != null) {
                    // The product is read from the fragment, not from this activity's field.
                    tmpProduct = productFragment.product;
                }
                User user = (User) data.getSerializableExtra("user");

                ProductInterface.ProductType tmpProductType = tmpProduct
                        .GetProductType();
                ShareProductDialog2.ShareDialogBuilder builder = new ShareProductDialog2.ShareDialogBuilder(
                        this, tmpProductType, tmpProduct, user);
                builder.setListener(new ShareProductDialog2.ShareActionListener() {
                    @Override
                    public void onShareStarted() {
                    }

                    @Override
                    public void onShareResult(boolean isCircle, boolean success) {
                        // The toast is posted with runOnUiThread so it shows correctly even if the
                        // listener is called off the main thread.
                        ShowProductActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (success) {
                                    Toast.makeText(getApplicationContext(),
                                            "分享成功", Toast.LENGTH_SHORT)
                                            .show();
                                } else {
                                    Toast.makeText(getApplicationContext(),
                                            "分享失败", Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }
                        });
                    }

                    @Override
                    public void onMessageResult(boolean success) {
                    }
                });

                builder.build().show();
            } else if (requestCode == 1004) {
                // Code 1004 only reloads the manager shown by the fragment.
                if (productFragment != null) {
                    productFragment.loadManagerInfo();
                }
            } else if (requestCode == 1005) {
                // Code 1005 reloads the manager, then asks the user to open an account when the
                // application has no account info or its account id is 0; otherwise it continues
                // with the buy action.
                if (productFragment != null) {
                    productFragment.loadManagerInfo();
                    if (mApplication.getAccountInfo() == null ||  mApplication.getAccountInfo().getAccountId()==0){
                        productFragment.showOpenAccountDialog();
                    }else {
                        productFragment.handleBuyAction();
                    }
                }
            } else if (requestCode == 1006) {
                // Code 1006 reloads the manager and then starts the purchase flow; code 1007
                // reloads the offline risk info with true.
                if (productFragment != null) {
                    productFragment.loadManagerInfo();
                    productFragment.startPurchaseFlow();
                }
            } else if (requestCode == 1007) {
                if (productFragment != null) {
                    productFragment.loadOfflineRisk(true);
                }
            }

        }
        // Always forwarded to super, which in FragmentActivity delivers results for requests that
        // fragments started.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    /**
     * Makes each WX transaction id distinct. For example, "webpage" at millis 1234 gives
     * "webpage1234", and null gives "1234".
     */
    private String appendTimestamp(String str) {
        return str != null ? str + System.currentTimeMillis() : String
                .valueOf(System.currentTimeMillis());
    }

    @Override
    public void onItemClick(ActionSheet actionSheet, int whichButton,
                            Object extObj) {
        String tag = actionSheet.getTag();
        if (StringUtils.isEmpty(tag)) {
            return;
        }

        Manager manager = null;
        if (productFragment != null) {
            manager = productFragment.manager;
        }

        if (tag.equals("share")) {
        } else if (tag.equals("go_to_buy_mode_1")) {
            if (whichButton == 0) {
            } else if (whichButton == 1 && productFragment != null) {
            }
        } else if (tag.equals("go_to_buy_mode_2")) {
            if (whichButton == 0 && productFragment != null) {
            }
        } else if (tag.equals("go_to_buy_mode_3")) {
            if (productFragment != null) {
                if (whichButton == 0) {
                    // This local variable shadows the bankId field, so the field is not changed
                    // here. It prefers the bank id from the fragment's bankSub and treats 0 as
                    // absent, falling back to the product's own bank id.
                    Integer bankId = 0;
                    if (productFragment.bankSub.getBankId() != null) {
                        bankId = productFragment.bankSub.getBankId().intValue();
                    }
                    if (bankId == 0) {
                        bankId = ((FinancesProduct) product).getBankId().intValue();
                    }
                } else if (whichButton == 1) {
                }
            }
        } else if (tag.equals("go_to_buy_mode_4")) {
        } else if (tag.equals("msg_mode_1")) {
            if (productFragment != null) {
                // Button 0 opens ChatActivity, passing the fragment manager's user id as a string
                // together with the manager's avatar URL.
                if (whichButton == 0) {
                    Intent intent = new Intent(this, ChatActivity.class);
                    intent.putExtra("user_id",
                            "" + productFragment.manager.getUserId());
                    intent.putExtra("avatar_url",
                            productFragment.manager.getAvatarUrl());
                    startActivity(intent);
                }
            }
        } else if (tag.equals("msg_mode_2")) {
            // For msg_mode_2, button 0 opens the chat with the manager and button 1 sends a friend
            // request to the manager captured above.
            if (whichButton == 0) {
                if (productFragment != null) {
                    if (whichButton == 0) {
                        Intent intent = new Intent(this, ChatActivity.class);
                        intent.putExtra("user_id", ""
                                + productFragment.manager.getUserId());
                        intent.putExtra("avatar_url",
                                productFragment.manager.getAvatarUrl());
                        startActivity(intent);
                    }
                }
            } else if (whichButton == 1) {
                addManagerFriend(manager);
            }
        }
    }

    /**
     * Shows a progress dialog and posts a friend request carrying the manager's userId and the
     * comment "我是" plus the account's nickname. The status in the response decides the outcome:
     * "0" adds the manager; "403" means already friends and writes a local relation row; "401" and
     * "400" show their own messages; anything else shows a failure toast. manager must be
     * non-null.
     */
    public void addManagerFriend(final Manager manager) {
        showProgressDialog();
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", "" + manager.getUserId());
        String userName = mApplication.getAccountUser().getNickName();
        params.put("comment", "我是" + userName);
        FinancingHttpClient.getInstance().addFriendRequest(params,
                new ApiCallback() {
                    @Override
                    public void onSuccess(String apiName, JSONObject response) {
                        // The dialog is closed before the response is looked at, so every status
                        // path leaves it dismissed.
                        closeProgressDialog();
                        JSONObject obj = JsonResponses.getData(response);
                        if (obj != null) {
                            // optString returns "" rather than null for a missing key, so a
                            // response without a status reaches the final failure toast in the
                            // inner else.
                            String status = obj.optString("status");
                            if (status != null) {
                                if (status.equals("403")
                                        || status.equals("400")
                                        || status.equals("401")) {
                                    String toastText = "";
                                    if (status.equals("403")) {
                                        // For status 403 the local record is marked as an accepted
                                        // friend. An existing relation object is reused when the
                                        // query finds one; otherwise a new one is built. Which
                                        // table is written depends on whether the target is a
                                        // manager or a client.
                                        if (manager.getUsertype().equals(
                                                CommonRelationType.UserType.UserTypeManager)) {
                                            UserAndManagerRelationShip shipRelation = mController
                                                    .queryManagerRelation(
                                                            mApplication.getAccountUser()
                                                                    .getUserId(),
                                                            "" + manager.getUserId());
                                            if (shipRelation == null) {
                                                shipRelation = new UserAndManagerRelationShip();
                                            }
                                            // The account user id is parsed as an int, so a
                                            // non-numeric id throws NumberFormatException.
                                            shipRelation.setUser_id(Integer
                                                    .parseInt(mApplication.getAccountUser()
                                                            .getUserId()));
                                            shipRelation.setManager_id(manager
                                                    .getUserId());
                                            shipRelation
                                                    .setFriend_type(CommonRelationType.FriendType.yes_friend);
                                            shipRelation
                                                    .setR_type(CommonRelationType.RelationType.friend_status_acceptedbyfriend);
                                            // The record's date is the application's elapsed time,
                                            // written as a string.
                                            shipRelation
                                                    .setDate(String.valueOf(mApplication
                                                            .getElapsedTime()));
                                            mController
                                                    .insertManagerRelation(shipRelation);
                                            toastText = "和该经理已经是好友关系";
                                        } else if (manager.getUsertype()
                                                .equals(CommonRelationType.UserType.UserTypeClient)) {
                                            UserAndUserRelationShip shipRelation = mController
                                                    .queryUserRelation(
                                                            mApplication.getAccountUser()
                                                                    .getUserId(),
                                                            "" + manager.getUserId());
                                            if (shipRelation == null) {
                                                shipRelation = new UserAndUserRelationShip();
                                            }
                                            shipRelation.setUser_id(Integer
                                                    .parseInt(mApplication.getAccountUser()
                                                            .getUserId()));
                                            shipRelation.setFriend_id(manager
                                                    .getUserId());
                                            shipRelation
                                                    .setFriend_type(CommonRelationType.FriendType.yes_friend);
                                            shipRelation
                                                    .setR_type(CommonRelationType.RelationType.friend_status_acceptedbyfriend);
                                            shipRelation
                                                    .setDate(String.valueOf(mApplication
                                                            .getElapsedTime()));
                                            mController
                                                    .insertUserRelation(shipRelation);
                                            toastText = "和该经理已经是好友关系";
                                        } else {
                                            // For any other user type only the toast is shown; no
                                            // record is written.
                                            toastText = "和该经理已经是好友关系";
                                        }

                                    } else if (status.equals("401")) {
                                        toastText = "该经理不存在";
                                    } else if (status.equals("400")) {
                                        toastText = "不能添加自己为自己的理财经理";
                                    }
                                    Toast.makeText(getApplicationContext(), toastText,
                                            Toast.LENGTH_SHORT).show();
                                } else if (status.equals("0")) {
                                    Toast.makeText(ShowProductActivity.this,
                                            "添加理财经理成功", Toast.LENGTH_SHORT)
                                            .show();

                                    // relation_time is the milliseconds elapsed since the
                                    // application's start time. For example, a start of 1000 and a
                                    // current time of 6000 give "5000".
                                    FinancingApplication application = (FinancingApplication) getApplication();
                                    long endtime = System.currentTimeMillis();
                                    String relation_time = String
                                            .valueOf((endtime - application
                                                    .getStartTime()));

                                    UserRelationController userRelationController = new UserRelationController(
                                            mContext);
                                    userRelationController
                                            .saveManagerRelation(
                                                    manager,
                                                    CommonRelationType.RelationType.friend_status_acceptedbyfriend,
                                                    relation_time);

                                    // After adding the manager, a chat entry is prepared so the
                                    // chat list shows a prompt to start talking.
                                    long time = mApplication.getElapsedTime();
                                    Chat chat = chatStore
                                            .getChatByFriendId(Integer
                                                    .valueOf(manager
                                                            .getUserId()));

                                    // The gender is a Boolean. false selects "她"; null or true
                                    // leaves "他".
                                    String husHer = "他";
                                    if (manager.getGender() != null && manager.getGender().equals(false)) {
                                        husHer = "她";
                                    }

                                    String tip = "您已添加" + husHer + "为私人理财经理,现在开始聊天吧";

                                    // With no existing conversation for this friend a remind-info
                                    // chat is created. Otherwise the existing chat's message and
                                    // time are overwritten with the tip.
                                    if (chat == null) {
                                        // The conversation key is "friend" followed by the
                                        // manager's id; for example, user 42 gives "friend42".
                                        chat = new Chat(
                                                Integer.valueOf(mApplication
                                                        .getAccountUser().getUserId()),
                                                MessageType.getChatTypeCode(MessageType.ChatType.ChatMsgTypeRemindInfo),
                                                manager.getUserId(),
                                                "friend" + manager.getUserId(),
                                                tip, time);
                                        chatStore.addChat(chat);
                                    } else {
                                        chat.setMessage(tip);
                                        chat.setTime(time);
                                        chatStore.updateChat(chat);

                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(),
                                            "添加经理失败", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        "添加经理失败", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "添加经理失败",
                                    Toast.LENGTH_SHORT).show();

                        }
                    }

                    @Override
                    public String[] getErrorArgs(String apiName,
                                                 ApiErrorInfo errorInfo) {
                        return null;
                    }

                    @Override
                    public void onError(String apiName, VolleyError error) {
                        // Shows the network error and then closes the progress dialog opened at
                        // the start.
                        Controller.showNetworkError(ShowProductActivity.this, error);
                        closeProgressDialog();
                    }
                });
    }

    /**
     * Copies the stream into tmpupload.png in the app's external files directory, overwriting any
     * earlier copy, and returns that file. It returns null when an IOException occurs.
     */
    private File writeTempFile(InputStream inputStream) {
        File file = null;
        try {
            file = new File(getExternalFilesDir(null) + File.separator + "tmpupload.png");

            OutputStream out = new FileOutputStream(file);
            byte buf[];
            int len;
            buf = new byte[1024];
            // read returns -1 at end of stream, so the loop ends once no more bytes arrive.
            while ((len = inputStream.read(buf)) > 0)
                out.write(buf, 0, len);

            out.close();
            inputStream.close();
        } catch (IOException e) {
            file = null;
        }
        return file;
    }

    @Override
    public void onClick(int index) {
        String bankName = null;
        String SMSWord = null;

        if (productFragment != null) {
            bankName = productFragment.bankName;
            // The expected rate is divided by 100 before formatting. For example, a stored 450
            // becomes 4.5 and is shown with "%" appended.
            SMSWord = String.format("%s推出收益率%s的理财产品，赶紧来抢！",  bankName,  (StringUtils.toDecimalFormat(((float) productFragment.product.getProductExpectedRate() / 100)) + "%"));
        } else {
            SMSWord="";
        }

        // This resource bitmap is the fallback thumbnail, used when the server gives no icon or
        // the icon fails to load.
        Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.icon_share);

        Bundle qzoneBundle = new Bundle();
        AssetManager manager = getAssets();
        InputStream inputStream = null;
        // The asset is copied to a temp file whose path serves as the fallback image path. If
        // opening fails, inputStream stays null.
        try {
            inputStream = manager.open("icon_share.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        File uploadFile = writeTempFile(inputStream);

        String preTitle = this.getString(R.string.share_title);
        // The link is a base URL plus the product's DB id. The SMS text additionally appends
        // "&userId=" and the account id when the user is logged in, for example "...&userId=42".
        String shareUrl = FinancingUrl.shareProductByIdPageUrl + product.GetDBMainID();
        String content = shareUrl;
        if (index == 1) {
            // Index 1 replaces the generic title with one built from the bank name and the rate
            // divided by 100.
            preTitle = this.getString(R.string.title_share_product, bankName, StringUtils.toDecimalFormat( ((float) ((FinancesProduct) product).getProductExpectedRate()) / 100));
        }
        if (mApplication.isLoggedIn()) {
            content += "&userId=" + mApplication.getAccountUser().getUserId();
        }
        // When the temp file could not be written, no share action is taken for any index.
        if (uploadFile == null) {

        } else {
            // Removes the URI scheme so only a path is left; for example,
            // "file:/data/x/tmpupload.png" becomes "/data/x/tmpupload.png".
            final String filePath = uploadFile.toURI().toString().replace("file:", "");
            switch (index) {
                case 2:
                    reportEvent("shareToUser");
                    if (mApplication.isLoggedIn()) {
                        showTitle("财友");
                        // The result returns to onActivityResult as code 1003, which opens the
                        // share dialog. A user who is not logged in is sent to the login screen
                        // instead.
                        Intent 向好友发送信息 = new Intent(this,SelectFriendActivity.class);
                        startActivityForResult(向好友发送信息, 1003);
                    } else {
                        Intent intent = new Intent(mContext, HomeLoginActivity.class);
                        startActivity(intent);
                    }
                    break;
                case 5:
                    showTitle("短信");
                    reportEvent("shareToSMS");
                    Uri uriSMSURI = Uri.parse("smsto:");
                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uriSMSURI);
                    // The SMS body is the title, the link and the promotion line, each separated
                    // by a space and a newline.
                    sendIntent.putExtra("sms_body", preTitle + " \n" + content + " \n" + SMSWord);
                    startActivity(sendIntent);
                    break;
                case 6:
                    showTitle("取消");
                    break;
                default:
                    final String actionName = "get_share_product_info";
                    Map<String, String> params = new HashMap<String, String>();
                    // The request always carries the productId, and also the userId when logged
                    // in, so the server can build a share link for that user.
                    params.put("productId", String.valueOf(((FinancesProduct) product).getProductId()));
                    if (mApplication.isLoggedIn()) {
                        params.put("userId", String.valueOf(mApplication.getAccountUser().getUserId()));
                    }
                    showProgressDialog();
                    mHttpService.getShareProduct(params, actionName, new ApiCallback() {
                        @Override
                        public void onSuccess(String apiName,
                                              JSONObject response) {
                            JSONObject responseResult = JsonResponses
                                    .getData(response);

                            if (response != null) {
                                final String url = responseResult.optString("url");
                                final String imageUrl = responseResult.optString("icon");
                                final String title = responseResult.optString("title");
                                final String description = responseResult.optString("description");
                                final String circleTitle = responseResult.optString("circleTitle");
                                // With no icon, the share goes ahead at once using the resource
                                // bitmap and the temp file path.
                                if (imageUrl == null || "".equals(imageUrl)) {
                                    closeProgressDialog();
                                    shareByChannel(index, qzoneBundle, url, title, description, circleTitle, b, filePath);
                                } else {
                                    RequestQueue mQueue = mHttpService.getRequestQueue();
                                    // Each share builds a new ImageLoader with a fresh
                                    // LruBitmapCache, and the image is scaled to at most 180 by
                                    // 180.
                                    ImageLoader loader = new ImageLoader(mQueue, new LruBitmapCache());
                                    loader.get(imageUrl, new ImageLoader.ImageListener() {
                                                @Override
                                                public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                                                    Bitmap bitmap = response.getBitmap();
                                                    closeProgressDialog();
                                                    // Volley's ImageLoader first calls onResponse at
                                                    // once with a null bitmap when the image is not
                                                    // cached, then calls it again after loading. The
                                                    // null check skips that first empty call, so the
                                                    // share happens once.
                                                    if (bitmap != null) {
                                                        shareByChannel(index, qzoneBundle, url, title, description, circleTitle, bitmap, imageUrl);
                                                    }
                                                }

                                                @Override
                                                public void onErrorResponse(VolleyError arg0) {
                                                    closeProgressDialog();
                                                    // If the icon fails to load, the share falls back to
                                                    // the resource bitmap and the temp file path.
                                                    shareByChannel(index, qzoneBundle, url, title, description, circleTitle, b, filePath);
                                                }
                                            }
                                            , 180, 180);
                                }
                            }
                        }

                        @Override
                        public String[] getErrorArgs(String apiName, ApiErrorInfo errorInfo) {
                            // API errors are shown to the user and close the dialog; an empty
                            // argument array is returned.
                            ToastUtil.showToast(mContext, errorInfo.getMessage(), Toast.LENGTH_LONG);
                            closeProgressDialog();
                            return new String[0];
                        }

                        @Override
                        public void onError(String apiName, VolleyError error) {
                            ToastUtil.showToast(mContext, JsonResponses.getNetworkErrorMessage(mContext, error), Toast.LENGTH_LONG);
                            closeProgressDialog();
                        }
                    });
                    break;
            }//end of switch
        }
    }//end of method(onClick)

    /**
     * Sends the share to one channel: 0 is a WX chat, 1 the WX timeline, 3 QZone and 4 a QQ
     * friend. Any other index does nothing. The same qzoneBundle instance is used for the one
     * share made per click.
     */
    private void shareByChannel(int index, Bundle qzoneBundle, String url, String title, String description, String circleTitle, Bitmap b, String filePath) {
        switch (index) {
            case 0:
                reportEvent("shareToWeiXinFriend");
                // Each channel first checks that its client package is installed and otherwise
                // only shows a toast.
                if (SystemUtils.isAppInstalled(this, "com.tencent.mm")) {
                    showTitle("微信好友");
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = url;

                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = title;
                    msg.description = description;
                    // compressBitmap is called with recycle set to true, so b is recycled once its
                    // thumbnail bytes exist.
                    msg.thumbData = compressBitmap(b, true);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = appendTimestamp("webpage");
                    req.message = msg;
                    // WXSceneSession sends to a chat, whereas case 1 uses WXSceneTimeline and the
                    // circleTitle instead of the title.
                    req.scene = SendMessageToWX.Req.WXSceneSession;

                    wxApi.sendReq(req);
                } else {
                    Toast.makeText(getApplicationContext(), "请先下载微信客户端", Toast.LENGTH_SHORT).show();
                }
                break;

            case 1:
                reportEvent("shareToWeiXinCircle");
                if (SystemUtils.isAppInstalled(this, "com.tencent.mm")) {
                    showTitle("微信朋友圈");
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = url;

                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = circleTitle;
                    msg.description = description;
                    msg.thumbData = compressBitmap(b, true);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = appendTimestamp("webpage");
                    req.message = msg;
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;

                    wxApi.sendReq(req);
                    if (b != null) {
                        b.recycle();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "请先下载微信客户端", Toast.LENGTH_SHORT).show();
                }
                break;
            case 3:
                reportEvent("shareToQZone");
                showTitle("QQ空间");
                // The bitmap is saved as tod.jpg and its path is passed in a one-element list. If
                // saving fails, the list holds an empty string instead.
                if (SystemUtils.isAppInstalled(this, "com.qzone")) {
                    String qZoneIvUrl = "";
                    if (b != null) {
                        try {
                            qZoneIvUrl = BitmapUtils.saveBitmap(b, "tod.jpg", mContext);
                        } catch (Exception e) {
                        }
                    }
                    // Both Tencent cases set req_type to 1 before filling in the title, summary
                    // and target URL.
                    qzoneBundle.putInt("req_type", 1);
                    qzoneBundle.putString("title", circleTitle);
                    qzoneBundle.putString("summary", description);
                    qzoneBundle.putString("targetUrl", url);
                    ArrayList<String> flist = new ArrayList<String>();
                    flist.add(qZoneIvUrl);
                    qzoneBundle.putStringArrayList("imageUrl", flist);
                    tencentApi.shareToQzone(this, qzoneBundle, new QqShareListener());
                } else {
                    Toast.makeText(getApplicationContext(), "请先下载QQ空间客户端", Toast.LENGTH_SHORT).show();
                }

                break;
            case 4:
                showTitle("QQ好友");
                reportEvent("shareToQQFriend");
                if (SystemUtils.isAppInstalled(this, "com.tencent.mobileqq")) {
                    String iv2Url = "";
                    if (b != null) {
                        try {
                            iv2Url = BitmapUtils.saveBitmap(b, "tod.jpg", mContext);
                        } catch (Exception e) {
                        }
                    }
                    qzoneBundle.putInt("req_type", 1);
                    qzoneBundle.putString("targetUrl", url);
                    // QQ friend shares take a single local image path rather than a list.
                    qzoneBundle.putString("imageLocalUrl", iv2Url);
                    qzoneBundle.putString("title", title);
                    qzoneBundle.putString("summary", description);
                    qzoneBundle.putString("appName", "示例应用");
                    tencentApi.shareToQQ(this, qzoneBundle, new QqShareListener());
                } else {
                    Toast.makeText(getApplicationContext(), "请先下载QQ客户端", Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    private void showTitle(CharSequence title){

    }

    /**
     * Reports Tencent share results to the user: success shows a toast, an error shows the
     * UiError's text, and cancel does nothing.
     */
    private class QqShareListener implements IUiListener {

        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(Object arg0) {
            Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(UiError arg0) {
            Toast.makeText(getApplicationContext(), arg0.toString(), Toast.LENGTH_SHORT).show();
        }
    }
}
