/*
 * Reports one fixed date, given at construction and possibly null, as the current time.
 */
package iaik.esi.sva.test;

import iaik.esi.sva.util.ITimeStrategy;

import java.util.Date;

public class TestTimeStategy implements ITimeStrategy {

	private Date date = null;
	
	public TestTimeStategy(Date date){
		this.date = date;
	}

	public Date getTime() {
		return this.date;
	}

}
