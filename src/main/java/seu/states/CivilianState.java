/*
 * Keeps per-civilian knowledge for an agent: where an unseen civilian may be, judged from the
 * points where it was heard, and when it is likely to die. The death estimate comes from a
 * particle filter over hp, damage and the share of damage held in one of two growing components.
 * Hearing calls feed addHearPosition, which sets the last heard point that updatePossiblePositions
 * narrows candidate buildings around and scores in each BuildingState. Observations enter through
 * setParticle; calculateDeadTime builds the particles once an observation exists, re-filters them
 * when a value changed or the refresh time passed, and averages them into m_currentHp.
 * updateCivilianDeadTime drives that step each cycle and combines a quantile of the predicted
 * death times with a fire-based deadline.
 */
package seu.states;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import rescuecore2.standard.entities.Area;
import rescuecore2.standard.entities.Building;
import rescuecore2.standard.entities.Civilian;
import rescuecore2.standard.entities.Human;
import rescuecore2.standard.entities.Refuge;
import rescuecore2.standard.entities.Road;
import rescuecore2.standard.entities.StandardWorldModel;

import seu.agent.Util;
import seu.utilities.ConstantConditions;
import seu.utilities.base.SingleData;

/**
 * this contains all necessary attributes for Civilian
 *
 */
public class CivilianState extends HumanState {
	/**
	 * The civilian this state describes; its position decides whether location guessing and the
	 * particle update run at all.
	 */
	private Civilian me;

	/**
	 * Time-stamped estimate histories, each seeded in the constructor with one entry at time -1 so
	 * the plain getters' getLast has a value before any setter runs.
	 */
	private LinkedList<SingleData<Integer>> m_estimatedHp;
	private LinkedList<SingleData<Integer>> m_estimatedDamage;
	private LinkedList<SingleData<Integer>> m_estimatedLife;
	
	/**
	 * Public and read back by getRescueValue; -1 until some caller assigns it.
	 */
	public int rescueValue = -1;
	
	public CivilianState(Civilian me) {
		super(me);
		this.me = me;
		m_estimatedHp = new LinkedList<SingleData<Integer>>();
		m_estimatedDamage = new LinkedList<SingleData<Integer>>();
		m_estimatedLife = new LinkedList<SingleData<Integer>>();
		// Starting estimates are 10000 hp, 0 damage and 300 for life, all stamped -1.
		m_estimatedHp.addLast(new SingleData<Integer>(10000, -1));
		m_estimatedDamage.addLast(new SingleData<Integer>(0, -1));
		m_estimatedLife.addLast(new SingleData<Integer>(300, -1));
	}
	
	/**
	 * Every point the civilian was heard from; as a set of Point values, repeat hearings at the
	 * same coordinates are stored once.
	 */
	public HashSet<Point> hearPositions = new HashSet<Point>();
	/**
	 * Most recent heard point, read by updatePossiblePositions; null until addHearPosition has
	 * stored one.
	 */
	private Point m_lastHeardPoint;
	/**
	 * Records where the civilian was heard. With selfHeard the agent's own coordinates are used;
	 * otherwise the point comes from heardPos, and on a road it lies posExtra along the line from
	 * head to tail: head (0,0), tail (1000,0), length 1000 and posExtra 250 give (250,0).
	 */
	public void addHearPosition(StandardWorldModel world, Area heardPos, int posExtra, boolean selfHeard){
		if(selfHeard){
			// Only an agent that is a Human has coordinates to use; otherwise nothing is stored
			// and the last heard point stays as it was.
			if((world.getState().me) instanceof Human){
				Human self = (Human)world.getState().me;
				int x = self.getX();
				int y = self.getY();
				hearPositions.add(new Point(x, y));
				m_lastHeardPoint = new Point(x, y);
			}
		} else {
			int x = 0;
			int y = 0;
			// A road with a head and a tail point places the caller between them; a dead-end road,
			// which has no length, uses its centre as any other area does.
			if(heardPos instanceof Road && ((Road)heardPos).getState().getLength(world) != 0){
				Road rd = (Road)heardPos;
				// The ratio is taken in double before scaling the head-to-tail difference, so a
				// posExtra smaller than the length does not truncate to zero.
				x = rd.getState().getPointHead(world).getX() + (int)(posExtra/(double)rd.getState().getLength(world)*(rd.getState().getPointTail(world).getX()-rd.getState().getPointHead(world).getX()));
				y = rd.getState().getPointHead(world).getY() + (int)(posExtra/(double)rd.getState().getLength(world)*(rd.getState().getPointTail(world).getY()-rd.getState().getPointHead(world).getY()));
			} else {
				x = heardPos.getX();
				y = heardPos.getY();
			}
			hearPositions.add(new Point(x, y));
			m_lastHeardPoint = new Point(x, y);
		}
	}

