/*
 * Holds one appointment together with its manager, its sub-bank and the bank behind its product.
 * InitByJson builds it from JSON, and it moves between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order with the
 * same types. Manager, BankSub and FinancesProduct travel inside the parcel as Java-serialized
 * objects.
 */
package com.zenvolix.financing.client.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenvolix.financing.bean.BankSub;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.bean.user.Manager;

import org.json.JSONObject;

public class Appointment implements Parcelable {
	
	private int id;
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	private int status;
	public void setStatus(int status) {
		this.status = status;
	}

	private String scheduledTime;
	public void setScheduledTime(String scheduledTime) {
		this.scheduledTime = scheduledTime;
	}

	private String createdAt;
	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	private int productId;
	public void setProductId(int productId) {
		this.productId = productId;
	}

	private Manager manager;
	
	public Manager getManager() {
		return manager;
	}

	public void setManager(Manager manager) {
		this.manager = manager;
	}

	private BankSub bankSub;

	public BankSub getBankSub() {
		return bankSub;
	}

	public void setBankSub(BankSub bankSub) {
		this.bankSub = bankSub;
	}
	
	private int bankId;
	public void setBankId(int bankId) {
		this.bankId = bankId;
	}
	private String icon;
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	private String apkUrls;
	public void setApkUrls(String apkUrls) {
		this.apkUrls = apkUrls;
	}
	private String bankName;
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	
	private int reserved1;
	private int reserved2;
	private String productName;

	public void setProductName(String productName) {
		this.productName = productName;
	}
	
	public String getProductName(){
		return productName;
	}
	
	private FinancesProduct product;
	
	public Appointment(){
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
	 * a field on only one side shifts every later read and breaks the casts below.
	 */
	protected Appointment(Parcel in) {
		id = in.readInt();
		status = in.readInt();
		reserved1 = in.readInt();
		reserved2 = in.readInt();
		scheduledTime = in.readString();
		createdAt = in.readString();
		productId = in.readInt();
		// These three objects are written with writeSerializable, so Manager, BankSub and
		// FinancesProduct must implement Serializable.
		manager = (Manager)in.readSerializable();
		bankSub = (BankSub)in.readSerializable();
		productName = in.readString();
		product = (FinancesProduct) in.readSerializable();
		bankId = in.readInt();
		icon = in.readString();
		apkUrls = in.readString();
		bankName = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(status);
		dest.writeInt(reserved1);
		dest.writeInt(reserved2);
		dest.writeString(scheduledTime);
		dest.writeString(createdAt);
		dest.writeInt(productId);
		dest.writeSerializable(manager);
		dest.writeSerializable(this.bankSub);
		dest.writeString(productName);
		dest.writeSerializable(product);
		dest.writeInt(bankId);
		dest.writeString(icon);
		dest.writeString(apkUrls);
		dest.writeString(bankName);
	}

	/**
	 * This static creator is what the Android parcel machinery uses to rebuild single instances
	 * and arrays of this class.
	 */
	public static final Parcelable.Creator<Appointment> CREATOR = new Parcelable.Creator<Appointment>() {
        @Override
        public Appointment createFromParcel(Parcel in) {
            return new Appointment(in);
        }

        @Override
        public Appointment[] newArray(int size) {
            return new Appointment[size];
        }
    };

	/**
	 * Missing numeric keys read as 0 and missing text keys as empty. A new Manager and BankSub are
	 * always created, even when their JSON is absent. The "product" object is not stored; only its
	 * nested "bank" object supplies bankId, icon, apkUrls and bankName. Both "product" and
	 * "product.bank" must be present, or the optJSONObject results are dereferenced as null.
	 */
	public void InitByJson(JSONObject jData) {
		setId(jData.optInt("id"));
		setStatus(jData.optInt("status"));
		setScheduledTime(jData.optString("scheduledTime"));
		setCreatedAt(jData.optString("createdAt"));
		setProductId(jData.optInt("productId"));
		Manager manager = new Manager();
		manager.InitValueByJson(jData.optJSONObject("managerInfo"));
		BankSub bankSub = new BankSub();
		bankSub.InitByJson(jData.optJSONObject("subBank"));
		setManager(manager);
		setBankSub(bankSub);
		setProductName(jData.optString("productName"));
		JSONObject productJson = jData.optJSONObject("product");
		JSONObject bankJson = productJson.optJSONObject("bank");
		setBankId(bankJson.optInt("id"));
		setIcon(bankJson.optString("icon"));
		setApkUrls(bankJson.optString("apkUrls"));
		setBankName(bankJson.optString("name"));
	}

}
