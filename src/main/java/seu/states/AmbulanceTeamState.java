/*
 * Holds an ambulance team's decision state: targets assigned by a centre with their cycle, a
 * per-cycle assignment flag, the current, next, last and locked targets, a busy check, and eight
 * tuning coefficients. The coefficients are kept as integers in thousandths in mCoeList and turned
 * into floats by exchange. They are set in the constructor and recomputed by UpdateCoe whenever
 * the list changes.
 */
package seu.states;

import java.util.ArrayList;
import java.util.List;

import rescuecore2.standard.entities.AmbulanceTeam;
import rescuecore2.standard.entities.Civilian;
import rescuecore2.standard.entities.FireBrigade;
import rescuecore2.standard.entities.Human;
import rescuecore2.standard.entities.PoliceForce;
import rescuecore2.standard.entities.Refuge;
import rescuecore2.standard.entities.Road;
import rescuecore2.standard.entities.StandardWorldModel;

public class AmbulanceTeamState extends HumanState {
	
	private AmbulanceTeam me;

	public AmbulanceTeamState( AmbulanceTeam me)
	{
		super(me);
		this.me = me;
		// mCoeList is created by its field initializer, which runs before this body, so it is
		// non-null here. The order of these eight entries fixes which coefficient each one feeds.
		mCoeList.add( new Integer( 150));
		mCoeList.add( new Integer( 280));
		mCoeList.add( new Integer( 500));
		mCoeList.add( new Integer( 320));
		mCoeList.add( new Integer( 120));
		mCoeList.add( new Integer( 180));
		mCoeList.add( new Integer( 800));
		mCoeList.add( new Integer( 400));
		m1 = mCoeList.get(0).intValue();
		m2 = mCoeList.get(1).intValue();
		m3 = mCoeList.get(2).intValue();
		m4 = mCoeList.get(3).intValue();
		m5 = mCoeList.get(4).intValue();
		mc1 = mCoeList.get(5).intValue();
		mc2 = mCoeList.get(6).intValue();
		mc3 = mCoeList.get(7).intValue();
		// These assignments run after the float field initializers and replace them. For example,
		// micoe3 becomes 0.5 from 500, and mlkcoe1 becomes 0.18 from 180.
		micoe1 = exchange( m1);
		micoe2 = exchange( m2);
		micoe3 = exchange( m3);
		micoe4 = exchange( m4);
		micoe5 = exchange( m5); 
		mlkcoe1 = exchange( mc1);
		mlkcoe2 = exchange( mc2);
		mlkcoe3 = exchange( mc3);
	}

	public Civilian mySelectedTarget = null;
	
	private int m_centerAssignedTime = -1 ;
	public int getCenterAssignedTime(){
		return m_centerAssignedTime;
	}
	
	public void  setCenterAssignedTarget( Civilian target, int time){
		m_centerAssigned = target;
		// A null target is stored, but the time is kept. After clearing, the time still shows the
		// last real assignment.
		if ( target != null) m_centerAssignedTime = time ;
	}
	public void  setCenterSecondAssignedTarget( Civilian target, int time){
		m_centerSecondAssigned = target;
		// The time only moves forward. If the first assignment was at cycle 10 and the second
		// comes at 8, it stays 10.
		if ( target != null && time > m_centerAssignedTime) m_centerAssignedTime = time ;
	}

	public Civilian getCenterAssignedTarget(){
		return m_centerAssigned ;
	}
	public Civilian getCenterSecondAssignedTarget(){
		return m_centerSecondAssigned ;
	}

	private int m_assignedTime = -1;
	public void setAssignedCycle( int time){
		m_assignedTime = time;
	}
	public boolean isAssignedCurrentCycle( StandardWorldModel world){
		// True only when setAssignedCycle was given the world's current time.
		if ( m_assignedTime == world.getState().getTime())
			return true;
		return false;
	}
	
	protected Civilian m_centerAssigned;
	protected Civilian m_centerSecondAssigned;


	
	/**
	 * current target
	 */
	public Civilian currentTarget =null;
	public Civilian nextTarget = null;
	public Human lockedTarget = null;
	public Civilian lastTarget = null;
	
	private int m1;
	private int m2;
	private int m3;
	private int m4;
	private int m5;
	private int mc1;
	private int mc2;
	private int mc3;
	
	
	/**
	 * @param nextTarget the next target to set
	 */
	public void setNextTarget(Civilian nextTarget)
	{
		this.nextTarget = nextTarget;
	}
	
	public void updateCurrentTarget(){
		// nextTarget is not cleared, so the same target stays queued until it is replaced.
		currentTarget = nextTarget;
	}
	