	/**
	 * Candidate buildings that stayed within range of every hearing since the first;
	 * getPossiblePositions returns this live list itself.
	 */
	private List<Building> m_possiblePositions = new ArrayList<Building>();
	/**
	 * Candidate with the highest possibility; null before the first scoring, and it keeps its old
	 * value when a later call finds none above zero.
	 */
	private Building m_mostPossibleBldg;
	
	public List<Building> getPossiblePositions(){
		return m_possiblePositions;
	}
	
	public Building getMostPossibleBuilding(){
		return m_mostPossibleBldg;
	}

	/**
	 * Updates probabilities of CivilianID to be at selected BuildingID.
	 * @param world
	 */
	public void updatePossiblePositions(StandardWorldModel world) {

		// Works only while the civilian's position is unknown; once it is seen, the candidate list
		// and scores are left as they were.
		if(me.getPosition(world) != null) return;

		List<Building> possibles = new ArrayList<Building>();
		
		// Gathers unseen, non-special, unburned buildings within 30000 of the last heard point;
		// each gets heardCount raised, so repeated hearings pile up on the same building.
		for (Building b : world.getState().notSeenBuildings) {
			if(ConstantConditions.SPECIAL_BUILDING_C.eval(b)) continue;
			if (b.getState().isBurned()) {
				continue;
			}
			if (Util.distance(b, m_lastHeardPoint) < 30000) {
				b.getState().heardCount++;
				possibles.add(b);
			}
		}

		// The first hearing gives the candidates; each later one keeps only buildings that were
		// candidates before and still are.
		if (m_possiblePositions.isEmpty())
			m_possiblePositions.addAll(possibles);
		else
			m_possiblePositions.retainAll(possibles);
		// An empty result leaves every building's possibility and m_mostPossibleBldg unchanged.
		// Past this check possibles is non-empty, since the list is either a copy or a subset of
		// it, so the division below has a non-zero size.
		if (m_possiblePositions.isEmpty() || m_possiblePositions.size() == 0) {
			return;
		}
		// Base score spreads 80 over the building count and shares it among this hearing's
		// candidates: 4 candidates in a 200-building map give 1/4*80/200 = 0.1.
		double sizeValue = 1.0 / possibles.size() * 80.0 / world.getState().buildings.size();
		double maxValue = 0.0;
		for (Building bld : m_possiblePositions) {
			if(ConstantConditions.SPECIAL_BUILDING_C.eval(bld)) continue;
			BuildingState bst = bld.getState();

			bst.addPossibleCivilians(world, me);
			double value = sizeValue;
			// Each time a building could have been heard from but was not cuts the score by 0.8:
			// hearableCount 3 and heardCount 1 give 0.1*0.64 = 0.064; a heard count above the
			// hearable count gives no boost.
			value *= Math.pow(0.8, Math.max(0, bst.hearableCount-bst.heardCount));
			if (bst.isBurning()) {
				// A burning building gets half the score divided by its fieryness, so higher
				// fieryness lowers it further.
				bst.setCivPossiblity(value / 2.0 / bld.getFieryness());
			} else if (bst.isBurned()) {
				bst.setCivPossiblity(0.0);
			} else {
				bst.setCivPossiblity(value);
			}
			
			// Strict comparison against a start of 0.0 means zero-scored buildings never become
			// the most possible, and the first of equal scores wins.
			if (bst.getCivPossibility(world) > maxValue) {
				maxValue = bst.getCivPossibility(world);
				m_mostPossibleBldg = bld;
			}
		}


	}

