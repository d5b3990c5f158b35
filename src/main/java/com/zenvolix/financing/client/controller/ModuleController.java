/*
 * Maps the app's main modules to bottom tab positions and builds the items for the icon tab bar. A
 * lazily created singleton walks the Module enum once in declaration order, gives each visible
 * module the next tab index and records the mapping in both directions. getTabItems walks the enum
 * again with the same visibility check, so its list order matches those indexes. Each Module entry
 * carries its tab icons, title resource and fragment class.
 */
package com.zenvolix.financing.client.controller;

import android.content.Context;
import android.util.SparseArray;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.business.FeatherLetterFragment;
import com.zenvolix.financing.client.business.MineFragment;
import com.zenvolix.financing.client.business.RecommendFragment;
import com.zenvolix.financing.client.business.SalesBankFragment;
import com.zenvolix.financing.widget.ViewPagerIconTabs;

import java.util.ArrayList;
import java.util.List;

public class ModuleController {
    /**
     * The singleton keeps the first Context passed to getInstance for its whole life; contexts
     * passed later are ignored.
     */
    private static ModuleController instance = null;

    /**
     * Counts visible modules, which equals the number of tab items.
     */
    private int count = 0;
    /**
     * Keyed by module ordinal.
     */
    private SparseArray<Integer> tabIndexByModule = new SparseArray<Integer>();
    private SparseArray<Module> moduleByTabIndex = new SparseArray<Module>();
    private Context context;

    private ModuleController(Context context) {
        this.context = context;
        Module[] modules = Module.values();
        int tabIndex = 0;

        // Since every module is visible, ordinal and tab index agree: financesProduct, ordinal 1,
        // becomes tab 1, and count ends at 4.
        for (int i = 0; i < modules.length; i++) {
            if (isModuleVisible(i)) {
                tabIndexByModule.put(i, tabIndex);
                moduleByTabIndex.put(tabIndex, modules[i]);

                tabIndex++;
                count++;
            }
        }
    }

    public static ModuleController getInstance(Context context) {
        if (instance == null) {
            instance = new ModuleController(context);
        }
        return instance;
    }

    public int getTabPosition(int module) {
        // Returns -1 for an ordinal that has no tab.
        return tabIndexByModule.get(module, -1);
    }

    public Module getModule(int tabAt) {
        // Returns null for a tab index with no module.
        return moduleByTabIndex.get(tabAt);
    }

    // Every module is currently shown as a tab.
    private boolean isModuleVisible(int module) {
        return true;
    }

    public List<ViewPagerIconTabs.TabItem> getTabItems() {
        Module[] modules = Module.values();
        List<ViewPagerIconTabs.TabItem> tabItems = new ArrayList<ViewPagerIconTabs.TabItem>();

        // The loop variable is a module ordinal, not a tab index. Tab order comes from list
        // position, which matches the constructor's numbering because both use the same visibility
        // check.
        for (int tabAt = 0; tabAt < modules.length; tabAt++) {
            if (isModuleVisible(tabAt)) {
                ViewPagerIconTabs.TabItem item = new ViewPagerIconTabs.TabItem();
                item.setFragmentClass(modules[tabAt].getFragmentClass());
                item.setTitle(context.getString(modules[tabAt].getTitleRes()));
                item.setUnselectedIconRes(modules[tabAt].getTabIconUnselectedRes());
                item.setSelectedIconRes(modules[tabAt].getTabIconSelectedRes());
                tabItems.add(item);
            }
        }

        return tabItems;
    }

    public int getCount() {
        return this.count;
    }

    /**
     * Declaration order sets the tab order, so reordering constants moves tabs and changes the
     * ordinals used as module keys.
     */
    public enum Module {
        financesProductRecommend(R.drawable.main_toolbar_product_normal, R.drawable.main_toolbar_product_pressed, R.string.module_recommend_product, RecommendFragment.class),
        financesProduct(R.drawable.main_toolbar_information_normal, R.drawable.main_toolbar_information_pressed, R.string.module_selected_products, SalesBankFragment.class),
        chatStatus(R.drawable.main_toolbar_message_normal, R.drawable.main_toolbar_message_pressed, R.string.module_feather_letter, FeatherLetterFragment.class),
        myInfoStatus(R.drawable.main_toolbar_profile_normal, R.drawable.main_toolbar_profile_pressed, R.string.module_me, MineFragment.class);

        int tabIconUnselected;
        int tabIconSelected;
        int titleRes;
        Class fragmentClass;

        Module(int tabIconUnselected, int tabIconSelected, int titleRes, Class fragmentClass) {
            this.tabIconUnselected = tabIconUnselected;
            this.tabIconSelected = tabIconSelected;
            this.titleRes = titleRes;
            this.fragmentClass = fragmentClass;
        }

        public int getTabIconUnselectedRes() {
            return tabIconUnselected;
        }

        public int getTabIconSelectedRes() {
            return tabIconSelected;
        }

        public int getTitleRes() {
            return titleRes;
        }

        public Class getFragmentClass() {
            return fragmentClass;
        }
    }
}
