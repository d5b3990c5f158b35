/*
 * Wraps one FinancesProduct and an Android Context to produce display strings and earnings
 * estimates. The display methods branch on the product's numeric type, choosing resource strings
 * or formatting its Joda dates, while getPurchaseStatus compares the sale window with a clock
 * shifted by a caller-supplied offset. Three earnings methods share one capping rule:
 * getRedeemUnits counts the units an amount needs, and when that count exceeds canInvestAmount the
 * amount becomes redeemBase * 10000 * canInvestAmount before an interest formula runs.
 * getRateForAmount parses rate tiers from classify JSON and widens minRate and maxRate as it goes,
 * so those fields keep extremes across calls on the instance.
 */
package com.zenvolix.financing.bean.product;

import android.content.Context;

import com.zenvolix.financing.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductCalculator {

	Context context;
	public FinancesProduct product;
	/**
	 * Sentinels that any real tier rate replaces; only getRateForAmount updates them, lowering
	 * minRate and raising maxRate per parsed tier, and nothing in this class resets them.
	 */
	BigDecimal minRate = new BigDecimal("999999999.0");
	BigDecimal maxRate = new BigDecimal("0.0");

	public ProductCalculator(Context context, FinancesProduct product) {
		this.context = context;
		this.product = product;
	}

	/**
	 * Types 2, 3, 6 and 7 use the cycle string; every other type, unknown codes included, uses the
	 * period string.
	 */
	public String getPeriodUnit() {
		String unit = "";
		switch (product.getType()) {
		case 0:
			unit = context.getResources().getString(R.string.financingPeriodWithUnit);
			break;
		case 1:
			unit = context.getResources().getString(R.string.financingPeriodWithUnit);
			break;
		case 7:
		case 2:
		case 3:
			unit = context.getResources().getString(R.string.financingCycleWithUnit);
			break;
		case 4:
		case 8:
			unit = context.getResources().getString(R.string.financingPeriodWithUnit);
			break;
		case 6:
			unit = context.getResources().getString(R.string.financingCycleWithUnit);
			break;
		case 5:
		case 9:
			unit = context.getResources().getString(R.string.financingPeriodWithUnit);
			break;
		default:
			unit = context.getResources().getString(R.string.financingPeriodWithUnit);
			break;
		}
		return unit;
	}

	/**
	 * Returns the same fixed label for every product type; the switch assigns nothing.
	 */
	public String getDefaultPeriodLabel() {
		String label = "产品周期";
		switch (product.getType()) {
		case 0:
			break;
		}

		return label;
	}

	/**
	 * True only for types 2 and 6; any other code gives false.
	 */
	public Boolean isFixedTerm() {
		Boolean isFixedTerm = false;
		switch (product.getType()) {
		case 6:
		case 2:
			isFixedTerm = true;
			break;
		}
		return isFixedTerm;
	}

	/**
	 * True only for types 5 and 9.
	 */
	public Boolean isVariableTerm() {
		Boolean isVariableTerm = false;
		switch (product.getType()) {
		case 5:
		case 9:
			isVariableTerm = true;
			break;
		}
		return isVariableTerm;
	}

	/**
	 * dataStyle picks the pattern: 1 gives yyyy-MM-dd, 2 the year-month-day form with Chinese unit
	 * characters, anything else yyyy-MM-dd HH:mm.
	 */
	public String getStartDateText(int dataStyle) {
		String startDateText = "";
		switch (product.getType()) {
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
			// For types 2 to 9 a startgetmoneytype of 1 or 2 replaces the date with a fixed
			// next-day or same-day string; null or any other value falls back to the formatted
			// earning start date. The null check comes first so comparing with 1 never unboxes
			// null.
			if (product.getStartgetmoneytype() != null && product.getStartgetmoneytype() == 1)
				startDateText = context.getResources().getString(R.string.startGetMoneyNextDay);
			else if (product.getStartgetmoneytype() != null && product.getStartgetmoneytype() == 2)
				startDateText = context.getResources().getString(R.string.startGetMoneyCurrentDay);
			else {
				if (dataStyle == 1) {
					startDateText = product.getEarningStartDate().toString("yyyy-MM-dd");
				} else if (dataStyle == 2) {
					startDateText =  product.getEarningStartDate().toString("yyyy年MM月dd日");
				} else {
					startDateText = product.getEarningStartDate().toString("yyyy-MM-dd HH:mm");
				}
			}
			break;
		// Types outside 2 to 9 always show the formatted date and ignore startgetmoneytype.
		default:
			if (dataStyle == 1) {
				startDateText = product.getEarningStartDate().toString("yyyy-MM-dd");
			} else if (dataStyle == 2) {
				startDateText =  product.getEarningStartDate().toString("yyyy年MM月dd日");
			} else {
				startDateText = product.getEarningStartDate().toString("yyyy-MM-dd HH:mm");
			}
			break;
	}
	
	return startDateText;
	}

	/**
	 * For types 2 to 9, an end date more than one year after the device's current time shows the
	 * always-on-sale string; an end date eighteen months ahead shows that string, one six months
	 * ahead shows the date with the stop-sale suffix. Other types always show the date. No clock
	 * offset is applied here, unlike getPurchaseStatus.
	 */
	public String getSaleEndText() {
		String endDateText = "";

		switch (product.getType()) {
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
			DateTime currentDateTime = new DateTime(System.currentTimeMillis());
			if (product.getPurchaseEndDate().isAfter(currentDateTime.plusYears(1))) {
				endDateText = context.getString(R.string.str_always_sale);
			} else {
				endDateText = product.getPurchaseEndDate().toString("yy/MM/dd HH:mm") + "停售";
			}
			break;
		default:
			endDateText = product.getPurchaseEndDate().toString("yy/MM/dd HH:mm") + "停售";
			break;
	}
	
	return endDateText;
	}

	/**
	 * Types 2, 3, 6, 7 return the next-day string and 4, 5, 8, 9 the unknown-day string without
	 * reading a date; only other types format the earning end date, using the same dataStyle
	 * patterns as getStartDateText.
	 */
	public String getEndDateText(int dataStyle) {
		String endDateText = "";

		switch (product.getType()) {
		case 2:
		case 3:
		case 6:
		case 7:
			endDateText = context.getResources().getString(R.string.endGetMoneyNextDay);
			break;
		case 4:
		case 5:
		case 8:
		case 9:
			endDateText = context.getResources().getString(R.string.endGetMoneyUnKnowDay);
			break;
		default:
			if (dataStyle == 1) {
				endDateText = product.getEarningEndDate().toString("yyyy-MM-dd");
			} else if (dataStyle == 2) {
				endDateText = product.getEarningEndDate().toString("yyyy年MM月dd日");
			} else {
				endDateText = product.getEarningEndDate().toString("yyyy-MM-dd HH:mm");
			}
			break;
	}
	
	return endDateText;
	}


	/**
	 * Null and -1 both show as "0"; any other value, 0 and other negatives included, is shown as
	 * is.
	 */
	public String getInvestGapText() {
		String investGap = "0";
		if (product.getInvestGap() != null && product.getInvestGap() != -1)
			investGap = product.getInvestGap().toString();
		return investGap;
	}

	/**
	 * Types 1, 2, 3, 6, 7 and 10 get the day unit and 4, 5, 8, 9 the not-fixed text; any other
	 * type returns an empty string.
	 */
	public String getTermUnit() {
		String termUnit = "";
		switch (product.getType()) {
		case 1:
		case 2:
		case 3:
		case 6:
		case 7:
		case 10:
			termUnit = "天";
			break;
		case 4:
		case 5:
		case 8:
		case 9:
			termUnit = "不固定";
			break;
		}

		return termUnit;
	}

	// 2: sale not started, 1: on sale, 3: sale ended, 0: no sale dates set
	public int getPurchaseStatus(long timeDeviation) {
		int status = 0;

		// Any exception, for example from a null start or end date, is swallowed and leaves status
		// 0.
		try {
			DateTime purchaseStartDateTime = product.getPurchaseStartDate();
			DateTime purchaseEndDateTime = product.getPurchaseEndDate();

			// Subtracting timeDeviation shifts the device clock onto the reference clock: a device
			// 5000 ms ahead passes 5000.
			DateTime currentDateTime = new DateTime(
					System.currentTimeMillis() - timeDeviation);

			// Checks run in order: a future start gives 2, otherwise a current time before the end
			// gives 1; the end instant itself already counts as past.
			if (purchaseStartDateTime.isAfter(currentDateTime)) {
				status = 2;
			} else if (currentDateTime.isBefore(purchaseEndDateTime)) {
				status = 1;
			} else if (!purchaseStartDateTime.toString()
					.equals("1970-01-01T08:00:00.000+08:00")
					&& !purchaseEndDateTime.toString().equals(
							"1970-01-01T08:00:00.000+08:00")) {
				status = 3;
			}
		} catch (Exception e) {
		}

		return status;
	}

	/**
	 * Example: redeemBase 0.5 gives unitAmount 5000; inputAmount 12000 needs 3 units, so with
	 * canInvestAmount 2 the amount is capped to 10000 before formatInterest, whose string result
	 * is parsed back to a double.
	 */
	public double calcEarnings(double inputAmount, int canInvestAmount) {
		double earnings = 0;

		double unitAmount = product.getRedeemBase() * 10000;
		double unitsNeeded = getRedeemUnits(inputAmount);

		if (canInvestAmount > 0) {
			// Once the required units exceed canInvestAmount, earnings are capped at unitAmount *
			// canInvestAmount. A value of 0 or less gives 0.
			if (unitsNeeded > canInvestAmount) {
				earnings = Double.valueOf(formatInterest(unitAmount
						* canInvestAmount));
			} else {
				earnings = Double.valueOf(formatInterest(inputAmount));
			}
		}
		return earnings;

	}

	// Number of redeem units needed for the amount, rounded up
	public double getRedeemUnits(double inputAmount) {
		double redeemUnits = 0;
		// "#0" rounds both values to whole numbers, in DecimalFormat's default half-even mode,
		// before the int division. Example: redeemBase 0.1 gives 1000; 2500 leaves remainder 500,
		// so 2 + 1 = 3 units.
		DecimalFormat df = new DecimalFormat("#0");
		// Failures, such as a formatted value beyond int range, are swallowed and give 0 units.
		try {
			int redeemBase = Integer.parseInt(df.format(product
					.getRedeemBase() * 10000));
			int amount = Integer.parseInt(df.format(inputAmount));

			// A base that rounds to 0 would divide by zero, so 0 units are returned instead.
			if (redeemBase != 0) {
				if (amount % redeemBase > 0) {
					redeemUnits = amount / redeemBase + 1;
				} else {
					redeemUnits = amount / redeemBase;
				}
			}
		} catch (Exception e) {

		}

		return redeemUnits;
	}

	/**
	 * Interest over investGap days at the extraYield percentage: bank id 7 uses a 360-day year,
	 * all others 365. Example: 10000 at "4.5" over 90 days gives 10000 * 0.045 * 90 / 365 ≈
	 * 110.96. A null or empty extraYield or a null investGap makes the result 0.
	 */
	private String formatInterest(double amount) {
		double income = 0;
		float yearBasisDays = 365;
		if (product.getBankId() == 7) {
			yearBasisDays = 360;
		} else
			yearBasisDays = 365;
		Double rate = 0.0;
		if (product.getExtraYield() != null && !product.getExtraYield().isEmpty())
			rate = Double.valueOf(product.getExtraYield()) / 100;
		Double investGapDays = 0.0;
		if (product.getInvestGap() != null)
			investGapDays = Double.valueOf(product.getInvestGap());
		income = amount * rate * investGapDays / yearBasisDays;
		return String.valueOf(income);
	}

	/**
	 * productExpectedRate is scaled down by 10000, so 450 becomes 0.045; the cast comes first, so
	 * the division is done in double.
	 */
	public double calcYield(double amount, double days) {
		return calcDailyInterest(amount, days, (double) product
				.getProductExpectedRate() / 10000);
	}

	/**
	 * Same cap as calcEarnings, but the extraYield rate runs over the caller's days through
	 * calcDailyInterest rather than over investGap.
	 */
	public double calcTieredYield(double amount, int canInvestAmount, double days) {
		double investYield = 0;

		double unitAmount = product.getRedeemBase() * 10000;
		Double rate = 0.00;
		if (product.getExtraYield() != null && !product.getExtraYield().isEmpty())
			rate = Double.valueOf(product.getExtraYield()) / 100;
		double unitsNeeded = getRedeemUnits(amount);

		if (canInvestAmount > 0) {
			if (unitsNeeded > canInvestAmount)
				investYield = calcDailyInterest(unitAmount * canInvestAmount,
						days, rate);
			else
				investYield = calcDailyInterest(amount, days, rate);
		}
		return investYield;
	}
		
	/**
	 * Category 5 always divides by 365; others by the day count of the current calendar year, 366
	 * in a leap year. Example: 10000 at 0.045 for 30 days over 365 gives about 36.99.
	 */
	public double calcDailyInterest(double amount, double days, double rate) {
		return amount * rate * days / (product.getCategory() == 5 ? 365 : getDaysInYear());
	}

	private int getDaysInYear() {
		// Actual maximum day-of-year for the current date, in the default time zone and locale
		// calendar.
		Calendar ca = Calendar.getInstance();
		return ca.getActualMaximum(Calendar.DAY_OF_YEAR);
	}

	/**
	 * Scales the amount per 10000 by days with no rate: 50000 over 30 days gives 150.
	 */
	public double calcYieldInWan(double amount, double days) {
		return amount / 10000 * days;
	}

	/**
	 * Same cap as calcEarnings, paired with the 360-day calcInterestAmount.
	 */
	public double calcTieredAmount(double amount, int canInvestAmount) {

		double earnings = 0;
		double unitAmount = product.getRedeemBase() * 10000;

		double unitsNeeded = getRedeemUnits(amount);

		if (canInvestAmount > 0) {
			if (unitsNeeded > canInvestAmount) {
				earnings = calcInterestAmount(unitAmount * canInvestAmount);
			} else {
				earnings = calcInterestAmount(amount);
			}
		}
		return earnings;

	}

	/**
	 * Like formatInterest but always on a 360-day year regardless of bank id, returned as a
	 * double: 10000 at "4.5" over 90 days gives 112.5.
	 */
	private double calcInterestAmount(double amount) {
		Double rate = 0.0;
		if (product.getExtraYield() != null && !product.getExtraYield().isEmpty())
			rate = Double.valueOf(product.getExtraYield()) / 100;
		Double investGapDays = 0.0;
		if (product.getInvestGap() != null)
			investGapDays = Double.valueOf(product.getInvestGap());
		return amount * rate * investGapDays / 360;
	}

	/**
	 * Bank id 7 uses a 360-day year, others 365; how period is used depends on the type case
	 * below.
	 */
	public String formatExpectedIncome(Double price, double period) {
		double yearBasisDays = 365;
		if (product.getBankId() == 7) {
			yearBasisDays = 360;
		} else
			yearBasisDays = 365;
		Double exceptedIncome = 0.0;
		Double rate = 0.0;

		switch (product.getType()) {
		// Types 1, 4, 8 take period as the day count with rate productExpectedRate / 10000, e.g.
		// 450 becomes 0.045.
		case 1:
		case 4:
		case 8:
			rate = Double.valueOf(product.getProductExpectedRate()) / 10000;
			exceptedIncome = price * rate * period / yearBasisDays;
			break;

		// Types 2, 3 and any type without its own case, 6 and 7 among them, ignore period and use
		// investGap days; the rate here is divided in float before widening.
		case 2:
		case 3:
		default:
			rate = (double) (product.getProductExpectedRate() / 10000f);
			exceptedIncome = price * rate * Double.valueOf(product
					.getInvestGap()) / yearBasisDays;
			break;
		// Types 5 and 9 pass period to getRateForAmount as the value matched against tier bounds;
		// a period of 0 or less skips the lookup and yields 0. The tier rate, already divided by
		// 100 there, is divided by 100 again, so a classify rate of "450" ends as 0.045.
		case 5:
		case 9:
			Double tierRate = 0.0;
			if (period > 0)
				tierRate = getRateForAmount(product, period);
			
			rate = tierRate / 100;
			exceptedIncome = price * rate * period
					/ yearBasisDays;
			break;
		}

		return String.valueOf(exceptedIncome);
	}

	/**
	 * Rebuilds the tier list on every call from the product argument, not the field. Each JSON
	 * object becomes a tier, with a missing start or end read as 0 by optInt; the rate is divided
	 * by 100, which always terminates, so the unscaled BigDecimal divide cannot throw. An empty
	 * classify or the text "null" gives one tier from 1 to 999999999 at productExpectedRate / 100.
	 */
	public Double getRateForAmount(FinancesProduct product, double amount) {
		Double result = 0.0;
		List<RateTier> rateTierList = new ArrayList<RateTier>();

		String classify = product.getClassify();
		try {
			if (classify.length() > 0 && !classify.equals("null")) {

				// On a JSONException the stack trace is printed and any tiers added before the
				// failure are still searched below.
				JSONArray array = new JSONArray(classify);

				for (int i = 0; i < array.length(); i++) {
					RateTier aRateTier = new RateTier();
					JSONObject jObj = array.getJSONObject(i);
					aRateTier.startAmount = jObj.optInt("start");
					aRateTier.endAmount = jObj.optInt("end");
					aRateTier.rate = new BigDecimal(jObj.optString("rate"));
					aRateTier.rate = aRateTier.rate.divide(new BigDecimal("100"));

					if (aRateTier.rate.compareTo(minRate) == -1) {
						minRate = aRateTier.rate;
					}

					if (aRateTier.rate.compareTo(maxRate) == 1) {
						maxRate = aRateTier.rate;
					}
					rateTierList.add(aRateTier);
				}
			} else {
				RateTier aRateTier = new RateTier();
				aRateTier.startAmount = 1;
				aRateTier.endAmount = 999999999;
				aRateTier.rate = new BigDecimal(product.getProductExpectedRate()
						+ "");
				aRateTier.rate = aRateTier.rate.divide(new BigDecimal("100"));

				if (aRateTier.rate.compareTo(minRate) == -1) {
					minRate = aRateTier.rate;
				}
				if (aRateTier.rate.compareTo(maxRate) == 1) {
					maxRate = aRateTier.rate;
				}

				rateTierList.add(aRateTier);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The first tier whose inclusive range holds the amount wins, so overlapping tiers resolve
		// by list order; an amount above the last tier's end takes that tier's rate, and one below
		// every tier or in a gap gives 0.0. Example: tiers 1-10000 at "400" and 10001-50000 at
		// "450" give 4.0 for 5000, 4.5 for 60000, 0.0 for 0.5.
		for (int i = 0; i < rateTierList.size(); i++) {
			RateTier aRateTier = rateTierList.get(i);
			if (aRateTier.inRange(amount)) {
				result = Double.valueOf(aRateTier.rate.toString());
				break;
			}else if (amount > aRateTier.endAmount && i == rateTierList.size() - 1) {
				result = Double.valueOf(aRateTier.rate.toString());
				break;
			}
		}

		return result;
	}

	/**
	 * Both bounds are inclusive ints, so a fractional amount between one tier's end and the next
	 * tier's start, such as 10000.5, matches neither.
	 */
	class RateTier {
		public boolean inRange(double theAmount) {
			return theAmount >= startAmount && theAmount <= endAmount;
		}

		public int startAmount;
		public int endAmount;
		public BigDecimal rate;
	}

	/**
	 * A null product gives an empty string; category 2 appends the buy-date suffix.
	 */
	public String getFullDisplayName() {
		String fullDisplayName = "";
		if(null != product) {
			fullDisplayName = product.getDisplayName();

			if(product.getCategory() == 2){
				fullDisplayName += getBuyDateSuffix();
			}
		}
		return fullDisplayName;
	}

	private String getBuyDateSuffix() {
		String suffix = "";
		// Added only when the buy date is set and not the epoch; the pattern prints yyMMdd between
		// parentheses, with its non-letter characters kept literally by Joda's formatter.
		if(product.getCategory() == 2 && product.getBuyDate() != null && product.getBuyDate().getMillis() != 0L ){
			suffix = product.getBuyDate().toString("(yyMMdd期)");
		}
		return suffix;
	}


	/**
	 * Categories 1 to 5 are supported; category 0 only for types 1 and 2; null or any other
	 * category returns false.
	 */
	public static boolean isSupportedProduct(FinancesProduct financesProduct) {
		boolean isSupported = false;
		if(null != financesProduct){
			if(financesProduct.getCategory() == 1 || financesProduct.getCategory() == 2 || financesProduct.getCategory() == 3 || financesProduct.getCategory() == 4 || financesProduct.getCategory() == 5)
				isSupported = true;
			else if( financesProduct.getCategory() == 0 && (financesProduct.getType() == 1 || financesProduct.getType() == 2) )
				isSupported = true;
		}
		return isSupported;
	}



	/**
	 * Falls back to the "未知" text when the name is null or empty; getRiskLevelText applies the
	 * same rule.
	 */
	public String getRiskTypeText() {
		return product.getRiskTypeName() != null && !product.getRiskTypeName().isEmpty() ? product.getRiskTypeName() : "未知";
	}

	public String getRiskLevelText() {
		return product.getRiskLevelName() != null && !product.getRiskLevelName().isEmpty() ? product.getRiskLevelName() : "未知";
	}

}