	/**
	 * Particle set, null until particleInit runs with a non-zero hp; each row holds hp, damage and
	 * the percent of damage in the broken component, all at time m_particle_time.
	 */
	private double[][] m_particles = null;
	/**
	 * Sorted death times of 60 randomly drawn particles, indexed by updateCivilianDeadTime with a
	 * buriedness-based offset.
	 */
	private int[] m_deadTime = new int[60];
	private int m_averageDeadTime = 300;
	/**
	 * Set by setParticle when observed hp or damage differ from the previous step; forces
	 * updateParticles on the next calculateDeadTime, which clears it.
	 */
	public boolean m_propertyChanged = false;
	/**
	 * Set when a civilian leaves a burning building; if the next changed observation matches no
	 * particle, the set is rebuilt from scratch.
	 */
	public boolean m_particleNeedResample = false;
	/**
	 * True after the civilian was in a burning building; while set, updateCivilianDeadTime skips
	 * its work until the civilian is in a building that is not burning.
	 */
	public boolean m_needKeepLifeTime = false;
	public int m_fireDeadTime = 300;
	public Building m_nearestBurningBuilding = null;
	private static final int HP_4K = 4500;
	private static final int HP_1K = 1500;
	private static final int MAX_PARTICLE_NUM = 600;
	/**
	 * Time of the latest observation from setParticle; -1 until the first one.
	 */
	private int m_updatedTime = -1;
	/**
	 * Step after which calculateDeadTime advances the particles even without a changed
	 * observation.
	 */
	private int m_time_to_refresh = -1;
	/**
	 * Time the stored particles describe; its gap to m_updatedTime is how many steps
	 * updateParticles advances them.
	 */
	private int m_particle_time = -1;
	public int m_1stDeadTime = 300;
	public int m_2ndDeadTime = 299;
	/**
	 * Sorted per-sample times of falling below HP_4K and HP_1K, filled by
	 * calculatePredicted4kDeadTime.
	 */
	private int[] m_4kDeadTime = new int[60];
	private int[] m_1kDeadTime = new int[60];
	public int m_4kHpDeadTime = 299;
	public int m_4kHpDeadTime_backup = new Integer(299);
	public int m_1kHpDeadTime = 299;

	public int getDeadTime(){
		return m_1stDeadTime;
	}
	
	public void setDeadTime(int t){
		m_1stDeadTime = t;
	}

	/**
	 * Estimated hp at the current time, written by calculateHp.
	 */
	public int m_currentHp = 10000;
	public double m_currnetHpCoef = 0.0;
	private int m_hp = 0;
	private int m_damage = 0;
	private int m_buriedness = 0;
	
	/**
	 * Stores the latest observed state of this civilian for the particle filter.
	 * @param world
	 * @param time time of the observation
	 * @param hp observed hp
	 * @param dmg observed damage
	 * @param bury observed buriedness
	 * @param isSee
	 */
	public void setParticle(StandardWorldModel world, int time, int hp, int dmg, int bury, int isSee){
		// No particle update for a civilian in a refuge; its stored values stay as they were.
		if(me.getPosition(world) instanceof Refuge) return;

		m_hp = hp;
		m_damage = dmg;
		m_buriedness = bury;
		m_updatedTime = time;
		// Damage or hp differing from the values getDamage and getHp give for the previous step
		// marks the particles for re-filtering.
		if((dmg != getDamage(time - 1))){
			this.m_propertyChanged = true;
		}
		if(hp != getHp(time - 1)){
			this.m_propertyChanged = true;
		}
		
	}
	
	/**
	 * Particles are built only after an observation with a time above 0 exists; then they are
	 * re-filtered on change or once the refresh time has passed, and the current hp estimate is
	 * recomputed on every call.
	 */
	public void calculateDeadTime(StandardWorldModel world, int time){
		if(m_particles == null && m_updatedTime > 0){
			particleInit();
		}
		if(m_propertyChanged || time > m_time_to_refresh){
			updateParticles(time);
		}
		this.calculateHp(world);
	}
	
