/*
 * Counts updates and keeps the time of the latest one; reset zeroes both.
 */
package seu.entities;

public class Report{
	private int lastTime;
	private int count;
	
	public int getCount(){return count;}
	public int getLastTime(){return lastTime;}
	public void update(int time){
		count++; lastTime = time;
	}
	public Report(){this.reset();}
	public void reset(){count = 0; lastTime = 0;}
}
