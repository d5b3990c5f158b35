/*
 * Wraps a drop-down PopupWindow menu, inflated from a layout the caller supplies, that opens under
 * an anchor view and lines up toward the anchor's right edge. Any of six known row ids found in
 * the layout passes its taps to PopupMenuListener, and every tap through onClick closes the menu.
 * While the menu is shown, a local broadcast receiver listens for the login-conflict action and
 * closes the menu. show registers that receiver and the dismiss listener unregisters it, so each
 * registration is tied to one showing. The back key and touches outside the menu's own area also
 * dismiss it.
 */
package com.zenvolix.financing.client.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.fenvanex.android.licaiclient.R;

public class TitleBarPopupMenu implements View.OnClickListener {

    private Context context;
    private int layoutResId;
    private View menuView;
    private View anchorView;
    private PopupWindow popupWindow;
    private BroadcastReceiver localReceiver;
    PopupMenuListener listener;

    /**
     * The menu view and popup are built at once, so the layout id must be valid when the
     * constructor runs. The listener may be null; then the rows only close the menu.
     */
    public TitleBarPopupMenu(View anchorView, Context context, int layoutResId, PopupMenuListener listener) {
        this.context = context;
        this.anchorView = anchorView;
        this.layoutResId = layoutResId;
        this.listener = listener;
        initialize();
    }

    private void initialize() {
        inflateMenuView();
        setupPopupWindow();

        // The login-conflict receiver is registered in show() and unregistered when the menu is
        // dismissed. It dismisses the menu on the login-conflict broadcast.
    }

    public void show() {
        // Registering only when the menu is not yet showing stops a second show call from adding a
        // second receiver, which the single dismiss would not remove.
        if (!popupWindow.isShowing())
            registerLoginReceiver();
        // The x offset puts the menu's right edge a small margin inside the anchor's right edge.
        // For example, an anchor 1080 wide, a menu 400 wide and a margin of 16 give 1080 - 400 -
        // 16 = 664.
        popupWindow.showAsDropDown(
            anchorView,
            (int) (anchorView.getWidth() - context.getResources().getDimension(R.dimen.commontitlebar_popup_menu_width)
                - context.getResources().getDimension(R.dimen.common_margin_small)),
            0);
    }

    private void setupPopupWindow() {
        popupWindow = new PopupWindow(menuView);

        popupWindow.setBackgroundDrawable(null);
        // Focus lets the menu view receive the back key handled in inflateMenuView.
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setWidth((int) context.getResources().getDimension(R.dimen.commontitlebar_popup_menu_width));
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clearing localReceiver after unregistering it keeps a repeated dismiss from
                // unregistering twice.
                if (localReceiver != null) {
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(localReceiver);
                    localReceiver = null;
                }
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void inflateMenuView() {
        menuView = View.inflate(context, layoutResId, null);

        // Each row is optional; a layout can hold any subset of them, and ids that are absent are
        // skipped.
        if (menuView.findViewById(R.id.addContact_amaldar_tr) != null)
            menuView.findViewById(R.id.addContact_amaldar_tr).setOnClickListener(this);
        if (menuView.findViewById(R.id.addContact_client_tr) != null)
            menuView.findViewById(R.id.addContact_client_tr).setOnClickListener(this);
        if (menuView.findViewById(R.id.addContact_twocode_tr) != null)
            menuView.findViewById(R.id.addContact_twocode_tr).setOnClickListener(this);
        if (menuView.findViewById(R.id.share_amaldar_tr) != null)
            menuView.findViewById(R.id.share_amaldar_tr).setOnClickListener(this);
        if (menuView.findViewById(R.id.share_product_tr) != null)
            menuView.findViewById(R.id.share_product_tr).setOnClickListener(this);
        if (menuView.findViewById(R.id.user_info_tr) != null)
            menuView.findViewById(R.id.user_info_tr).setOnClickListener(this);

        // Lets menuView take focus so that it receives the key events checked below.
        menuView.setFocusableInTouchMode(true);
        menuView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                boolean consumeEvent = false;
                // Only the back key is consumed, and only while the menu is showing; other keys
                // pass on.
                if ((popupWindow.isShowing())) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        popupWindow.dismiss();
                        consumeEvent = true;
                    }
                }
                return consumeEvent;
            }
        });

        menuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The coordinates are relative to menuView, matching its drawing rect, so a down
                // event outside that rect closes the menu.
                int x = (int) event.getX();
                int y = (int) event.getY();

                // 点击菜单区域之外时关闭
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Rect menuRect = new Rect();
                    menuView.getDrawingRect(menuRect);

                    if (!menuRect.contains(x, y))
                        popupWindow.dismiss();
                }
                // Returning true consumes every touch that reaches this listener, whether it falls
                // inside the rect or not.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addContact_amaldar_tr:
                if (listener != null)
                    listener.onAddAmaldarContact();
                break;
            case R.id.addContact_twocode_tr:
                if (listener != null)
                    listener.onAddTwoCodeContact();
                break;
            case R.id.addContact_client_tr:
                if (listener != null)
                    listener.onAddClientContact();
                break;
            case R.id.share_product_tr:
                if (listener != null)
                    listener.onShareProduct();
                break;
            case R.id.share_amaldar_tr:
                if (listener != null)
                    listener.onShareAmaldar();
                break;
            case R.id.user_info_tr:
                if (listener != null)
                    listener.onUserInfo();
                break;
        }
        // Runs for every click, including ids not listed, so the menu closes after any row tap.
        popupWindow.dismiss();
    }

    private void registerLoginReceiver() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        IntentFilter intentFilter = new IntentFilter("com.zenvolix.financing.client.LOGIN_CONFLICT");
        // Dismissing here fires the dismiss listener, which unregisters this same receiver.
        localReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        };
        broadcastManager.registerReceiver(localReceiver, intentFilter);
    }

    public interface PopupMenuListener {

        /**
         * Called for the addContact_amaldar_tr row.
         */
        void onAddAmaldarContact();

        /**
         * 添加二维码联系人
         */
        void onAddTwoCodeContact();

        /**
         * 添加客户联系人
         */
        void onAddClientContact();

        /**
         * 分享产品
         */
        void onShareProduct();

        /**
         * Called for the share_amaldar_tr row.
         */
        void onShareAmaldar();

        /**
         * Called for the user_info_tr row.
         */
        void onUserInfo();
    }
}