	private void updateParticles(int currentTime){
		// Steps between the particle time and the newest observation; with none the particles are
		// current and the change flag stays set.
		int time = m_updatedTime - m_particle_time;
		if(time <= 0) return;
		// Keeps the flag's value for the resample decision below, because it is cleared before
		// filtering.
		boolean propertyChanged = m_propertyChanged;
		m_propertyChanged = false;
		
		ArrayList<double[]> newParticle = new ArrayList<double[]>();
		for(int i = 0;i<MAX_PARTICLE_NUM;i++){
			// Each particle is advanced to the observation time and kept only if it lies within
			// the window checkParticle tests.
			double[] newTmp = calculateLifeSpan(m_particles[i], time);
			if(checkParticle(newTmp)){
				newParticle.add(newTmp);
			}
		}
		// When no particle matches, a fresh grid is tried: 60 random death times from it and from
		// the old set are each summed as absolute deviations from their mean, and the smaller
		// spread wins. The two samples use different base times, which cancel in the deviations.
		if(newParticle.size() == 0){
			if(propertyChanged && this.m_particleNeedResample){
				this.m_particleNeedResample = false;
				particleInit();
				return;
			}
			double[][] tmpParticle = initTempParticles();
			ArrayList<Integer> deadTime = new ArrayList<Integer>();
			int total = 0;
			for(int i = 0;i<60;i++){
				int index = 0;
				double number = Math.random();
				// Index range 0..MAX_PARTICLE_NUM-1.
				index = (int)(number * MAX_PARTICLE_NUM);
				int t = calculateDeadTime(tmpParticle[index], m_updatedTime);
				deadTime.add(t);
				total += t;
			}
			int avg = total/60;
			total = 0;
			for(int i = 0;i<60;i++){
				total += Math.abs(deadTime.get(i) - avg);
			}
			int scatterNew = total;
			deadTime = new ArrayList<Integer>();
			total = 0;
			for(int i = 0;i<60;i++){
				int index = 0;
				double number = Math.random();
				index = (int)(number * MAX_PARTICLE_NUM);
				int t = calculateDeadTime(m_particles[index]);
				deadTime.add(t);
				total += t;
			}
			avg = total/60;
			total = 0;
			for(int i = 0;i<60;i++){
				total += Math.abs(deadTime.get(i) - avg);
			}
			int scatterOld = total;
			
			if(scatterNew < scatterOld){
				particleInit();
				return;
			}
			// Old particles stay unadvanced and the comparison is retried 15 steps later.
			this.m_time_to_refresh = currentTime + 15;
			return;
		}
		this.m_time_to_refresh = currentTime + 40;
		// Survivors fill the first slots and the rest are drawn uniformly, with repeats, from the
		// survivors; shared rows are harmless because propagation always writes new arrays.
		m_particles = new double[MAX_PARTICLE_NUM][3];
		
		for(int i=0;i<newParticle.size();i++){
			m_particles[i] = newParticle.get(i);
		}
		
		for(int i=newParticle.size();i<MAX_PARTICLE_NUM;i++){
			int index = 0;
			double number = Math.random();
			index = (int)(number*newParticle.size());
			m_particles[i] = newParticle.get(index);
		}
		
		// The set now describes the observation time, so both death-time tables are rebuilt from
		// it.
		m_particle_time = m_updatedTime;
		m_deadTime = calculateDeadTime();
		this.m_4kDeadTime = this.calculatePredicted4kDeadTime();
	}
	
	/**
	 * 检查一个particle是否和传过来的状态相同
	 * @param status 粒子数组
	 * @return 是否相同
	 */
	private boolean checkParticle(double[] status){
		// Strict window of 500 hp and 5 damage around the last observation: with hp 5000 a
		// particle needs 4500 < hp < 5500.
		if(status[0] > m_hp - 500 && status[0] < m_hp + 500 && status[1] > m_damage - 5 && status[1] < m_damage + 5){
			return true;
		}
		return false;
	}
	
	/**
	 * 这个方法读入一个状态，然后根据给定的时间计算出相应的粒子数组
	 * @param status 原状态
	 * @param time 需要向前计算的时间
	 * @return 返回计算后的粒子
	 */
	private double[] calculateLifeSpan(double[] status, int time){
		double[] result = new double[3];
		double hp = status[0];
		double dmg = status[1];
		// status[2] is a percentage, so damage 20 at 25 splits into 5 broken and 15 buried.
		double brokenDmg = dmg*status[2]/100;
		double buryDmg = dmg - brokenDmg;
		
		// Each step every component grows by its own square times its own factor, plus 0.01, and
		// hp falls by the sum; for the same value the broken part grows faster.
		for(int i = 0;i < time;i ++){
			buryDmg += buryDmg*buryDmg*0.000035;
			buryDmg += 0.01;
			brokenDmg += brokenDmg*brokenDmg*0.00025;
			brokenDmg += 0.01;
			hp -= buryDmg;
			hp -= brokenDmg;
		}
		result[0] = hp;
		result[1] = buryDmg + brokenDmg;
		result[2] = (brokenDmg/result[1])*100.0;
		return result;
	}
	
