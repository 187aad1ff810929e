/*
 * Plain holder for a month and its total, both kept as strings with getters and setters.
 */
package activity.com.packetvision.domin;

/** 账单月份的合计 */
public class Celeo {
	private String heji;
	private String month;

	public String getHeji() {
		return heji;
	}

	public void setHeji(String heji) {
		this.heji = heji;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}
}