	/**
	 * @return the current target, falling back to the first known civilian
	 */
	public Human getCurrentTarget( StandardWorldModel world)
	{
		if ( currentTarget ==null && world.getState().civilians.size()!=0){
			// The fallback is stored in currentTarget, so later calls keep it even if the civilian
			// list changes.
			currentTarget = world.getState().civilians.get(0);
		}
		return currentTarget;
	}

	/**
	 * @return the next target
	 */
	public Human getNextTarget()
	{
		return nextTarget;
	}
	
	public Civilian getLastTarget()
	{
		return lastTarget;
	}
	
	
	/**
	 * @param lastTarget the last target to set
	 */
	public void setLastTarget(Civilian lastTarget)
	{
		this.lastTarget = lastTarget;
	}
	
	public boolean isBusyNow( StandardWorldModel world) {
		boolean isBusy = false;
		
		// When judging another team, busyness is inferred from the people around it. For this
		// agent itself, it is whether a target is selected.
		if ( world.getState().me != me){
		
		if ( me.getPosition( world) instanceof Refuge)
			return false;

		// Buried agents and civilians are scanned together, and anyone standing on a road is
		// skipped.
		List<Human> toRescue = new ArrayList<Human>( world.getState().buriedAgents);
		
		toRescue.addAll( world.getState().civilians);
		
		for ( Human hum : toRescue){
			if ( hum.getPosition( world) instanceof Road)
				continue;
			if ( hum instanceof Civilian){
				Civilian civ = (Civilian)hum;
				// The team is busy if any person at its position still needs loading or rescue.
				// Each branch applies the same test for its type.
				if ( civ.getPosition( world)!=null && (civ.getState().needLoad(world) 
						||civ.getState().needRescue(world)) && 
					civ.getPosition( world) == me.getPosition( world))
					isBusy = true;
			}
			else if ( hum instanceof AmbulanceTeam){
				AmbulanceTeam at = (AmbulanceTeam)hum;
				if ( at.getPosition( world)!=null&& (at.getState().needLoad(world) 
						|| at.getState().needRescue(world) ) && 
						at.getPosition( world) == me.getPosition( world))
						isBusy = true;
				
			}
			else if ( hum instanceof FireBrigade){
				FireBrigade fb = (FireBrigade)hum;
				if ( fb.getPosition( world)!=null&& (fb.getState().needLoad(world) || fb.getState().needRescue(world)  ) &&			
					fb.getPosition( world) == me.getPosition( world))
					isBusy = true;
			}
			else if ( hum instanceof PoliceForce){
				PoliceForce pf = (PoliceForce)hum;
				if ( pf.getPosition( world) !=null &&(pf.getState().needLoad(world) || pf.getState().needRescue(world)) && 
					pf.getPosition( world) == me.getPosition( world))
					isBusy = true;
			}
			// The first match settles the result.
			if ( isBusy)
				break;
		}
	    return isBusy;
		}
		else{
			if ( me.getState().mySelectedTarget != null)
				return true;
			else
				return false;
		}
	}		
	
	public ArrayList<Integer> mCoeList = new ArrayList<Integer>();
	public float micoe1 = (float) 0.15;
	public float micoe2 = (float) 0.28;
	public float micoe3 = (float) 5.0;
	public float micoe4 = (float) 0.32;
	public float micoe5 = (float) 0.12;
	public float mlkcoe1 = (float) 1.8;
	public float mlkcoe2 = (float) 0.8;
	public float mlkcoe3 = (float) 0.4;
	
	/**
	 * Call this after editing mCoeList so that the integer and float fields match it. The list
	 * needs at least eight entries.
	 */
	public void UpdateCoe(){
		m1 = mCoeList.get(0).intValue();
		m2 = mCoeList.get(1).intValue();
		m3 = mCoeList.get(2).intValue();
		m4 = mCoeList.get(3).intValue();
		m5 = mCoeList.get(4).intValue();
		mc1 = mCoeList.get(5).intValue();
		mc2 = mCoeList.get(6).intValue();
		mc3 = mCoeList.get(7).intValue();
		micoe1 = exchange( m1);
		micoe2 = exchange( m2);
		micoe3 = exchange( m3);
		micoe4 = exchange( m4);
		micoe5 = exchange( m5); 
		mlkcoe1 = exchange( mc1);
		mlkcoe2 = exchange( mc2);
		mlkcoe3 = exchange( mc3);
	}
	
	protected float exchange( int i){
		// Converts thousandths to a fraction, so 280 becomes 0.28.
		return i * 0.001F;
	}
}
