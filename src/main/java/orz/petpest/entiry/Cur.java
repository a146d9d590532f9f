package orz.petpest.entiry;

import android.app.Application;

/**
 * The application, which holds the converter's current conversion, and also a currency row of
 * Ratedao. type is "0" when the amount came from the first field and "1" from the second; rate and
 * rate2 are the CNY per unit of curname and curname2; changmat is the converted amount.
 */
public class Cur extends Application {
	private String type;
	private String curname;
	private String curname2;
	private String amt;
	private String rate;
	private String rate2;
	private String changmat;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCurname() {
		return curname;
	}

	public void setCurname(String curname) {
		this.curname = curname;
	}

	public String getCurname2() {
		return curname2;
	}

	public void setCurname2(String curname2) {
		this.curname2 = curname2;
	}

	public String getAmt() {
		return amt;
	}

	public void setAmt(String amt) {
		this.amt = amt;
	}

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public String getRate2() {
		return rate2;
	}

	public void setRate2(String rate2) {
		this.rate2 = rate2;
	}

	public String getChangmat() {
		return changmat;
	}

	public void setChangmat(String changmat) {
		this.changmat = changmat;
	}
}