	/**
	 * 根据最新的消息，初始化600个临时粒子，用以计算预测死亡时间。
	 * @return 600个粒子数组
	 */
	private double[][] initTempParticles(){
		// A 6 by 10 by 10 grid of 600 particles around the last observation, the same as
		// particleInit builds, returned without touching the stored set.
		double[][] result = new double[MAX_PARTICLE_NUM][3];
		
		double[] hpTable = new double[6];
		// hp values span m_hp-499 to m_hp+499, inside the window checkParticle accepts.
		hpTable[0] = m_hp - 499;
		hpTable[1] = m_hp - 299;
		hpTable[2] = m_hp - 99;
		hpTable[3] = m_hp + 101;
		hpTable[4] = m_hp + 301;
		hpTable[5] = m_hp + 499;
		
		double[] dmgTable = new double[10];
		double step = 1.108888888888889;
		for(int i=0;i<10;i++){
			// Nine steps of 1.10888... add 9.98, so damage spans m_damage-4.99 to m_damage+4.99.
			dmgTable[i] = (m_damage - 4.99) + step*i;
		}
		
		double[] brokenRateTable = new double[10];
		for(int i=0;i<10;i++){
			brokenRateTable[i] = 5+10*i;
		}
		
		for(int i=0;i<MAX_PARTICLE_NUM;i++){
			// Index i picks hp from its hundreds, damage from its tens and rate from its units: i
			// = 357 gives m_hp+101, the sixth damage value and 75 percent.
			int hpIndex = i/100;
			int dmgIndex = (i%100)/10;
			int rateIndex = i%10;
			result[i][0] = hpTable[hpIndex];
			// With no observed damage every particle starts at 3.0; with no buriedness all damage
			// counts as broken.
			if(m_damage == 0){
				result[i][1] = 3.0;
			}
			else{
				result[i][1] = dmgTable[dmgIndex];
			}
			if(m_buriedness == 0){
				result[i][2] = 100.0;
			}
			else{
				result[i][2] = brokenRateTable[rateIndex];
			}
		}
		return result;
	}
	
	/**
	 * Draws 60 particles at random, with repeats, and returns their death times sorted ascending;
	 * it also averages the death time over all 600 into m_averageDeadTime.
	 */
	private int[] calculateDeadTime(){
		ArrayList<Integer> result = new ArrayList<Integer>();
		int index = 0;
		double number;
		for(int i=0;i<60;i++){
			number = Math.random();
			index = (int)(number*MAX_PARTICLE_NUM);
			result.add(calculateDeadTime(m_particles[index]));
		}
		
		double dead = 0;
		for(int i=0;i<m_particles.length;i++){
			dead += calculateDeadTime(m_particles[i]);
		}
		
		this.m_averageDeadTime = (int)dead/m_particles.length;
		Collections.sort(result);
		int[] finalResult = new int[result.size()];
		for(int i=0;i<result.size();i++){
			finalResult[i] = result.get(i);
		}
		return finalResult;
	}
	
	/**
	 * Steps the damage model until hp is zero or below and returns that count after
	 * m_particle_time; a particle alive after 400 steps is reported at 400, one already at zero or
	 * below at the base time itself.
	 */
	private int calculateDeadTime(double[] status){
		double hp = status[0];
		double dmg = status[1];
		double brokenDmg = dmg*status[2]/100;
		double buryDmg = dmg - brokenDmg;
		
		int time = 0;
		while(hp > 0){
			buryDmg += buryDmg*buryDmg*0.000035;
			buryDmg += 0.01;
			brokenDmg += brokenDmg*brokenDmg*0.00025;
			brokenDmg += 0.01;
			hp -= buryDmg;
			hp -= brokenDmg;
			time ++;
			if(time > 400) return m_particle_time + 400;
		}
		return m_particle_time + time;
	}
	
	/**
	 * Same model, counted from baseTime, so a fresh grid for the latest observation is timed from
	 * m_updatedTime.
	 */
	private int calculateDeadTime(double[] status, int baseTime){
		double hp = status[0];
		double dmg = status[1];
		double brokenDmg = dmg*status[2]/100;
		double buryDmg = dmg - brokenDmg;
		
		int time = 0;
		while(hp > 0){
			buryDmg += buryDmg*buryDmg*0.000035;
			buryDmg += 0.01;
			brokenDmg += brokenDmg*brokenDmg*0.00025;
			brokenDmg += 0.01;
			hp -= buryDmg;
			hp -= brokenDmg;
			time ++;
			if(time > 400) return baseTime + 400;
		}
		return baseTime + time;
	}
	
