// Stand-in for the DOKU SDK: the payment data the app hands to DirectSDK.
package com.doku.sdkocov2.model;

public class PaymentItems {
    private Boolean production;
    private String customerID, tokenPayment, publicKey, mobilePhone, dataImei, dataMerchantCode, dataWords,
            dataTransactionID, dataAmount, dataCurrency, dataMerchantChain, dataBasket, dataSessionID;

    public void isProduction(Boolean production) {
        this.production = production;
    }

    public void setCustomerID(String customerID) {
        this.customerID = customerID;
    }

    public String getCustomerID() {
        return customerID;
    }

    public void setTokenPayment(String tokenPayment) {
        this.tokenPayment = tokenPayment;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setDataImei(String dataImei) {
        this.dataImei = dataImei;
    }

    public String getDataImei() {
        return dataImei;
    }

    public void setDataMerchantCode(String dataMerchantCode) {
        this.dataMerchantCode = dataMerchantCode;
    }

    public void setDataWords(String dataWords) {
        this.dataWords = dataWords;
    }

    public void setDataTransactionID(String dataTransactionID) {
        this.dataTransactionID = dataTransactionID;
    }

    public String getDataTransactionID() {
        return dataTransactionID;
    }

    public void setDataAmount(String dataAmount) {
        this.dataAmount = dataAmount;
    }

    public String getDataAmount() {
        return dataAmount;
    }

    public void setDataCurrency(String dataCurrency) {
        this.dataCurrency = dataCurrency;
    }

    public void setDataMerchantChain(String dataMerchantChain) {
        this.dataMerchantChain = dataMerchantChain;
    }

    public void setDataBasket(String dataBasket) {
        this.dataBasket = dataBasket;
    }

    public void setDataSessionID(String dataSessionID) {
        this.dataSessionID = dataSessionID;
    }
}
