/*
 * Keeps an agent's own record of one simulator entity. The record holds the time it was last set,
 * a report, and a time-stamped history of submitted action types with their byte payloads. setTime
 * marks the record's time, and shouldUpdate and isVisible compare other times against it.
 * Subclasses replace the empty setProperty so that incoming property values are routed into their
 * own histories.
 */
package seu.states;

import java.util.LinkedList;

import rescuecore2.standard.entities.StandardEntity;
import rescuecore2.standard.entities.StandardWorldModel;
import rescuecore2.worldmodel.Property;

import seu.agent.Util;
import seu.entities.ExtraProperty;
import seu.entities.Report;
import seu.utilities.AgentUtil;
import seu.utilities.base.SingleData;

public abstract class EntityState {

	protected StandardEntity me;

	public Report report = new Report();
	
	/**
	 * Starts at 0 and changes only through setTime, so until then hasBeenSeen is false and
	 * shouldUpdate accepts any positive time.
	 */
	private int m_time;

	public EntityState(StandardEntity me) {
		this.me = me;

	}
	public void setTime(int time){
		m_time = time;
	}
	public int getTime(){
		return m_time;
	}
	/**
	 * Strictly later only: with m_time 5, time 5 gives false and time 6 gives true, so the same
	 * cycle is not applied twice.
	 */
	public boolean shouldUpdate(int time) {
		if(time > m_time) { return true; }
		return false;
	}
	/**
	 * Visible means the record was set during the world's current cycle.
	 */
	public boolean isVisible(StandardWorldModel world) {
		if (getTime() == world.getState().getTime()) return true;
		return false;
	}
	
	
	public void setProperty(StandardWorldModel world, int time, Property type, Object value) {
	}

	public int getDistance(StandardEntity to) {
		return AgentUtil.distance(me, to);
	}
	/**
	 * True once the record's time has reached 3.
	 */
	public boolean hasBeenSeen() {
		if(getTime()>=3) {
			return true;
		}
		return false;
	}
	
	/***********************************
	 * <br>Action Data
	 ***********************************/
	private LinkedList<SingleData<Integer>> m_actionType = new LinkedList<SingleData<Integer>>();
	/**
	 * Parallel to m_actionType: each updateAction call adds one entry to both lists with the same
	 * time, so index i of each list describes the same action.
	 */
	private LinkedList<SingleData<byte[]>> m_actionData = new LinkedList<SingleData<byte[]>>();
	
	public void updateAction(StandardWorldModel world,
			int type, byte[] actionData, int time) {
		int size = m_actionType.size();
		world.getState().getParameter();
		// the history keeps at most 301 entries
		if (size >= 301) {
			m_actionType.removeFirst();
			m_actionData.removeFirst();
			m_actionData.addLast(new SingleData<byte[]>(actionData, time));
			m_actionType.addLast(new SingleData<Integer>(type, time));
		} else {
			m_actionType.addLast(new SingleData<Integer>(type, time));
			m_actionData.addLast(new SingleData<byte[]>(actionData, time));
		}
	}
	
	/**
	 * getLast on an empty LinkedList throws NoSuchElementException, so this and getActionData need
	 * at least one updateAction first.
	 */
	public int getActionType() {
		return m_actionType.getLast().getObject().intValue();
	}
	public int getActionType(int time) {
		return Util.searchSingleDataForTime(m_actionType, time);
	}
	public byte[] getActionData() {
		return m_actionData.getLast().getObject();
	}
	public byte[] getActionData(int time) {
		return Util.searchSingleDataForTime(m_actionData, time);
	}
		
	/**
	 * Returns this entity's distance to a StandardEntity, boxed as an Integer. Any other argument
	 * throws Error.
	 */
	public final ExtraProperty distancePrp = new ExtraProperty() {
		@Override
		public Object eval(Object obj) {
			if (obj instanceof StandardEntity) {
				return new Integer(getDistance((StandardEntity)obj));
			}
			throw new Error("WHA!");
		}
	};

}