	/**
	 * For 60 random particles, records the step before hp first falls under HP_4K and under HP_1K;
	 * the 1k times go sorted into the front of m_1kDeadTime and the 4k times are returned sorted.
	 */
	private int[] calculatePredicted4kDeadTime(){
		ArrayList<Integer> result = new ArrayList<Integer>();
		ArrayList<Integer> oneKHp = new ArrayList<Integer>();
		int index = 0;
		double number;
		for(int i=0;i<60;i++){
			number = Math.random();
			index = (int)(number*MAX_PARTICLE_NUM);
			// The scan starts at m_updatedTime, which both callers have just copied into
			// m_particle_time, the first index the prediction writes.
			double[] predHp = this.calculatePredictedHp(m_particles[index]);
			// predHp is indexed by absolute time. Each sample adds its first step below HP_4K and
			// its first step below HP_1K, at which point the scan stops. Steps after death hold 0,
			// which counts as below both thresholds.
			boolean below4k = false;
			for(int t = m_updatedTime;t<predHp.length-1;t++){
				if(!below4k && predHp[t+1] < HP_4K){
					result.add(t);
					below4k = true;
				}
				if(predHp[t+1] < HP_1K){
					oneKHp.add(t);
					break;
				}
			}
		}
		
		double dead = 0;
		for(int i=0;i<m_particles.length;i++){
			dead += calculateDeadTime(m_particles[i]);
		}
		
		this.m_averageDeadTime = (int)dead/m_particles.length;
		Collections.sort(oneKHp);
		for(int i=0;i<oneKHp.size();i++){
			m_1kDeadTime[i] = oneKHp.get(i);
		}
		Collections.sort(result);
		int[] finalResult = new int[result.size()];
		for(int i=0;i<result.size();i++){
			finalResult[i] = result.get(i);
		}
		return finalResult;
	}
	
	/**
	 * Writes the hp after each step at index m_particle_time plus the step number, stopping at
	 * death or after 401 steps; later entries stay 0, so a particle alive at the cap reads as
	 * below both thresholds right after it.
	 */
	private double[] calculatePredictedHp(double[] status){
		double hp = status[0];
		double dmg = status[1];
		double brokenDmg = dmg*status[2]/100;
		double buryDmg = dmg - brokenDmg;
		
		int time = 0;
		double result[] = new double[1000];
		while(hp > 0){
			buryDmg += buryDmg*buryDmg*0.000035;
			buryDmg += 0.01;
			brokenDmg += brokenDmg*brokenDmg*0.00025;
			brokenDmg += 0.01;
			hp -= buryDmg;
			hp -= brokenDmg;
			result[m_particle_time + time] = hp;
			time ++;
			if(time > 400) return result;
		}
		return result;
	}
	
	/**
	 * Without particles, hp falls 500 per step since the last observation: 8000 seen at time 10
	 * gives 6000 at time 14.
	 */
	private void calculateHp(StandardWorldModel world){
		double estimatedHp = 0;
		if(m_particles == null){
			this.m_currentHp = this.m_hp - (world.getState().getTime() - m_updatedTime)*500;
			return;
		}
		for(int i=0;i<m_particles.length;i++){
			double hp = m_particles[i][0];
			double dmg = m_particles[i][1];
			double brokenDmg = dmg*m_particles[i][2]/100;
			double buryDmg = dmg - brokenDmg;
			int time = m_particle_time;
			// Propagates from the particle time up to the current time. A particle stops at its
			// first non-positive hp.
			while(time < world.getState().getTime() && hp > 0){
				buryDmg += buryDmg*buryDmg*0.000035;
				buryDmg += 0.01;
				brokenDmg += brokenDmg*brokenDmg*0.00025;
				brokenDmg += 0.01;
				hp -= buryDmg;
				hp -= brokenDmg;
				time ++;
			}
			estimatedHp += hp;
		}
		// Average over all particles, including the non-positive hp of those that died before now.
		this.m_currentHp = (int)(estimatedHp/m_particles.length);
		// Bands map the estimate to a coefficient: above 7000 gives 0.5, above 4000 gives 2.0,
		// above 1000 gives 2.5, anything lower 0.00001.
		if(m_currentHp > 7000){
			m_currnetHpCoef = 0.5;
		}
		else if(m_currentHp > 4000){
			m_currnetHpCoef = 2.0;
		}
		else if(m_currentHp > 1000){
			m_currnetHpCoef = 2.5;
		}
		else{
			m_currnetHpCoef = 0.00001;
		}
	}
	
	/**
	 * return the sorted dead times predicted from sampled particles.
	 * @return int array  
	 */
	public int[] getPredictedDeadTime(){
		return m_deadTime;
	}
	
