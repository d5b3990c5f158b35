package com.zenvolix.financing.client.business.my;

import com.zenvolix.financing.bean.Bank;
import com.zenvolix.financing.client.controller.Controller;

import java.util.List;

/**
 * Turns the option names of the financial preference screen into the codes the server keeps
 * (the bankId, duration, currency, riskType and riskLevel fields of the configuration), and a
 * saved bank id back into its row. 不限 is always "-1".
 *
 * The name tables list each option in code order, the same order as the screen's string arrays
 * (financial_limit_names, financial_currency_names, financial_risk_type_names,
 * financial_risk_detail_names). A duration is its position (as the product filter's durationType);
 * a currency, risk type or risk level is its position plus one (currency 2 is 人民币 as in
 * Controller.getCurrencyNameRes, risk type 2 is 非保本 as in the product filter).
 */
public class FinancialPrefCodes {

    private static final String NO_LIMIT = "-1";

    /**
     * Each table's order must stay in step with its string array, because moving an entry changes
     * the code saved for it.
     */
    private static final String[] DURATION_NAMES = {"不限", "7天", "7-30天", "30-91天",
            "91-188天", "188-375天", "375-728天", "不固定"};
    private static final String[] CURRENCY_NAMES = {"不限", "人民币", "美元", "欧元", "英镑",
            "澳元", "港币"};
    private static final String[] RISK_TYPE_NAMES = {"不限", "非保本", "保本固定", "保本浮动"};
    private static final String[] RISK_LEVEL_NAMES = {"不限", "低风险", "较低风险", "中风险", "高风险"};

    /** The id of the bank with this name in the bank list, or "-1" for 不限 or an unknown name. */
    public static String toBankId(String name) {
        for (Bank bank : Controller.getInstance().getBanks()) {
            // Matched by display name; the first bank with that name wins. Banks without an id are
            // skipped.
            if (bank != null && bank.getBankId() != null && name.equals(bank.getBankName())) {
                return String.valueOf(bank.getBankId());
            }
        }
        return NO_LIMIT;
    }

    /** The row of the bank with this id: bank k of the list is row k+1; 0 (不限) if it is not listed. */
    public static int toBankPosition(String bankId) {
        List<Bank> banks = Controller.getInstance().getBanks();
        for (int i = 0; i < banks.size(); i++) {
            Bank bank = banks.get(i);
            // The saved id is trimmed before comparing, so surrounding spaces still match.
            if (bank != null && bank.getBankId() != null && String.valueOf(bank.getBankId()).equals(bankId.trim())) {
                // Offset by one because row 0 is 不限. For example, the third bank in the list is
                // row 3.
                return i + 1;
            }
        }
        return 0;
    }

    public static String toDuration(String name) {
        return code(DURATION_NAMES, name, 0);
    }

    public static String toCurrency(String name) {
        return code(CURRENCY_NAMES, name, 1);
    }

    public static String toRiskType(String name) {
        return code(RISK_TYPE_NAMES, name, 1);
    }

    public static String toRiskLevel(String name) {
        return code(RISK_LEVEL_NAMES, name, 1);
    }

    private static String code(String[] names, String name, int offset) {
        // Starts at 1, so 不限 and unknown names both give "-1". For example, 美元 is index 2, giving
        // currency 3, and 30-91天 is index 3, giving duration 3.
        for (int i = 1; i < names.length; i++) {
            if (names[i].equals(name)) {
                return String.valueOf(i + offset);
            }
        }
        return NO_LIMIT;
    }
}
