/*
 * Pairs a Bank with a card number string, both fixed in the constructor, since the class offers no
 * setters.
 */
package com.zenvolix.financing.client.bean;

import com.zenvolix.financing.bean.Bank;

public class BankCard {
    private Bank bank;
    private String cardNumber;

    public BankCard(Bank bank, String cardNumber) {
        this.bank = bank;
        this.cardNumber = cardNumber;
    }

    public Bank getBank() {
        return bank;
    }

    public String getCardNumber() {
        return cardNumber;
    }
}