	/**
	 * Rebuilds the grid from the last observation and schedules the next forced update 25 to 44
	 * steps after it.
	 */
	public void particleInit(){
		this.m_propertyChanged = false;
		this.m_time_to_refresh = 25 + m_updatedTime + (int)(Math.random()*20);
		this.m_particle_time = this.m_updatedTime;
		// A zero hp leaves no particles and resets all three death-time tables to 60 zeros.
		if(m_hp == 0){
			m_particles = null;
			m_deadTime = new int[60];
			this.m_4kDeadTime = new int[60];
			this.m_1kDeadTime = new int[60];
			return;
		}
		
		m_particles = new double[MAX_PARTICLE_NUM][3];

		double[] hpTable = new double[6];
		hpTable[0] = m_hp - 499;
		hpTable[1] = m_hp - 299;
		hpTable[2] = m_hp - 99;
		hpTable[3] = m_hp + 101;
		hpTable[4] = m_hp + 301;
		hpTable[5] = m_hp + 499;
		
		double[] dmgTable = new double[10];
		double step = 1.108888888888889;
		for(int i=0;i<10;i++){
			dmgTable[i] = (m_damage - 4.99) + step*i;
		}
		
		double[] brokenRateTable = new double[10];
		for(int i=0;i<10;i++){
			brokenRateTable[i] = 5+10*i;
		}
		
		for(int i=0;i<MAX_PARTICLE_NUM;i++){
			int hpIndex = i/100;
			int dmgIndex = (i%100)/10;
			int rateIndex = i%10;
			m_particles[i][0] = hpTable[hpIndex];
			if(m_damage == 0){
				m_particles[i][1] = 3.0;
			}
			else{
				m_particles[i][1] = dmgTable[dmgIndex];
			}
			if(m_buriedness == 0){
				m_particles[i][2] = 100.0;
			}
			else{
				m_particles[i][2] = brokenRateTable[rateIndex];
			}
		}
		m_deadTime = calculateDeadTime();
		this.m_4kDeadTime = this.calculatePredicted4kDeadTime();
	}
	
	/**
	 * Public copy of the same grid, changing no stored state.
	 */
	public double[][] tmpParticleInit(){
		double[][] result = new double[MAX_PARTICLE_NUM][3];

		double[] hpTable = new double[6];
		hpTable[0] = m_hp - 499;
		hpTable[1] = m_hp - 299;
		hpTable[2] = m_hp - 99;
		hpTable[3] = m_hp + 101;
		hpTable[4] = m_hp + 301;
		hpTable[5] = m_hp + 499;
		
		double[] dmgTable = new double[10];
		double step = 1.108888888888889;
		for(int i=0;i<10;i++){
			dmgTable[i] = (m_damage - 4.99) + step*i;
		}
		
		double[] brokenRateTable = new double[10];
		for(int i=0;i<10;i++){
			brokenRateTable[i] = 5+10*i;
		}
		
		for(int i=0;i<MAX_PARTICLE_NUM;i++){
			int hpIndex = i/100;
			int dmgIndex = (i%100)/10;
			int rateIndex = i%10;
			result[i][0] = hpTable[hpIndex];
			if(m_damage == 0){
				result[i][1] = 3.0;
			}
			else{
				result[i][1] = dmgTable[dmgIndex];
			}
			if(m_buriedness == 0){
				result[i][2] = 100.0;
			}
			else{
				result[i][2] = brokenRateTable[rateIndex];
			}
		}

		return result;
	}
	
	/**
	 * Refreshes the filter and sets the first and second death times plus the times of falling
	 * below 4500 and 1500 hp; meant to run each cycle after setParticle has stored that cycle's
	 * observation, if any.
	 */
	public void updateCivilianDeadTime(StandardWorldModel world){
		if(this.m_needKeepLifeTime){
			if(!(this.me.getPosition(world) instanceof Building)){
				return;
			}
			else{
				Building b = (Building) this.me.getPosition(world);
				if(b.getState().isBurning()){
					return;
				}
			}
			// Leaving a burning building clears the hold and asks for a full rebuild if the next
			// changed observation matches no particle.
			this.m_needKeepLifeTime = false;
			this.m_particleNeedResample = true;
		}
		this.calculateDeadTime(world, world.getState().getTime());
		
		// Buriedness picks the quantile among the 60 sorted samples, clamped to 5..55: buriedness
		// 30 reads index 30, 0 reads 55 and 80 reads 5, so deeper burial takes an earlier time.
		int offset = 60 - this.getBuriedness();
		if(offset < 5) offset = 5;
		if(offset > 55) offset = 55;
		
		int injuryDeadTime;
		injuryDeadTime = this.getPredictedDeadTime()[offset];
		int fireDeadTime = 0;
		Building nearestBurningBuilding = getNearestBurningBuilding(world);
		
		// Fire deadline is 500 with nothing burning, the cached value while the nearest burning
		// building is unchanged, and recomputed otherwise.
		if(nearestBurningBuilding == null){
			fireDeadTime = 500;
			this.m_fireDeadTime = 500;
			m_nearestBurningBuilding = null;
		}
		else if(nearestBurningBuilding == m_nearestBurningBuilding){
			fireDeadTime = m_fireDeadTime;
		}
		else{
			m_nearestBurningBuilding = nearestBurningBuilding;
			int dist = world.getDistance(me, nearestBurningBuilding);
			// A building ignited under 10 steps ago adds the remainder: now 50, distance 25000 and
			// ignition at 45 give 50+25+5+20 = 100.
			int additionalTime = 10 - (world.getState().getTime() - nearestBurningBuilding.getState().getIgniteTime());
			if(additionalTime < 0){
				additionalTime = 0;
			}
			m_fireDeadTime = world.getState().getTime() + dist/1000 + additionalTime;
			m_fireDeadTime = m_fireDeadTime + 20;
			fireDeadTime = m_fireDeadTime;
		}
		
		// Inside a burning building the death time is now if buriedness exceeds 20, else now plus
		// 20, and the hold keeps it until the civilian is out of the fire.
		if(civilianBurning(world, me)){
			this.m_needKeepLifeTime = true;
			if(this.getBuriedness() > 20){
				this.setDeadTime(world.getState().getTime());
				m_2ndDeadTime = world.getState().getTime();
			}
			else{
				this.setDeadTime(world.getState().getTime() + 20);
				m_2ndDeadTime = world.getState().getTime() + 20;
			}
		}
		else{
			this.setDeadTime(Math.min(injuryDeadTime, fireDeadTime));
			// The second death time uses the median sample at index 30.
			m_2ndDeadTime = Math.min(this.getPredictedDeadTime()[30], fireDeadTime);
		}
		
		// Threshold times are capped by the first death time; the backup gets the same value.
		this.m_4kHpDeadTime = Math.min(m_4kDeadTime[offset], this.m_1stDeadTime);
		this.m_4kHpDeadTime_backup = this.m_4kHpDeadTime;
		this.m_1kHpDeadTime = Math.min(m_1kDeadTime[offset], this.m_1stDeadTime);
	}
	
