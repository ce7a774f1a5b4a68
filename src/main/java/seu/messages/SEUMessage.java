/*
 * Serves as the base of every report: it holds the report's Type, an optional entity and a life
 * count starting at 1. Subclasses supply encoding, length, equality and world update, sizing their
 * fields from MessageConstants and the widths here.
 */
package seu.messages;

import java.util.Map;

import rescuecore2.standard.entities.StandardEntity;
import rescuecore2.standard.entities.StandardWorldModel;

public abstract class SEUMessage implements MessageConstants {

	public Type type;

    static final int idSize=14;
	static final int lifeSize=3;
	protected StandardEntity obj;
	protected int lifeCycle;

	protected SEUMessage(Type type, StandardEntity obj) {
		this.type = type;
		this.obj = obj;
		lifeCycle= 1; 
	}

	abstract char[] toCharArray(Map idToVirtualId);

	protected abstract int length();

	@Override
	public abstract boolean equals(Object other);

	@Override
	public abstract int hashCode();
	
	public abstract boolean updateWorld(StandardWorldModel world,int time);
	
	public int getLife(){
		return lifeCycle;
	}

	/**
	 * Returns the raised value. A count above 7 no longer fits the 3-char life field.
	 */
	public int incrementLife(){
		return ++lifeCycle;
	}
	
}
