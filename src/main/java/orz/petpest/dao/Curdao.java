package orz.petpest.dao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.math.BigDecimal;
import java.math.RoundingMode;

import orz.petpest.entiry.Cur;

/**
 * 汇率计算: converts the amount that the converter put in Cur and returns RESULT_OK. The extra name
 * is the result, or this class's name when a stored rate is not known yet.
 */
public class Curdao extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cur cur = (Cur) getApplicationContext();
		setResult(RESULT_OK, new Intent().putExtra("name", compute(this) ? cur.getChangmat() : getClass().getName()));
		finish();
	}

	/**
	 * Converts Cur's amount with the stored rates (CNY per unit) of both currencies, and puts the
	 * rates and the result into Cur. False, with Cur left alone, when a rate is not known.
	 */
	public static boolean compute(Context context) {
		Cur cur = (Cur) context.getApplicationContext();
		Ratedao pdao = new Ratedao(context);
		String rate = pdao.findbyname(cur.getCurname());
		String rate2 = pdao.findbyname(cur.getCurname2());
		if (!known(rate) || !known(rate2))
			return false;
		cur.setRate(rate);
		cur.setRate2(rate2);
		double quotient = Double.valueOf(rate) / Double.valueOf(rate2);
		double amt;
		try {
			amt = Double.valueOf(cur.getAmt());
		} catch (NumberFormatException e) {
			amt = 0;
		}
		// Type "0": the amount is in the first currency; otherwise in the second.
		double result = "0".equals(cur.getType()) ? amt * quotient : amt / quotient;
		cur.setChangmat(new BigDecimal(result).setScale(2, RoundingMode.HALF_UP).toPlainString());
		return true;
	}

	/** A rate is known when it is a positive number: "0" means not fetched yet. */
	public static boolean known(String rate) {
		try {
			return Double.valueOf(rate) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