	/**
	 * Nearest by world distance among burning buildings, the first found on ties; null when none
	 * burns.
	 */
	private Building getNearestBurningBuilding(StandardWorldModel world){
		int minDist = Integer.MAX_VALUE;
		Building result = null;
		for(Building b:world.getState().burningBuildings){
			int dist = world.getDistance(me, b);
			if(dist < minDist){
				minDist = dist;
				result = b;
			}
		}
		return result;
	}
	
	private boolean civilianBurning(StandardWorldModel world, Civilian c){
		if(!(c.getPosition(world) instanceof Building)){
			return false;
		}else{
			Building b = (Building)c.getPosition(world);
			if(b.getState().isBurning()){
				return true;
			}
			else{
				return false;
			}
		}
	}

	private int m_rescuePriority = -1;

	public int getRescuePriority() {
		return m_rescuePriority;
	}

	public void setRescuePriority(int p) {
		this.m_rescuePriority = p;
	}

	/**
	 * Setters and timed getters delegate to Util on the histories; the untimed getters return the
	 * newest entry.
	 */
	public void setEstimatedDamage(int value, int time) {
		 Util.updateSingleDataList(m_estimatedDamage, value, time, true, 301);
	}

	public int getEstimatedDamage(int time) {
		return Util.searchSingleDataForTime(m_estimatedDamage, time);
	}

	public int getEstimatedDamage() {
		return m_estimatedDamage.getLast().getObject();
	}

	public void setEstimatedHp(int value, int time) {
		 Util.updateSingleDataList(m_estimatedHp, value, time, true, 301);
	}

	public int getEstimatedHp(int time) {
		return Util.searchSingleDataForTime(m_estimatedHp, time);
	}

	public int getEstimatedHp() {
		return m_estimatedHp.getLast().getObject();
	}
	
	public void setEstimatedLife(int value, int time) {
		 Util.updateSingleDataList(m_estimatedLife, value, time, true, 301);
	}

	public int getEstimatedLife(int time) {
		return Util.searchSingleDataForTime(m_estimatedLife, time);
	}

	/**
	 * Uniform value in [start, end) from Math.random.
	 */
	public double random(double start, double end) {
		return Math.random() * (end - start) + start;
	}

	/**
	 * Set once by setFound and never cleared; needLoad and needRescue answer false until it is
	 * set.
	 */
	private boolean hasFound = false;

	public boolean hasFound(){
		return hasFound;
	}
	
	public void setFound(){
		hasFound = true;
	}
	
	public int m_rescueATs = 0;

	public int value = 0;
	
	public boolean needLoad(StandardWorldModel world){
		if(hasFound() && super.needLoad(world)) return true;
		else return false;
	}
	
	public boolean needRescue(StandardWorldModel world){
		if(hasFound() && super.needRescue(world)) return true;
		else return false;
	}
	
	public int getRescueValue(){
		return this.rescueValue;
	}
}
