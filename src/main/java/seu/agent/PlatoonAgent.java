/*
 * Base behaviour for rescue platoon agents (ambulance teams, fire brigades and police forces),
 * built on the rescuecore2 standard agent. Each cycle, prepareForAct refreshes the agent's road
 * graph and its belief lists. It also updates its position history, expires full-building marks
 * and recomputes civilian probabilities for unseen buildings. It then queues reports and hands
 * them to sayMessageManager. act then tries behaviours in a fixed order. Every command helper sets
 * the shared action flag, and each step returns as soon as that flag is set, so later behaviours
 * normally stay silent once one has sent a command. Civilian search goes from heard civilians, to
 * a probability-weighted target in the agent's radial partition, to burnt buildings, and finally
 * to a random walk; targets are kept in fields so a search can resume in later cycles.
 */
package seu.agent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rescuecore2.messages.Command;
import rescuecore2.misc.collections.LazyMap;
import rescuecore2.standard.components.StandardAgent;
import rescuecore2.standard.entities.AmbulanceTeam;
import rescuecore2.standard.entities.Area;
import rescuecore2.standard.entities.Building;
import rescuecore2.standard.entities.Civilian;
import rescuecore2.standard.entities.FireBrigade;
import rescuecore2.standard.entities.Human;
import rescuecore2.standard.entities.PoliceForce;
import rescuecore2.standard.entities.Refuge;
import rescuecore2.standard.entities.Road;
import rescuecore2.standard.entities.StandardEntity;
import rescuecore2.standard.entities.StandardEntityFactory;
import rescuecore2.standard.entities.StandardEntityURN;
import rescuecore2.standard.entities.StandardWorldModel;
import rescuecore2.standard.messages.AKSay;
import rescuecore2.standard.messages.AKSpeak;
import rescuecore2.worldmodel.ChangeSet;
import rescuecore2.worldmodel.EntityID;

import seu.messages.AgentMessageManager;
import seu.messages.SayMessageManager;
import seu.utilities.Condition;
import seu.utilities.ConstantConditions;
import seu.utilities.Partition.RadialPartition;
import seu.utilities.PathMaker;

/**
 * Per-agent state lives in the fields below, while the shared belief sets, such as
 * notSeenBuildings, emptyBuildings and buildings, live in model.getState() and are written by
 * several methods here.
 */
public abstract class PlatoonAgent<E extends StandardEntity> extends StandardAgent<E>
implements ConstantConditions {

    /**
     * 随机游走的最大长度
     */
    private static final int RANDOM_WALK_LENGTH = 50;

    /**
     * Created in postConnect only when useSpeak is false; while it is null, report and radio
     * import are skipped.
     */
    protected AgentMessageManager agentMessageManager = null;
    /**
     * Assigned from outside this class; prepareForAct and updateModel check it for null before
     * passing it messages.
     */
    public SayMessageManager sayMessageManager = null;

    /**
     * A copy of the shared radial partition list, so setSearchPartition and partitionSearch can
     * remove exhausted partitions without touching the list in the world state.
     */
    protected List<RadialPartition> searchPartitions; // 实际意义是searchRadialPartitions
    protected RadialPartition basePartition = null;
    /**
     * Chosen by setSearchPartition. partitionSearch resets it to null once its buildings minus the
     * empty ones run out, which forces a new choice on a later call.
     */
    protected RadialPartition myPartition;
    /**
     * All agents of this agent's own type, sorted by ID. This agent's index in it picks its
     * partition, and gotoPossibleCivBuildings asks which member is nearest to a heard civilian's
     * most likely building.
     */
    public List<Human> myExploreTeams = new ArrayList<Human>();

    /**
     * The path of the last move command. Police use it in checkAgentCurrentPosition to mark roads
     * already travelled as checked.
     */
    public List<EntityID> movePath = new ArrayList();
    public int speakChannel = -1;

    /**
     * Provides the breadth-first path searches and the neighbour lookups used by the moves and by
     * randomWalk.
     */
    protected PathMaker search; // 同路径查找或者邻接判断

    /**
     * Filled once in postConnect. A refuge is a Building in rescuecore2, so refuges appear in both
     * buildingIDs and refugeIDs.
     */
    protected List<EntityID> buildingIDs, roadIDs, refugeIDs;

    private Map<EntityID, Set<EntityID>> neighbours; // 智能体邻接情况

    /**
     * Together with lastPosition1 and lastPosition2, this forms a three-cycle history that
     * checkAgentCurrentPosition shifts each cycle. tryMove compares the three values to detect an
     * agent that has not left its area.
     */
    private Area currentPosition; //不要轻易修改值
    private Area lastPosition1;
    private Area lastPosition2;
    private Area lastPosition3;

    /**
     * Set by clear, load or rescue, and extinguish when a command is sent. act clears them only
     * after tryMove has run, so tryMove sees the values left by the previous cycle's commands.
     */
    boolean isClear = false;
    boolean isRescue = false;
    boolean isExtinguish = false;

    /**
     * tryMove's recovery state. trymove marks the cycle of the nudge. moveAgain keeps random walks
     * going on the next two calls.
     */
    boolean trymove = false;
    boolean moveAgain = false;

    /** 智能体是否行动过 */
    boolean action = false;

    protected Human m_unloadedHumanoid = null;
    /**
     * Set by load to the human whose load command was last sent.
     */
    protected Human myLoadedVictim = null;

    /**
     * Copied each cycle in prepareForAct from the agent's own state. checkFullBuildings uses
     * submittedMoveAct to tell a failed entry into a building apart from standing still on
     * purpose.
     */
    protected boolean submittedAction = false;
    protected boolean submittedMoveAct = false;

    /** 满建筑物Collection,包含记录时间以便清理. */
    protected final Map<Building, Integer> fullBuildingsTimeMap = new HashMap<Building, Integer>();
    /**
     * A key-set view of fullBuildingsTimeMap, so removing through its iterator in
     * checkFullBuildings also drops the map entry. FULL_BUILDING_C reads it.
     */
    protected final Collection fullBuildings = fullBuildingsTimeMap.keySet();

    protected Human giveWayRequirer=null;

    private int m_prevTimeRoamed = -1;
    protected boolean roamed = false;

    /**
     * 视线内建筑物
     */
    protected final HashSet<Building> visibleBuildingsIC = new HashSet<Building>();

    /**
     * Runs once after connecting. It builds the path finder, the ID lists and the initial belief
     * lists: every building starts unvisited, every road unknown and every refuge unknown. It then
     * collects the same-type team and copies the partitions.
     */
    @Override
    protected void postConnect() {
        // The superclass setup runs first, because PathMaker and the loop below read model.
        super.postConnect();
        //初始化路径查找
        search = new PathMaker(model);

        buildingIDs = new ArrayList<EntityID>();
        roadIDs = new ArrayList<EntityID>();
        refugeIDs = new ArrayList<EntityID>();
        // A Refuge passes the Building test as well, so it is also added to buildingIDs and
        // unVisitedBuildings.
        for (StandardEntity next : model) {
            if (next instanceof Building){
                buildingIDs.add(next.getID());
                unVisitedBuildings.add((Building)next);
            }
            if (next instanceof Road){
                roadIDs.add(next.getID());
                unKnownRoads.add((Road)next);
            }
            if (next instanceof Refuge){
                refugeIDs.add(next.getID());
                unKnownRefuges.add((Refuge)next);
            }
        }
        // Exactly one branch matches, by the agent's own type, so the team list holds only agents
        // of the same kind as this one.
        if (this.me() instanceof AmbulanceTeam) {
            this.myExploreTeams.addAll(model.getState().ambulanceTeams);
        }
        else if (this.me() instanceof FireBrigade){
            this.myExploreTeams.addAll(model.getState().fireBrigades);
        }
        else if (this.me() instanceof PoliceForce){
            this.myExploreTeams.addAll(model.getState().policeForces);
        }
        // Sorting by ID gives every agent of a type the same order, which setSearchPartition uses
        // to turn an agent's index into a partition index.
        Collections.sort(this.myExploreTeams, Util.idComparator);

        // Copied into a new list, so removals here leave model.getState().radialParitions
        // unchanged.
        searchPartitions = new ArrayList<RadialPartition>(model.getState().radialParitions);

        // Without radio the reports are queued all the same; prepareForAct says them.
        if (!useSpeak)
            agentMessageManager = new AgentMessageManager(model, getID());
    }

    /**
     * The order of the steps matters. The graph is rebuilt before anything calls isReachable.
     * Positions are shifted before the CG step reads them. updateBuildingSet must come before
     * updateForCivilianSearch, because the latter reads the notSeenBuildings and hearableCount it
     * updates. Reports are queued before they are sent. Nothing runs before agentIgnoreTime.
     */
    public void prepareForAct(final int time, final ChangeSet changed) {

        if(getTime() < agentIgnoreTime) return;

        updateMyGraph(model);

        // If reading the submit flags throws, the error is printed and the cycle continues with
        // the values from the previous cycle.
        try {
            if(this.me() instanceof AmbulanceTeam){
                AmbulanceTeam at = (AmbulanceTeam)this.me();
                submittedMoveAct = at.getState().submittedMoveAct();
                submittedAction = at.getState().submittedAction();
            }
            else if(this.me() instanceof FireBrigade){
                FireBrigade fb = (FireBrigade)this.me();
                submittedMoveAct = fb.getState().submittedMoveAct();
                submittedAction = fb.getState().submittedAction();
            }
            else if(this.me() instanceof PoliceForce){
                PoliceForce pf = (PoliceForce)this.me();
                submittedMoveAct = pf.getState().submittedMoveAct();
                submittedAction = pf.getState().submittedAction();
            }

        }catch (Exception e) {
            System.out.println(me()+" submit failed");
            e.printStackTrace();
        }

        // Updates this agent's own road and building lists from the change set, before the
        // position history shifts.
        checkAround(changed);
        checkAgentCurrentPosition();
        // the components REACHABLE_C reads, from this cycle's position
        stepWorldCG();
        // Full-building marks must expire and be added before the search conditions in act read
        // FULL_BUILDING_C.
        checkFullBuildings();
        updateBuildingSet();
        updateForCivilianSearch();

        // Report failures are printed and do not stop the rest of the preparation.
        if (agentMessageManager != null){
            try{
                report(agentMessageManager);
            }catch (Exception e) {
                System.out.println("report failed");
                e.printStackTrace();
            }
        }

        //由于被阻塞无法行动的消息，作出对应的反应
        doSomethingIfWereStuckByHumanoids();

        // 发信
        try{
            // Without radio, messages for centres and for agents both go out by voice. With radio,
            // only the agent messages do. The HashSet merges a message that appears in both lists.
            // A say is sent only when the manager produces non-null bytes.
            if (!useSpeak){
                HashSet addtionMsgs = new HashSet(this.agentMessageManager.getMessagesToCenters());
                addtionMsgs.addAll(this.agentMessageManager.getMessagesToAgents());
                if (sayMessageManager != null){
                    sayMessageManager.sendAdditionalMessages(addtionMsgs);
                    if (sayMessageManager.getMessageBytes() != null)
                        sendSay(time, sayMessageManager.getMessageBytes());
                }
            }
            else{
                HashSet addtionMsgs = new HashSet(this.agentMessageManager.getMessagesToAgents());
                if (sayMessageManager != null){
                    sayMessageManager.sendAdditionalMessages(addtionMsgs);
                    if (sayMessageManager.getMessageBytes() != null)
                        sendSay(time, sayMessageManager.getMessageBytes());
                }
            }
        }catch (Exception e) {
            System.out.println(me()+" sayMessage failed");
            e.printStackTrace();
        }
    }

    /**
     * Behaviours run in priority order: a police clear inside a building, stuck recovery, resting
     * when hurt, then extra steps for fire brigades and ambulances locked by a blockade. Each
     * helper that sends a command sets action, and the check after each step stops the chain.
     */
    protected void act() {

        if(getTime() < agentIgnoreTime) return;

        //本次行动之后修改
        action = false;

        // Runs before the flags are reset, so a clear sent here returns at once and leaves isClear
        // set for the next cycle's tryMove.
        pfClearInBuilding();
        if(action) return;

        // Reads isClear, isRescue and isExtinguish before they are reset below, that is, as the
        // previous cycle's behaviour left them.
        tryMove();
        if(action) return;

        // The flags are cleared here so they reflect only commands sent later in this cycle.
        isClear = false;
        isRescue = false;
        isExtinguish = false;

        /* ************************ 自我保护 *********************** */
        //Agent自身的安全，受伤严重时先休息
        restIfIsDamaging();
        // The boolean from restIfIsDamaging is not used. When no refuge path exists, nothing is
        // sent, action stays false and the chain continues.
        if(action)return;

        /* ************************ Busy Busy Busy ! *********************** */
        if(this.me() instanceof FireBrigade){
            FireBrigade fb = (FireBrigade) this.me();
            // This flag is set by report when checkLockedInBlockades found no way out. A locked
            // fire brigade first fights fires in range and then looks at nearby unseen buildings.
            if (fb.getState().getWereLockedByBlockade(getTime())) {
                //灭火
                extinguishNearFire();
                if(action)return;
                // 搜索附近未看到的建筑物
                searchNearBuilding();
                if(action)return;
            }
        }
        if(this.me() instanceof AmbulanceTeam){
            AmbulanceTeam at = (AmbulanceTeam) this.me();
            if (at.getState().getWereLockedByBlockade(getTime())) {
                // 搜索附近未看到的建筑物
                searchNearBuilding();
                if(action)return;
            }
        }
    }

    /**
     * Acts only for a police force standing in a building. It clears the first blockade of an
     * adjacent area within 10000 world units. The first adjacent area with undefined or empty
     * blockades, or one that is too far, ends the whole method, so later neighbours are not
     * examined.
     */
    protected void pfClearInBuilding(){
        if(!(me() instanceof PoliceForce && location() instanceof Building))
            return;
        for(StandardEntity next : search.findNeighbours(location()))
        {
            if(next instanceof Area)
            {
                Area ar = (Area)next;
                if(!ar.isBlockadesDefined())
                    return;
                if(ar.getBlockades().isEmpty())
                    return;
                if(model.getDistance(location(),ar)>10000)
                    return;
                clear(ar.getBlockades().get(0));
            }
        }


    }
    /**
     * Recovery for an agent that stays in one area. It is skipped for a fire brigade in a refuge
     * and for an agent whose own-type work flag is still set. For positions A, A, A, it sends a
     * move to A's centre point. The next call walks randomly and clears trymove, and the call
     * after that walks randomly once more and clears moveAgain.
     */
    protected void tryMove(){

        if((location() instanceof Refuge) && (me() instanceof FireBrigade))
            return ;

        if((me() instanceof PoliceForce) && isClear)
            return ;

        if((me() instanceof AmbulanceTeam) && isRescue)
            return ;

        if((me() instanceof FireBrigade) && isExtinguish)
            return ;

        // Runs before the stuck test below, so in the cycles after a nudge both a random walk and
        // a new nudge can be sent if the agent is still in the same area.
        if(moveAgain){
            move(this.randomWalk());
            if(trymove)
                trymove = false ;
            else
                moveAgain = false ;
        }


        // The history needs three filled positions, so nothing beyond the random walk can happen
        // during the first two updates.
        if(lastPosition2==null || lastPosition1==null || currentPosition==null)
            return;

        // Same area for three cycles: nudge inside it now, then walk randomly on the following cycles
        if(lastPosition2==lastPosition1 && lastPosition2==currentPosition){
            trymove = true ;
            moveAgain = true ;
            List<EntityID> temp = new ArrayList<EntityID>();
            temp.add(currentPosition.getID());
            move(temp,currentPosition.getX(),currentPosition.getY());
        }

    }

    /**
     * 随机游走
     * @return 从当前对象开始随机的路径
     */
    protected List<EntityID> randomWalk() {
        // Builds a path of at most RANDOM_WALK_LENGTH IDs, starting with the current location.
        // Each step goes to a random neighbour that is not yet on the path. The walk ends early
        // when every neighbour has been used, so the result always holds at least the start.
        List<EntityID> result = new ArrayList<EntityID>(RANDOM_WALK_LENGTH);
        Set<StandardEntity> seen = new HashSet<StandardEntity>();
        StandardEntity current = this.location();
        for (int i = 0; i < RANDOM_WALK_LENGTH; i++) {
            result.add(current.getID());
            seen.add(current);
            List<StandardEntity> neighbours = new ArrayList<StandardEntity>(search.findNeighbours(current));
            // Shuffling with the agent's random gives an unvisited neighbour picked at random, and
            // the seen set keeps the walk from looping back.
            Collections.shuffle(neighbours, random);
            boolean found = false;
            for (StandardEntity next : neighbours) {
                if (!seen.contains(next)) {
                    current = next;
                    found = true;
                    break;
                }
            }
            if (!found) {
                // Dead end
                break;
            }
        }
        return result;
    }

    /** 可到达性条件(whether civilians are in reachable areas) */
    public final Condition REACHABLE_C = new Condition() {
        // The argument must be a Human or an Area, since anything else is cast to Area. A human is
        // judged by its position's area in model.getState().CG, which stepWorldCG advances each
        // cycle.
        public boolean eval(Object obj) {
            boolean reachable = false;
            if(obj instanceof Human) {
                Human mv = (Human) obj;
                // A human whose position is unknown always counts as unreachable.
                if(mv.getPosition(model) == null){
                    return false;
                }
                reachable = model.getState().CG.isReachable(mv.getPosition(model));
            }
            else {
                // 建筑物或者道路
                reachable = model.getState().CG.isReachable((Area) obj);
            }
            // Without radio, an unreachable target still passes in about 30% of calls
            // (Math.random), so search can sometimes try areas the CG rules out. With radio, the
            // result is exactly the CG answer.
            if (!reachable && !useSpeak){
                if (Math.random() < 0.3)
                    return true;
                else return false;
            }
            else return reachable;
        }
    };

    /** 建筑物是否已满 */
    public Condition FULL_BUILDING_C = new Condition() {
        // True only for a building currently in fullBuildings, that is, one marked by
        // setBuildingIsFull within the last MIN_TIME_TO_CLEAR_FULL_BUILDINGS cycles.
        public boolean eval(Object obj) {
            if (obj instanceof Building) {
                return fullBuildings.contains(obj);
            }
            return false;
        }
    };

    /**
     * 分配概率排序比较器
     */
    Comparator allocationProbComparator = new Comparator() {
        // Sorts buildings from high score to low, where the score is getCivPossibility times 100
        // plus getVisibleBldgProb. For example, 0.02*100 + 0.6 = 2.6 puts a building ahead of one
        // with 0.01*100 + 0.9 = 1.9, so civilian probability outweighs the visibility term.
        public int compare(Object obj1, Object obj2) {
            Building b1 = (Building)obj1;
            Building b2 = (Building)obj2;
            double v1=b1.getState().getCivPossibility(model)*100+getVisibleBldgProb(b1);
            double v2=b2.getState().getCivPossibility(model)*100+getVisibleBldgProb(b2);
            return Double.compare(v2, v1);
        }
    };

    /**
     * 根据可视范围的范围设定搜索比率
     * Ratio by radius of vision range
     * @return Building的0.500~0.999搜索率
     */
    protected double getVisibleBldgProb(Building bld){
        // A null building gets the floor value 0.5. Otherwise the result is 0.5 plus half the
        // visibility term plus an eighth of the hearing ratio, capped at 0.999.
        if (bld == null) return 0.5;
        // Multiplying by 0.8 first makes the division floating point. For example, 10 of at most
        // 20 visible buildings with civPossiblity 0.1 gives 0.4 + 0.1 = 0.5.
        double hearable = 0.8 * bld.getState().getVisibleBuildings().size() / model.getState().m_maxVisibleBuildingsPerBuilding + bld.getState().civPossiblity;
        // The cast keeps the integer division from truncating. With 6 of at most 12 hearable
        // buildings this gives 0.5, so the earlier example ends at 0.5 + 0.25 + 0.0625 = 0.8125.
        double heard = (double) bld.getState().getHearableBuildings().size() / model.getState().m_maxHearableBuildingsPerBuilding;
        return Math.min(0.999, 0.5 + hearable/2 + heard/8);
    }

    /**
     * 更新Agent实时状态，包括Agent的现位置，上一回合位置
     */
    private void checkAgentCurrentPosition() {
        // Standing in a refuge marks it useful and no longer unknown. The contains checks keep
        // each refuge in a list at most once.
        if(location()instanceof Refuge){
            Refuge re = (Refuge)location();
            if(!usefulRefuges.contains(re))
                usefulRefuges.add(re);
            if(unKnownRefuges.contains(re))
                unKnownRefuges.remove(re);
        }

        // The history shifts before currentPosition is replaced, so lastPosition1 holds the
        // previous cycle's area.
        lastPosition2 = lastPosition1 ;
        lastPosition1 = currentPosition;

        // When the location is not an Area, it is taken to be a Human carrying the agent, and that
        // human's position is used. Any other kind of location would fail the cast.
        if(location() instanceof Area)
            currentPosition = (Area)location();
        else
            currentPosition = (Area)((Human)location()).getPosition(model);

        // For a police force on its last path, every road from the path's start up to the current
        // area is marked checked. For movePath [R1, B2, R3, R4] at R3, the index is 2, so R1 and
        // R3 are marked and B2 is skipped as a building.
        if(me() instanceof PoliceForce){
            if(movePath.contains(currentPosition.getID())){
                int end = movePath.indexOf(currentPosition.getID());
                for(int i = 0 ;i<=end;i++){
                    if(model.getEntity(movePath.get(i)) instanceof Road){
                        Road r = (Road)model.getEntity(movePath.get(i));
                        if(!model.getState().checkedRoads.contains(r))
                            model.getState().checkedRoads.add(r);
                    }
                }
            }
        }

        // A building is marked checked. A road is marked checked and also stamped with this cycle
        // as its pass time.
        if (this.currentPosition instanceof Area) {
            if(currentPosition instanceof Building) ((Building)currentPosition).getState().setAreaChecked(true);
            else if(currentPosition instanceof Road){
                ((Road)currentPosition).getState().setAreaChecked(true);
                ((Road)currentPosition).getState().setPassTime(getTime());
            }
        }
    }

    /**
     * 更新World CG
     */
    private void stepWorldCG(){
        // Advances the world CG that REACHABLE_C reads. It is called once per prepared cycle,
        // after the position update.
        model.getState().CG.step();
    }

    /**
     * 检查被认为已满的Buildings, 超过3个周期的记录被清除.
     */
    protected void checkFullBuildings(){
        // First drops marks older than MIN_TIME_TO_CLEAR_FULL_BUILDINGS. A mark set at time 10
        // survives up to time 13 and is removed at time 14, since 14 - 10 = 4 > 3. Fire brigades
        // then add new marks.
        int time = getTime();
        for( Iterator it = fullBuildings.iterator(); it.hasNext(); ){
            Building bldg = (Building)it.next();
            int fullTime = fullBuildingsTimeMap.get(bldg);
            if( time - fullTime > MIN_TIME_TO_CLEAR_FULL_BUILDINGS ){
                it.remove();
            }
        }
        //当前是FireBrigade，上回合没能移动进入目标Building时，认为该Building已满
        if ( this.me() instanceof FireBrigade ){
            FireBrigade fb = (FireBrigade)this.me();
            // A fire brigade that asked to move last cycle but did not move, and whose last path
            // ended in a non-refuge building, takes that building to be full. pathEnd comes from
            // the last move(target) or move(path) call.
            if( fb.getState().HasMovedInLastCycle(model) == false && submittedMoveAct && pathEnd instanceof Building ){
                Building bldg = (Building)pathEnd;
                //不含Refuge
                if( !(bldg instanceof Refuge) )
                    setBuildingIsFull( bldg, time );
            }

            //逐个检查更新过的FireBrigade,如果处于Building中,则标记该Building已满.
            for( Iterator it = model.getState().updatedHumans.iterator(); it.hasNext(); ){
                // Any fire brigade just updated that stands in a non-refuge building also marks
                // that building full, with this cycle's time.
                Human mo = (Human)it.next();
                if(  mo instanceof FireBrigade &&
                        mo.getPosition( model ) instanceof Building ){
                    Building bldg = (Building)mo.getPosition( model );
                    if( !(bldg instanceof Refuge))
                        setBuildingIsFull(bldg, time);
                }
            }
        }
    }

    /**
     * 将建筑物标记为已满.
     * @param   bldg    要标记的bldg
     * @param   time    标记时间
     */
    protected void setBuildingIsFull( Building bldg, int time ){
        // Re-marking a building replaces its time, so the expiry in checkFullBuildings restarts
        // from the latest mark.
        fullBuildingsTimeMap.remove( bldg );
        fullBuildingsTimeMap.put( bldg, time );
    }

    /**
     * Returns null and prints to stderr for a null or empty list. Otherwise it returns the entity
     * farthest from this agent, with ties going to the earliest in the list.
     */
    public StandardEntity getFarestObject(List<StandardEntity> objects) {
        if (objects == null || objects.isEmpty()) {
            System.err.println("getFarestObject : objects is empty");
            return null;
        }
        StandardEntity result = objects.get(0);
        int maxDist = model.getDistance(this.me(), result);
        for (StandardEntity ro : objects) {
            if ( model.getDistance(this.me(), ro) > maxDist) {
                result = ro;
                maxDist = model.getDistance(this.me(), ro);
            }
        }
        return result;
    }

    /**
     * 检查如果当前状态极差就先休息
     * @return 如果当前状态极差返回true, 否则false.
     */
    protected boolean restIfIsDamaging(){
        // Fire brigades never rest here. Other humans go to rest when damage is over 50, or when
        // HP is under 5000 with damage over 5. For example, HP 4000 with damage 6 rests, while HP
        // 8000 with damage 40 does not.
        if( this.me() instanceof FireBrigade )
            return false;
        else if( this.me() instanceof Human ){
            Human tempMe = (Human)this.me();
            if( tempMe.getDamage() > 50 ||
              ( tempMe.getHP() < 5000 && tempMe.getDamage() > 5 ) ){
                restAtRefuge();
                return true;
            }
        }
        return false;
    }

    /**
     * 在避难所休息，不在避难所时前往避难所
     */
    protected void restAtRefuge(){
        // In a refuge it sends rest. Elsewhere it tries to path to a refuge, which may send
        // nothing.
        if (location() instanceof Refuge){
            rest();
        }else{
            moveToRefuge();
        }
    }

    /**
     * 扑灭灭火距离内的着火建筑物，火势等级最低的优先
     */
    protected void extinguishNearFire(){
        // Only a fire brigade with water other than zero acts here. Among burning buildings closer
        // than extinguishDistance, it targets the one with the lowest fieryness. Because
        // lowestFieryness starts at 4, only fieryness values below 4 can be chosen, and ties keep
        // the first found.
        if (this.me() instanceof FireBrigade) {
            FireBrigade self = (FireBrigade) this.me();
            List<Building> nearFires = new ArrayList<Building>();
            nearFires.clear();
            for (Building b : model.getState().burningBuildings) {
                if( model.getDistance(this.me(), b) < extinguishDistance ){
                    nearFires.add(b);
                }
            }
            if (!nearFires.isEmpty() && self.getWater() != 0) {
                Building fire = null;
                int lowestFieryness = 4;

                for (Building b:nearFires){
                    if (b.getFieryness() < lowestFieryness){
                        lowestFieryness = b.getFieryness();
                        fire = b;
                    }
                }

                extinguish(fire.getID());}
        }
    }

    /**
     * 搜索可到达且未着火、未烧毁的未看到建筑物
     */
    protected void searchNearBuilding(){
        // The candidates are unseen buildings that pass REACHABLE_C and are neither burning nor
        // burned. With more than two candidates, the index is time % min(4, size): at time 37 with
        // 10 candidates, 37 % 4 = 1 picks the second. If the path search fails, nothing is sent.
        List<Building> nearBldg = this.REACHABLE_C.and( BURNING_C.not() ).and( BURNED_C.not() ).extract(  model.getState().notSeenBuildings );
        if (!nearBldg.isEmpty()){
            if (nearBldg.size() > 2){
                //随机取出
                move( nearBldg.get( getTime() % Math.min(4, nearBldg.size()) ) );
            }else{
                move( nearBldg.get( 0 ) );
            }
        }
    }

    /**
     * 更新在视野内的建筑物 , 从未到过的 notSeenBuildings 集合删除 , 加入到 visitedBuildings 集合中
     */
    protected void updateBuildingSet(){
        // Skipped for the first four cycles.
        if( getTime() <= 4 )
            return;

        //建筑物在视线范围内，加入到 visibleBuildingsIC 集合
        visibleBuildingsIC.clear();
        // Only buildings updated this cycle and within SEE_DISTANCE count as seen. They leave
        // notSeenBuildings and join the world's visitedBuildings.
        for( Building b : model.getState().updatedBuildings )
            if( model.getDistance(this.me(), b) <= Constants.SEE_DISTANCE )
                visibleBuildingsIC.add(b);
        //看到的建筑物从未到过的集合中拿出来
        model.getState().notSeenBuildings.removeAll(visibleBuildingsIC);
        model.getState().visitedBuildings.addAll(visibleBuildingsIC);
        //把没有人的建筑物加入到 emptyBuildings 集合中
        for( Building b : visibleBuildingsIC ){
            //建筑物内有 ： 看见的平民 或 被埋的智能体
            ArrayList<Human> temp = new ArrayList<Human>(model.getState().updatedCivilians);
            temp.addAll(model.getState().buriedAgents);
                boolean hasHum=false;
            // A seen building counts as empty when no civilian updated this cycle and no buried
            // agent has it as their position. It is then stamped with its empty time and its
            // probability is set to zero.
            for (Human h:temp){
                if( h.getPosition( model ) == b )
                    hasHum = true;
            }
            //无人，加入到 emptyBuildings 集合中 ， 可能性置 0
            if( !hasHum ){
                model.getState().emptyBuildings.add( b );
                b.getState().setEmptyTime(getTime());
                b.getState().civPossiblity = 0;
            }
        }
        // Unseen buildings drop the newly seen ones from their visible and hearable sets. Those
        // sets feed civTotalPossiblity and the target scoring in getSearchTargets.
        for( Building bld : model.getState().notSeenBuildings ){
            bld.getState().removeVisibleBuildings(visibleBuildingsIC);
            bld.getState().removeHearableBuildings(visibleBuildingsIC);
        }

        // Buildings within MAX_HEARING_DISTANCE that are still unseen gain one hearableCount per
        // cycle. The burned check runs after the increment, so a burned building always ends at
        // zero.
        ArrayList<Building> hearable = new ArrayList();
        hearable.clear();
        for( Building b : model.getState().buildings )
            if( model.getDistance(this.me(),b)<=MAX_HEARING_DISTANCE )
                hearable.add(b);
        for(Building b:hearable){
            //可听范围内仍未被看到的建筑物，累加被听的次数
            if (model.getState().notSeenBuildings.contains(b)) b.getState().hearableCount++;
            //已烧毁的建筑物清零
            if(b.getState().isBurned()) b.getState().hearableCount=0;
        }
    }

    /**
     * 计算每个building可能有civilian的概率
     */
    protected void updateForCivilianSearch(){
        //可能性基数=80/全区域building总数
        double civPossibilityBase=80.0/model.getState().buildings.size();
        // Each building's civPossiblity is rebuilt from zero each cycle, so stale values do not
        // carry over. Burned, burning and seen buildings stay at zero.
        for(Iterator it=model.getState().buildings.iterator();it.hasNext();){
            Building b=(Building)it.next();
            b.getState().civPossiblity=0;
            //可能性为0：建筑物着火，已烧毁，建筑物已被看到
            if(b.getState().isBurned()||b.getState().isBurning()||!model.getState().notSeenBuildings.contains(b)) continue;
            // The base decays by a factor of 0.8 for each cycle a building was within hearing
            // without a voice heard. With 400 buildings the base is 0.2, and hearableCount 3 gives
            // 0.2 * 0.512 = 0.1024. From 60 cycles on, only the getCivPossibility term is left.
            if(b.getState().hearableCount < 60)
                b.getState().civPossiblity=civPossibilityBase*Math.pow(0.8,b.getState().hearableCount);
            b.getState().civPossiblity+=b.getState().getCivPossibility(model);
        }
    }

    /**
     * Counts the extra victim reports sent after the agent stopped being buried. -1 means it was
     * never buried.
     */
    private int reportedBuried = -1;
    /**
     * report 给 AgentMessageManager
     */
    private void report(AgentMessageManager agentMessageManager) {
        // Nothing is reported up to and including the kernel.agents.ignoreuntil cycle.
        if (getTime() <= config.getIntValue("kernel.agents.ignoreuntil"))
            return;
        if (agentMessageManager == null) return;

        Human me = null;
        if (this.me() instanceof Human) {
            me = (Human) this.me();
            // Position is reported every cycle. A buried agent reports itself as a victim, and
            // after it is freed, two more victim reports follow. For example, buried up to cycle
            // 21, it reports at cycles 22 and 23 and stops at 24.
            if(me.isPositionDefined()) {
                agentMessageManager.reportPosition(me);
                if (me.getBuriedness() > 0){
                    reportedBuried = 0; // 记录，以在不再被埋之后继续发送2次
                    agentMessageManager.reportVictim(me);
                }else if ((reportedBuried >= 0) && (reportedBuried < 2)){
                    reportedBuried ++;
                    agentMessageManager.reportVictim(me);
                }
            }
        }
        // Non-police agents check for being locked in from cycle 6 on. Each branch resets the
        // other branch's counter and reports only while its own counter's count is at most 1. The
        // lock branch also sets the locked state that act reads and records the agent in
        // lockedByBlockadeAgentMap.
        if (!(me instanceof PoliceForce)){
            //此Agent被困在Blockade中
            if( getTime() > 5 ){
                if( checkLockedInBlockades( me ) ){
                    //如果此Agent暂无报警被困的记录
                    if( modelState.reportLocked.getCount() <= 1 ){
                        modelState.reportUnlocked.reset(); //重置
                        me.getState().setWereLockedByBlockade( model, true ); //更新被困状态和被困时间
                        modelState.reportLocked.update(getTime());
                        modelState.report.update(getTime());
                        if (!modelState.lockedByBlockadeAgentMap.values().contains(this.me()))   //根据ID,加入到被困Agent列表中
                            modelState.lockedByBlockadeAgentMap.put( me.getID().getValue(), me );
                        agentMessageManager.reportLockedByBlockade();
                    }
                }else{
                    modelState.lockedByBlockadeAgentMap.remove(me.getID().getValue());
                    modelState.reportLocked.reset();
                    if( modelState.reportUnlocked.getCount() <= 1 ){
                        modelState.reportUnlocked.update(getTime());
                        modelState.report.update(getTime());
                        agentMessageManager.reportUnlockedByBlockade();
                    }
                }
            }
        }
        // Only burning buildings updated this cycle within 30000 world units are reported, and
        // each report updates that building's report time.
        for (Building b : modelState.updatedBuildings) {
            double distance = model.getDistance(b.getID(), me.getID());
            //如果距离超过30m，忽略当前的building
            if( distance > 30000 )
                continue;
            if (b.isOnFire()) {
                agentMessageManager.reportFire(b);
                b.getState().report.update(getTime());
            }
        }
        for (Civilian civ : modelState.foundVictimCivilianIC){
            agentMessageManager.reportFoundCivilian(civ);
            civ.getState().report.update(getTime());
        }
        //updatedCivilians是刚看到的平民，去除已报告的foundVictimCivilianIC
        ArrayList<Civilian> victims = new ArrayList<Civilian>(modelState.updatedCivilians);
        victims.removeAll(modelState.foundVictimCivilianIC);  //防止重复报告
        // Civilians already in a refuge, and those with no known position, are not reported as
        // victims.
        for (Civilian civ : victims){
            if( civ.getPosition(model) instanceof Refuge ) continue;
            if(!civ.isPositionDefined()) continue;
            agentMessageManager.reportVictim(civ);
            civ.getState().report.update(getTime());
        }

        for(Iterator it = modelState.updatedRoads.iterator(); it.hasNext(); ){
            Road road = (Road)it.next();
        }
    }

    /**
     * 检查 Agent 是否被拦截,
     * @param me
     * @return 是否被阻挡，true：被阻挡
     */
    private boolean checkLockedInBlockades( Human me ){
        //被救护车装载或位置未知时不汇报
        StandardEntity mo = me.getPosition(this.model);
        // An agent with no known position, or one carried by an ambulance team or a police force,
        // is never reported as locked.
        if ( mo == null || mo instanceof  AmbulanceTeam )
            return false;
        if(mo instanceof PoliceForce)
            return false;
        //能找到通往Refuge的可通行路径则未被困
        for (EntityID refuge : getRefugesID())
            if (isReachable(refuge))
                return false;
        //能找到通往未被埋的PoliceForce的路径则未被困
        ArrayList testDestination=new ArrayList();
        ArrayList<PoliceForce> police=new ArrayList();
        for(Iterator it=modelState.policeForces.iterator();it.hasNext();){
            PoliceForce pf=(PoliceForce)it.next();
            if(pf.isBuriednessDefined()&&pf.getBuriedness()==0)
                police.add(pf);
        }
        // Only police forces with defined buriedness equal to zero are tried, since a buried one
        // cannot come to clear.
        for(PoliceForce pf:police)
            if(pf.getPosition(model)!=null&&
            isReachable(pf.getPosition()))
            return false;
        //没有Refuge时，能找到通往任一中心的路径则未被困
        if(getRefuges().isEmpty()){
            // Centres are tried only when the agent knows no refuge. With refuges known but none
            // reachable and no police reachable, the agent counts as locked.
            testDestination.addAll(model.getEntitiesOfType(StandardEntityURN.AMBULANCE_CENTRE));
            testDestination.addAll(model.getEntitiesOfType(StandardEntityURN.FIRE_STATION));
            testDestination.addAll(model.getEntitiesOfType(StandardEntityURN.POLICE_OFFICE));
            for(Object entID:testDestination)
                if( isReachable(((StandardEntity)entID).getID()) )
                    return false;
        }else return true;
        return true;
    }

    /**
     * 更新Agent收到的听到的消息
     * @param heard
     */
    public void updateModel(Collection<Command> heard){
        // Radio (AKSpeak) messages from others go to agentMessageManager. Voice (AKSay) from an
        // unknown ID creates a civilian and records where it was heard. A known civilian's voice
        // updates its possible positions and ends the pass. Other speakers' voice goes to
        // sayMessageManager.
        for ( Command next : heard){
            if (next instanceof AKSpeak){
                AKSpeak message = (AKSpeak) next;
                // Radio without a sender or with empty content is skipped, and so is this agent's
                // own radio.
                if (message.getAgentID() == null || message.getContent().length == 0)
                    continue;
                //message.getAgentID()是消息发出者的Id
                StandardEntity sender = model.getEntity(message.getAgentID());
                //不是自己发出来的消息，且消息管理器已创建，则消息导入到 agentMessageManager 中
                if (sender != this.me() && agentMessageManager != null)
                    agentMessageManager.importMessage(message.getContent(), getTime(), sender);
            }else if (next instanceof AKSay){
                AKSay message = (AKSay)next;
                // A voice command without an agent ID stops the loop, so later commands in this
                // batch are not read.
                if (message.getAgentID()==null)break;
                //message.getAgentID()是消息发出者的Id
                StandardEntity sender = model.getEntity(message.getAgentID());
                //未知的发言者作为平民加入到世界模型中
                if (sender==null) {
                    // An unknown voice is assumed to be a civilian. It is added to the model and
                    // state with time 0, and unless SPECIAL_BUILDING_C holds for this agent, the
                    // agent's current area and extra position offset are recorded as a place it
                    // was heard from.
                    sender = StandardEntityFactory.INSTANCE.makeEntity(StandardEntityURN.CIVILIAN, message.getAgentID());
                    model.addEntity(sender);
                    model.getState().add(message.getAgentID());
                    sender.getState().setTime(0);
                    if (!SPECIAL_BUILDING_C.eval(this.me())){
                        if (this.me() instanceof AmbulanceTeam){
                            AmbulanceTeam at = (AmbulanceTeam)this.me();
                            ((Civilian)sender).getState().addHearPosition( model, (Area) location(), at.getState().getPositionExtra(), true);
                            ((Civilian)sender).getState().updatePossiblePositions(model);
                        } else if (this.me() instanceof FireBrigade){
                            FireBrigade fb = (FireBrigade)this.me();
                            ((Civilian)sender).getState().addHearPosition( model, (Area) location(), fb.getState().getPositionExtra(), true);
                            ((Civilian)sender).getState().updatePossiblePositions(model);
                        } else if (this.me() instanceof PoliceForce){
                            PoliceForce pf = (PoliceForce)this.me();
                            ((Civilian)sender).getState().addHearPosition( model, (Area) location(), pf.getState().getPositionExtra(), true);
                            ((Civilian)sender).getState().updatePossiblePositions(model);
                        }
                    }
                    continue;
                }
                // This agent's own voice is ignored.
                if (sender == this.me()) continue;
                if (sender instanceof Civilian) {
                    Civilian civ = (Civilian)sender;
                    // A civilian already found ends the whole pass, like the return after the
                    // branches below, so any command after the first known civilian's voice is not
                    // read this cycle.
                    if(civ.getState().hasFound()) return;
                    if(location() instanceof Area){
                        Area mo = (Area)location();
                        if(this.me() instanceof AmbulanceTeam){
                            AmbulanceTeam at = (AmbulanceTeam)this.me();
                            //如果该平民位置为空，且该平民未被加入到 heardCivilians
                            if(civ.getPosition(model)==null&&!model.getState().heardCivilians.contains(civ)){
                                //把当前的平民加入到 heardCivilians 中
                                model.getState().heardCivilians.add(civ);
                                //报告听到的平民
                                if(agentMessageManager!=null)
                                    agentMessageManager.reportHeardCivilian(civ, mo,at.getState().getPositionExtra());
                            }
                            //更新 Civilian.getState() 的可能位置
                            civ.getState().addHearPosition( model, mo, at.getState().getPositionExtra(), true);
                            civ.getState().updatePossiblePositions(model);
                        }
                        else if(this.me() instanceof FireBrigade){
                            FireBrigade fb = (FireBrigade)this.me();
                            if(civ.getPosition(model)==null&&!model.getState().heardCivilians.contains(civ)) {
                                model.getState().heardCivilians.add(civ);
                                if(agentMessageManager!=null)
                                    agentMessageManager.reportHeardCivilian(civ, mo,fb.getState().getPositionExtra());
                            }
                            civ.getState().addHearPosition( model, mo, fb.getState().getPositionExtra(), true);
                            civ.getState().updatePossiblePositions(model);
                        }
                        else if(this.me() instanceof PoliceForce){
                            PoliceForce pf = (PoliceForce)this.me();
                            if(civ.getPosition(model)==null&&!model.getState().heardCivilians.contains(civ)) {
                                model.getState().heardCivilians.add(civ);
                                if(agentMessageManager!=null)
                                    agentMessageManager.reportHeardCivilian(civ, mo,pf.getState().getPositionExtra());
                            }
                            civ.getState().addHearPosition( model, mo, pf.getState().getPositionExtra(), true);
                            civ.getState().updatePossiblePositions(model);
                        }

                    }
                    return;
                } else if(this.sayMessageManager != null){
                    // An empty voice from a non-civilian stops the loop.
                    if (message.getContent().length == 0)
                        break;
                    sayMessageManager.importMessage(message.getContent(), getTime(), sender);
                }
            }
        }

    }

    /**
     * Besides sending the command, it sets action to stop act's chain, and isClear to make the
     * next cycle's tryMove skip stuck recovery.
     */
    protected void clear(EntityID target) {
        sendClear(this.getTime(), target);
        action = true;
        isClear = true ;
    }

    /**
     * Sends with the agent's extinguishPower and sets isExtinguish for the next cycle's tryMove.
     */
    protected void extinguish(EntityID target) {
        sendExtinguish(this.getTime(), target, extinguishPower);
        action = true;
        isExtinguish = true ;
    }

    /**
     * 携带受害者
     * @param target
     */
    protected void load(Human target) {
        // Records the human as myLoadedVictim and sets isRescue, like rescue does.
        sendLoad(this.getTime(), target.getID());
        myLoadedVictim = target;
        action = true;
        isRescue = true;
    }

    /**
     * The last entity of the most recent path sent by move(target) or move(path).
     * checkFullBuildings reads it to judge a failed entry into a building.
     */
    private StandardEntity pathEnd = null;


    /**
     * @param target 目标
     */
    protected void move(StandardEntity target) {
        // A breadth-first path from the current location. When none is found, nothing is sent and
        // action stays false, so callers fall through to the next behaviour.
        List<EntityID> path = this.search.breadthFirstSearch(location().getID(), target.getID());
        if( path != null ){
            movePath.clear();
            movePath.addAll(path);
            this.pathEnd = model.getEntity(path.get(path.size()-1));
            this.sendMove(this.getTime(), path);
            action = true;
        }
    }

    protected void move(List<EntityID> path) {
        // Records the path in movePath and its last entity in pathEnd before sending. A null path
        // sends nothing.
        if( path != null ){
            movePath.clear();
            movePath.addAll(path);
            this.pathEnd = model.getEntity(path.get(path.size()-1));
            this.sendMove(this.getTime(), path);
            action = true;
        }
    }

    protected void move(List<EntityID> path, int destX, int destY) {
        // Sends a move to a point inside the last area. It does not update pathEnd, so
        // checkFullBuildings keeps the previous target.
        movePath.clear();
        movePath.addAll(path);
        sendMove(this.getTime(), path, destX, destY);
        action = true;
    }

    protected void rescue(StandardEntity target) {
        // Sets isRescue like load, so the next tryMove is skipped for an ambulance team.
        sendRescue(this.getTime(), target.getID());
        action = true;
        isRescue = true;
    }

    protected void rest() {
        sendRest(getTime());
        action = true;
    }

    protected void unload(){
        sendUnload(this.getTime());
        action = true;
    }

    protected void moveToRefuge() {
        // Try to get to a refuge
        List<EntityID> path = this.search.breadthFirstSearch(location().getID(), this.getRefugesID());
        if (path == null) {
            return;
        }
        move(path);
    }

    protected boolean commandIgnore (final int time) {
        // True only on the exact ignoreuntil cycle, not on the cycles before it.
        if(time == config.getIntValue("kernel.agents.ignoreuntil"))
            return true;
        return false;
    }

    /*
     * ******************************
     * * Search About
     * ******************************
     */

    /**
     * Partition Search
     * Get radial Partition.
     */
    protected void setSearchPartition() {
        //不用speak时搜索分区只获取一次
        if( myPartition != null && !useSpeak )
            return;

        // Reselects from scratch. Without radio, a partition once chosen is kept.
        myPartition = null;
        //radialParitions中的partition是提前做好的
        if (searchPartitions == null || searchPartitions.isEmpty())
            return;
        //去掉没有待搜索建筑物的分区
        for (Iterator it = searchPartitions.iterator(); it.hasNext();) {
            // A partition whose buildings, minus the empty ones, are all gone is dropped from
            // searchPartitions.
            List<Building> partiBlds = ((RadialPartition)it.next()).getContainedBuildings();
            partiBlds.removeAll(model.getState().emptyBuildings);
            if (partiBlds == null || partiBlds.isEmpty()) {
                it.remove();
            }
        }
        int searchSize = this.searchPartitions.size();

        // The partition index equals this agent's position in the sorted team. With 5 partitions
        // left, team index 2 takes partition 2, while index 7, or an agent missing from the team,
        // gets a random one. The index refers to the pruned list, so the same agent can map to a
        // different partition later.
        for (int i = 0; i < searchSize; i++) {
            if (this.myExploreTeams.indexOf(this.me()) == i) {
                this.myPartition = this.searchPartitions.get(i);
                break;
            }
        }
        if (this.myPartition == null) {
            if (searchSize > 0){
                this.myPartition = this.searchPartitions.get(random.nextInt(searchSize));
            }
        }
    }

    /** 前往听到的平民最可能所在的建筑物(仅当自己离该建筑物最近时) */
    private Civilian m_lastHearedCivTarget=null;
    /**
     * Works on civilians whose position is unknown, that is, heard but not seen. The previous
     * target is continued first. Otherwise it takes the first civilian whose most likely building
     * has this agent as the nearest team member and that still has unseen, unburnt, not-full
     * possible buildings. If no such civilian is found, the method returns.
     */
    protected void gotoPossibleCivBuildings(boolean onlyInPartition){
        List<Civilian> heared = new ArrayList();
        for(Civilian civ:model.getState().civilians){
            if(civ.getPosition(model)==null){
                heared.add(civ);
            }
        }
        if(heared.isEmpty()) return;

        //如果上次目标还在被认为有可能性的civ集合里，先按之前的计划前往.
        if(m_lastHearedCivTarget!=null&&heared.contains(m_lastHearedCivTarget)){
            moveHearedCivilian(m_lastHearedCivTarget);
        }
        if(action) return;

        m_lastHearedCivTarget=null;
        Civilian tmp = null;
        List res;
        do{
            tmp=null;
            for( Iterator it=heared.iterator(); it.hasNext(); ){
                Civilian civ = (Civilian)it.next();
                // Civilians without a most likely building are dropped for good from this cycle's
                // candidate list.
                if(civ.getState().getMostPossibleBuilding()==null){
                    it.remove();
                    continue;
                }

                // Only the nearest team member goes, so agents of the same type do not all head
                // for one heard voice.
                if(model.getState().getNearestObjectInRange(civ.getState().getMostPossibleBuilding(), myExploreTeams)==this.me()){
                    tmp=civ;
                    break;
                }
            }

            //自己不是最近的直接离开了.
            if(tmp==null) return;

            heared.remove(tmp);
            // The filtered list is used only to test that something is left to check. A civilian
            // whose possible buildings all fail the filter is removed, and the loop tries the
            // next.
            res = this.correctListToCheck(tmp.getState().getPossiblePositions());

        }while(res == null || res.isEmpty());
        m_lastHearedCivTarget = tmp;
        moveHearedCivilian(m_lastHearedCivTarget);

    }

    private Building m_CivBldg=null;
    private void moveHearedCivilian(Civilian civ){
        // Precondition: the civilian's position must be unknown, otherwise an Error is thrown.
        if(civ.getPosition(model)!=null) throw new Error("WTF");

        //测试一下目前最好的目标.
        if(this.m_CivBldg!=null)
            this.checkShouldContinueAndMove(this.m_CivBldg, true);
        // Once continuing the old target has sent a move, no new target is drawn in this cycle.
        if(action) return;

        // Both callers pass m_lastHearedCivTarget, so this reads the argument's possible
        // positions, sorted best first by allocationProbComparator.
        List<Building> possible = this.m_lastHearedCivTarget.getState().getPossiblePositions();
        Collections.sort(possible, allocationProbComparator);
        for( Building bldg : possible){

            if(bldg==null) continue;

            if(bldg.getState().isBurning()) continue;

            if(bldg.getState().isBurned()) continue;

            //已经看到过的跳过
            if( !model.getState().notSeenBuildings.contains(bldg)) continue;

            // The building the agent already stands in is not a target.
            if(location()==bldg) continue;

            // The first unseen, not burning, not burned and not occupied building that is
            // reachable and not in traffic wins. If none qualifies, the previous m_CivBldg, if
            // any, is moved to again.
            if(!model.getState().isInTraffic(bldg) && REACHABLE_C.eval(bldg)){
                this.m_CivBldg = bldg;
                break;
            }
        }
        if(this.m_CivBldg!=null)
            this.move(this.m_CivBldg);
    }

    /**
     * 得到SearchBuildings
     * @param partition 待搜索对象的分区
     * @return
     */
    protected List<Building> getSearchBuildings(RadialPartition partition){
        // Returns null for no partition. Without radio, and for police, it returns the partition's
        // buildings minus the empty ones. Otherwise it returns unseen buildings that pass
        // REACHABLE_C, keeping only those in the partition when there are any.
        if( partition == null )
            return null;

        if(this.useSpeak == false){
            ArrayList<Building> tmpBuildings = new ArrayList<Building>();
            tmpBuildings.addAll(partition.getContainedBuildings());
            //去掉空的建筑物
            tmpBuildings.removeAll(model.getState().emptyBuildings);
            return tmpBuildings;
        }

        List<Building> result = new ArrayList<Building>();
        List<Building> best = new ArrayList<Building>();

        // for polices
        if (this.me() instanceof PoliceForce) {
            ArrayList<Building> tmpBuildings = new ArrayList<Building>();
            tmpBuildings.addAll(partition.getContainedBuildings());
            tmpBuildings.removeAll(model.getState().emptyBuildings);
            return tmpBuildings;
        }

        // This branch runs only with radio, where REACHABLE_C has no random acceptance, so the
        // list holds exactly the CG-reachable unseen buildings.
        for (Iterator it = model.getState().notSeenBuildings.iterator(); it.hasNext(); ){
            Building b = (Building)it.next();
            if( !this.REACHABLE_C.eval(b) )
                continue;
            if (partition.isInPartition(b)) { best.add(b); }
            result.add(b);
        }
        if (!best.isEmpty())
            return best;
        else
            return result;

    }

    /**
     * 检测资格并前往这个Target.
     * @param mlo
     * @param mustBeNew
     */
    protected void checkShouldContinueAndMove( Area mlo, boolean mustBeNew ){
        // Moves to mlo only if every check passes. The checks are: not already there; for a
        // building, not burning or burned, unseen when mustBeNew, not full, and, with radio, not
        // occupied by an agent; then reachability; then stuck cycles.
        if( mlo == null ) return;
        if(this.location()== mlo)return;
        //如果是Building，确认一系列“通过”的标准，不通过则不走.
        if( mlo instanceof Building ){
            Building bldg = (Building)mlo;
            //如果已经起火或已经烧毁了。
            if(bldg.getState().isBurning()||bldg.getState().isBurned()) return;
            //必须是没有看到过的.
            if( mustBeNew && !model.getState().notSeenBuildings.contains(bldg) ) return;
            //或者已经满了
            if( this.FULL_BUILDING_C.eval(bldg) ) return;
            //或者已有其他智能体在
            try{
                List<Human> vAgs = new ArrayList<Human>();
                for(AmbulanceTeam at:model.getState().ambulanceTeams){
                    if(at.getPosition(model)==bldg)
                        vAgs.add(at);
                }
                // With radio, an ambulance team in the building blocks the move, and so does any
                // platoon agent. Without radio, occupancy is ignored.
                if(Util.getConditionCount(vAgs,this.AMBULANCE_TEAM_C)>0)
                    if(this.useSpeak)
                        return;
                for(Human hum:model.getState().platoonAgents){
                    if(hum.getPosition(model)==bldg)
                        vAgs.add(hum);
                }
                if(vAgs.size()>0){
                    if(this.useSpeak)
                        return;
                }
            }catch(Exception e){
                System.out.println(this.me()+"  "+bldg);
                e.printStackTrace();
            }
        }
        // Police skip this test. Other agents give up on an area that is visible now or fails
        // REACHABLE_C.
        if(!(this.me() instanceof PoliceForce))
            if( mlo.getState().isVisible( model ) || !this.REACHABLE_C.eval(mlo) )
                return;
        // An agent stuck for more than two cycles does not start a new move here.
        if( this.me() instanceof AmbulanceTeam ){
            AmbulanceTeam at = (AmbulanceTeam)this.me();
            //堵着多次，就不去了
            if( at.getState().getStuckCycles() > 2 )
                return;
        }else if( this.me() instanceof FireBrigade ){
            FireBrigade fb = (FireBrigade)this.me();
            //堵着多次，就不去了
            if( fb.getState().getStuckCycles() > 2 )
                return;
        }else if( this.me() instanceof PoliceForce ){
            PoliceForce pf = (PoliceForce)this.me();
            //堵着多次，就不去了
            if( pf.getState().getStuckCycles() > 2 )
                return;
        }
        //通过了检查,走!
        this.move(mlo);
    }

    //分区搜索类型
    private final int QUAD_PARTITION = 0;
    /**
     * Both types take the same branch in partitionSearch.
     */
    private final int AMORPH_PARTITION = 1;

    /**
     * The partition target kept across cycles. partitionSearch continues towards it while it is
     * still unseen.
     */
    private Area m_searchTarget = null;
    private List<Building> m_partiBuildings = new ArrayList<Building>();

    /**
     * In Partition:    Search the targets by random.
     * Out Of Partition:    重新分区和判断.
     * @param type      分区类型
     *
     */
    protected void partitionSearch(int type){
        //如果有目标点且在未访问中
        if( m_searchTarget != null && model.getState().notSeenBuildings.contains(m_searchTarget) )
            this.checkShouldContinueAndMove(m_searchTarget, true);
        // Once continuing the old target has sent a move, the rest of the search waits for the next cycle.
        if(action) return;

        //更新最佳目标.
        Area lastTarget;
        switch (type) {
            case QUAD_PARTITION:
            case AMORPH_PARTITION:
                lastTarget = this.m_searchTarget;
                this.m_searchTarget = null;
                // With no partitions or no unseen buildings left, the target stays null and
                // nothing is sent.
                if (this.searchPartitions == null || this.searchPartitions.isEmpty() || model.getState().notSeenBuildings.isEmpty()) {
                    return;
                }
                if (this.myPartition == null) {
                    setSearchPartition();
                }
                //仍没有分区就放弃.
                if (this.myPartition == null) {
                    this.m_searchTarget = null;
                    this.m_partiBuildings = new ArrayList<Building>();
                    return;
                }
                //剔除空建筑物
                List tmp = new ArrayList(this.myPartition.getContainedBuildings());
                tmp.removeAll(model.getState().emptyBuildings);
                if (tmp == null || tmp.isEmpty()) {
                    this.searchPartitions.remove(this.myPartition);
                    this.myPartition = null;
                    this.m_searchTarget = null;
                }

                // The previous target is passed as the exception, so the same area is not drawn
                // again right after it was given up.
                this.m_searchTarget = this.getSearchTargets(this.myPartition,lastTarget);
                if (this.m_searchTarget != null)
                    this.move(this.m_searchTarget);
                break;
            default:
                System.err.println("   ****  no such partition type!  ***");
                break;
        }
    }

    /**
     * 寻找平民: 听到的平民可能所在的建筑物, 分区内随机目标, 烧毁的建筑物
     */
    protected void searchCivilians(boolean onlyInPartition) {

        // Tries, in order, heard civilians, a partition target, burnt buildings and a random walk.
        // Each step ends the search once action is set.
        if(this.getTime() < agentIgnoreTime)
            return;

        //步骤二：如果能听到有可能性的针对每个改变的Civilian选择一个最有可能的建筑物
        this.gotoPossibleCivBuildings(onlyInPartition);
        if(action)return;

        //步骤三：在我所在的分区随机寻找目标
        this.partitionSearch(AMORPH_PARTITION);
        if(action)return;

        //步骤四：寻找烧毁的建筑物中看看有无人被埋
        this.searchBurntCivilians();
        if(action)return;

        // randomWalk always returns at least the current location, so this last step always sends
        // a move.
        move(randomWalk());
        if(action) return;
    }

    /**
     * 获得 partition 的  search target
     * @param partition 访问的 partition
     * @param exception 不能访问的目标 Area
     * @return 目标 Area , 无则返回null
     */
    protected Area getSearchTargets(RadialPartition partition, Area exception) {

        // Three stages. First, candidates with weights are collected from the partition. Second,
        // one candidate is drawn with probability proportional to its weight. Third, along the
        // path to the drawn candidate, the road or road-connected building with the best
        // distance-discounted probability is returned in its place.
        Area result = null;
        if (partition == null)
            return null;
        double totalValue = 0;
        /* 先找到可能藏有平民的点，然后按概率随机选一个点，再沿路线确定最可能的目标 */
        ArrayList<Area> targets = new ArrayList<Area>();
        Building b;
        //(1) 先寻找到 targets , 和计算 total value
        for (Iterator it = model.getState().buildings.iterator(); it.hasNext();) {
            b = (Building) it.next();
            // Every building's civTotalPossiblity is reset, but only unseen, unburnt buildings in
            // the partition with probability above 1e-6 get a new sum from their unseen visible
            // buildings.
            b.getState().civTotalPossiblity = 0;
            //如果建筑物不在该分区
            if ((partition != null && !partition.isInPartition(b)))
                continue;
            //如果建筑物烧着了
            if (b.getState().isBurned() || b.getState().isBurning())
                continue;
            //如果建筑物被看到过了
            if (!model.getState().notSeenBuildings.contains(b))
                continue;
            if (b.getState().civPossiblity > 0.000001) {

                for( Building bld : b.getState().getVisibleBuildings() ){
                    if( !model.getState().notSeenBuildings.contains(bld) ) continue;
                    b.getState().civTotalPossiblity += bld.getState().civPossiblity;
                }

                if (!(this.me() instanceof PoliceForce)){
                    if (this.REACHABLE_C.eval(b)){
                        // Weights are floored at 0.04, so a building with probability 0.01 weighs
                        // as much as one with 0.04. Police skip the reachability test.
                        totalValue += b.getState().civPossiblity > 0.04 ? b.getState().civPossiblity : 0.04;
                        targets.add(b);
                    }
                }else{
                    totalValue += b.getState().civPossiblity > 0.04 ? b.getState().civPossiblity : 0.04;
                    targets.add(b);}
            }
        }
        for (Iterator it = model.getState().roads.iterator(); it.hasNext();) {
            Road n = (Road) it.next();
            n.getState().civTotalPossiblity = n.getState().civPossiblity;
            //如果道路不在该分区
            if ((partition != null && !partition.isInPartition(n)))
                continue;
            // Roads join on the same terms. Their civPossiblity is not set by
            // updateForCivilianSearch, so it must come from elsewhere in the state.
            if (n.getState().civPossiblity > 0.000001 &&
                (this.me() instanceof PoliceForce || this.REACHABLE_C.eval(n))){
                totalValue += n.getState().civPossiblity > 0.04 ? n.getState().civPossiblity : 0.04;
                targets.add(n);
            }
        }

        if (targets.isEmpty())
        {
            //如果没有找到目标节点，则以所有未看到的建筑物为候选
            for( Building tar:model.getState().notSeenBuildings ){
                // When nothing carries probability, every unseen, unburnt building other than the
                // exception becomes a candidate, even one outside the partition, with weight 0.04
                // each.
                if(!tar.getState().isBurning() && !tar.getState().isBurned() && exception!=tar && (this.me() instanceof PoliceForce || this.REACHABLE_C.eval(tar)) )
                    targets.add(tar);
            }
            totalValue = 0.04*targets.size();
        }
        //(2) 按概率随机选取目标.
        double rnd = Math.random();
        double p = 0;
        // A cumulative draw. Weights 0.1, 0.04 and 0.06 give a total of 0.2 and steps of 0.5, 0.7
        // and 1.0, so rnd 0.62 picks the second. The current location and the exception are
        // skipped but still counted in the total, so the draw can end without a result.
        for (int i = 0; i < targets.size(); i++) {
            Area tar = targets.get(i);
            if (tar != this.location() && exception!=tar) {
                if (tar instanceof Building) {
                    b = (Building) tar;
                    p += (b.getState().civPossiblity > 0.04 ? b.getState().civPossiblity : 0.04) / totalValue;
                    if (p >= rnd) {
                        result = tar;
                        break;
                    }
                } else if (tar instanceof Road) {
                    Road r = (Road) tar;
                    p += (r.getState().civPossiblity > 0.04 ? r.getState().civPossiblity : 0.04) / totalValue;
                    if (p >= rnd) {
                        result = tar;
                        break;
                    }
                }
            }
        }

        // With radio, a failed draw falls back to a random unseen building from anywhere.
        if (result == null || result == this.location()){
            if(this.useSpeak){
                result = model.getState().notSeenBuildings.get(random.nextInt(model.getState().notSeenBuildings.size()));
            }
        }

        if (result == null )
            return null;

        // No path to the drawn target means no target this cycle.
        List<EntityID> route = this.search.breadthFirstSearch(this.location().getID(),Collections.singleton(result.getID()));
        if (route == null)
            return null;
        //(3) 根据路程的远近，排除几乎等于零的target，确定最后真正的target
        int i = 0;
        double maxValue = -1000;
        for (EntityID eId : route) {
            Area mo;
            if(model.getEntity(eId) instanceof Area){
               mo = (Area)model.getEntity(eId);
            }else
                mo=null;
            // Only roads on the path are scored. Since maxValue starts at -1000, the first road
            // with probability of at least 1e-5 always replaces the drawn target, so the drawn
            // target is returned only when no road on the path qualifies.
            if (mo!=null&&mo instanceof Road&&exception!=mo){
               if (mo instanceof Building){
                   b = (Building) mo;
                   if (b.getState().civPossiblity < 0.00001) continue;
               }else if(mo instanceof Road){
                   Road r = (Road)mo;
                   if (r.getState().civPossiblity < 0.00001) continue;
               }

               // Scores fall with position on the path: a road scores p/(i+1) and its connected
               // buildings score their unseen hearable sum over (i+1.5). For example, a road with
               // 0.05 at i=0 scores 0.05, and its building with sum 0.3 scores 0.2 and wins. At
               // i=2, a road with 0.3 scores only 0.1.
               double v = ((Road)mo).getState().civPossiblity / (i + 1.0);
               if (v > maxValue) {
                   maxValue = v;
                   result = mo;
               }

               for (Building b2: ((Road)mo).getState().getConnectedBuildings(model)){
                   double tmp = 0;
                   for( Building bld : b2.getState().getHearableBuildings() ){
                       if( !model.getState().notSeenBuildings.contains(bld) ||
                            exception==bld) continue;
                       tmp += bld.getState().civPossiblity;
                   }
                   v = tmp / (i + 1.5);
                   if (v > maxValue) {
                       maxValue = v;
                       result = b2;
                   }
               }
               i+=2;
            }
        }

        return result;
    }

    /**
     * Radius used by updateBuildingSet to count how often an unseen building was within hearing.
     */
    public static final int MAX_HEARING_DISTANCE=30000;
    /**
     * Radius in searchBurntCivilians within which a reachable unseen building may be chosen by a
     * coin flip.
     */
    public static final int HUMANOID_SEARCH_RADIUS=30000;
    /**
     * Number of cycles a full-building mark survives, compared with a strict greater-than in
     * checkFullBuildings.
     */
    public static final int MIN_TIME_TO_CLEAR_FULL_BUILDINGS=3;
    public static final int MIN_TIME_INTEVAL_TO_CHECK_CIV = 10;

    /** 找到一个烧毁且未访问过的建筑物 */
    private Building m_burntCivilianBuilding=null;
    /**
     * The previous burnt target is tried first while it is still not visible. Then the candidates
     * are the buildings not in the world's visitedBuildings. The first reachable, burned, not
     * visible and not burning one becomes the target. Otherwise a nearby reachable one is taken on
     * a 50% coin flip, or else one of the nearest by cycle number.
     */
    protected void searchBurntCivilians(){
        if(m_burntCivilianBuilding!=null&&!m_burntCivilianBuilding.getState().isVisible(model)){
            moveToBurntBuilding(m_burntCivilianBuilding);
        }

        m_burntCivilianBuilding=null;

        List<Building> burntBuildings = new ArrayList<Building>(model.getState().buildings);
        //burntBuildings是还未访问过的建筑物
        burntBuildings.removeAll(model.getState().visitedBuildings);
        for(Building b:burntBuildings){
            if(!b.getState().isVisible(model)&&!b.getState().isBurning()){
                // Unreachable buildings are passed over while looking for a burned target.
                if(!this.isReachable(b.getID())){
                }else if(b.getState().isBurned()){
                    m_burntCivilianBuilding=b;
                    break;
                }
            }
        }
        if(m_burntCivilianBuilding==null){
            if( burntBuildings.isEmpty() )
                return;
            List<Building> walkBuildings=new ArrayList<Building>(burntBuildings);
            // A building that is not visible, not burning and reachable stays in walkBuildings,
            // whether or not it lost the coin flip or lies beyond HUMANOID_SEARCH_RADIUS. All
            // others are removed.
            for(Building b:burntBuildings){
                if(!b.getState().isVisible(model)&&!b.getState().isBurning()){
                    if(!this.isReachable(b.getID()))
                        walkBuildings.remove(b);
                    else if(model.getDistance(location(),b)<HUMANOID_SEARCH_RADIUS){
                        if(Math.random()<0.5) {
                            move(b);
                            return;
                        }
                    }
                }else
                    walkBuildings.remove(b);
            }
            // Nearest first. At time 45 with 20 candidates, 45 % min(8, 20) = 5 picks the sixth
            // nearest, so the choice rotates among the eight nearest over time.
            Collections.sort(walkBuildings, distanceToMeComparator);
            //随机取出
            if(!walkBuildings.isEmpty())
                move(walkBuildings.get(getTime()%Math.min(8, walkBuildings.size())));
            return;
        }
        move(m_burntCivilianBuilding);
    }

    /** 检测资格并前往烧毁的这个Target. */
    protected void moveToBurntBuilding(Building target){
        // Gives up on a building that is full, burning or already visible.
        if( this.FULL_BUILDING_C.eval( target ) || target.getState().isBurning() || target.getState().isVisible(model))
            return;
        //已有其他智能体在此建筑物时不去
        try{
            List<Human> vAgs = new ArrayList<Human>();
            // Unlike checkShouldContinueAndMove, any platoon agent in the building blocks the move
            // whether or not radio is used.
            for(Human hum:model.getState().platoonAgents)
                if( hum.getPosition(model)==target){
                    vAgs.add(hum);
                }
            if(vAgs.size()>0){
                return;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        if(!(this.me() instanceof PoliceForce))
            if( target.getState().isVisible( model) || !this.REACHABLE_C.eval(target) )
                return;

        //通过了检查,走!
        this.move(target);
    }


    /**
     * 得到 Agent 可以访问的 Buildings
     * @param bldgs
     * @return List 列表
     */
    protected List correctListToCheck(Collection bldgs){
        // Returns null for null or empty input. Otherwise it returns only the Buildings that are
        // unseen, not burning, not burned and not full, which may be an empty list. Callers treat
        // null and empty alike.
        if(bldgs==null||bldgs.isEmpty()) return null;
        List res = new ArrayList();
        for(Iterator it=bldgs.iterator();it.hasNext();){
            Object obj=it.next();
            if(obj instanceof Building){
                Building tmp=(Building)obj;

                if(tmp.getState().isBurning()) continue;

                if(tmp.getState().isBurned()) continue;

                if(!model.getState().notSeenBuildings.contains(tmp)) continue;

                if(this.FULL_BUILDING_C.eval(tmp)) continue;

                res.add(tmp);
            }
        }
        return res;
    }

    protected void doSomethingIfWereStuckByHumanoids(){
        // The location must be an Area. On a road that NOT_PASSABLE_C reports as impassable,
        // nothing is done here.
        Area pos=(Area)location();
        if(pos instanceof Road){
            if(NOT_PASSABLE_C.eval((Road)pos, model)) return;
        }
        int time = getTime();
        // Nothing happens until two cycles past agentIgnoreTime.
        if(time <= agentIgnoreTime + 1) return;
        if(this.me() instanceof AmbulanceTeam ){
            AmbulanceTeam at = (AmbulanceTeam)this.me();
            // An agent stuck on a road, but not in a building, recomputes the world traffic, which
            // isInTraffic reads when choosing heard-civilian targets. A stuck police force also
            // sends a give-way report through sayMessageManager.
            if(at.getState().getStuckCycles()>0){
                if(pos instanceof Building){
                    return;
                }
                model.getState().computeTraffic();
            }
        }else if(this.me() instanceof FireBrigade ){
            FireBrigade fb = (FireBrigade)this.me();
            if(fb.getState().getStuckCycles()>0){
                if(pos instanceof Building){
                    return;
                }
                model.getState().computeTraffic();
                if(this.me() instanceof PoliceForce){
                    sayMessageManager.reportGiveWay();
                }
            }
        }else if(this.me() instanceof PoliceForce){
            PoliceForce pf=(PoliceForce)this.me();
            if(pf.getState().getStuckCycles()>0){
                if(pos instanceof Building){
                    return;
                }
                model.getState().computeTraffic();
                sayMessageManager.reportGiveWay();
            }
        }

    }

    public void checkAround(ChangeSet changed) {
        // Updates this agent's own lists for each changed road and building. The contains checks
        // keep each entity at most once per list, and each seen road or building ends up in
        // exactly one of its pair of lists.
        for (EntityID next : changed.getChangedEntities()) {
            if(model.getEntity(next) instanceof Road){
                Road r = (Road)model.getEntity(next);
                if(!passedRoads.contains(r))
                    passedRoads.add(r);
                if(unKnownRoads.contains(r))
                    unKnownRoads.remove(r);
                // A road counts as passable only when its blockades are defined and empty.
                // Undefined blockades put it in unpassableRoads.
                if(r.isBlockadesDefined()&&r.getBlockades().isEmpty()){
                    if(!passableRoads.contains(r))
                        passableRoads.add(r);
                    if(unpassableRoads.contains(r))
                        unpassableRoads.remove(r);
                }
                else{
                    if(passableRoads.contains(r))
                        passableRoads.remove(r);
                    if(!unpassableRoads.contains(r))
                        unpassableRoads.add(r);
                }
            }
            if(model.getEntity(next) instanceof Building){
                Building b = (Building)model.getEntity(next);
                if(!visitedBuildings.contains(b))
                    visitedBuildings.add(b);
                unVisitedBuildings.remove(b);

                // A seen building moves between safeBuildings and dangerBuildings by its current
                // fire state.
                if(b.isOnFire()){
                    if(safeBuildings.contains(b))
                        safeBuildings.remove(b);
                    if(!dangerBuildings.contains(b))
                        dangerBuildings.add(b);
                }else{
                    if(!safeBuildings.contains(b))
                        safeBuildings.add(b);
                    if(dangerBuildings.contains(b))
                        dangerBuildings.remove(b);
                }
            }
        }
    }

    public boolean isReachable(EntityID goal){
        // A breadth-first test over graph, which updateMyGraph must have built earlier in the
        // cycle. ancestors serves only as the visited set, and no path is rebuilt.
        if(location().getID().equals(goal))return true;
        List<EntityID> open = new LinkedList<EntityID>();
        Map<EntityID, EntityID> ancestors = new HashMap<EntityID, EntityID>();
        open.add(this.location().getID());
        EntityID next = null;

        boolean found = false;
        ancestors.put(location().getID(), location().getID());
        do {
            next = open.remove(0);
            if (next.equals(goal)) {
                found = true;
                break;
            }
            // Find neighbours
            Collection<EntityID> neighbours = graph.get(next);
            if (neighbours.isEmpty()) {continue;}
            for (EntityID neighbour : neighbours) {
                // The goal is accepted as soon as it is seen as a neighbour, one expansion earlier
                // than a check on removal would find it.
                if(neighbour.equals(goal)){
                    ancestors.put(neighbour, next);
                    next = neighbour;
                    found = true;
                    break;
                }
                if (!ancestors.containsKey(neighbour)) {
                    open.add(neighbour);
                    ancestors.put(neighbour, next);
                }
            }
        } while (!found && !open.isEmpty());

        if (!found) {
            return false;
        }
        return true;
    }

    /**
     * Rebuilt from scratch by each updateMyGraph call and read by isReachable.
     */
    private Map<EntityID, Set<EntityID>> graph;

    public void updateMyGraph(StandardWorldModel world){
        // A LazyMap supplies an empty set for a key with no entry, so isReachable gets no
        // neighbours instead of null for areas outside the graph.
        Map<EntityID, Set<EntityID>> neighbours= new LazyMap<EntityID, Set<EntityID>>() {
            public Set<EntityID> createValue() {
                return new HashSet<EntityID>();
            }
        };
        List<Road> graphRoads;
        // The graph holds passable and unknown roads. The current area, a road or a building, is
        // added even when it is not passable, so searches can always leave the agent's own position.
        graphRoads=new ArrayList<Road>(world.getState().passableRoads);
        // Edges point from each road in the list, and from the current area, to their neighbours.
        // This lets an agent standing in a building or on a blocked road still leave it.
        graphRoads.addAll(world.getState().unKnownRoads);
        if (this.location() instanceof Area){
            neighbours.get(location().getID()).addAll(((Area)location()).getNeighbours());
        }
        for (Road next : graphRoads) {
            Collection<EntityID> areaNeighbours = next.getNeighbours();
            neighbours.get(next.getID()).addAll(areaNeighbours);
        }
        graph = neighbours;
    }

    Comparator distanceToMeComparator = new Comparator() {
        // Sorts nearest first. Equal distances compare as 0.
        public int compare(Object obj1, Object obj2) {
            StandardEntity civ1 = (StandardEntity)obj1;
            StandardEntity civ2 = (StandardEntity)obj2;
            if (model.getDistance(me(), civ1) > model.getDistance(me(), civ2)) return 1; 
            else if (model.getDistance(me(), civ1) == model.getDistance(me(), civ2))
                return 0;
            else return -1;
        }
    };


    /**
     * Every road that has appeared in a change set, in the order first seen.
     */
    List<Road> passedRoads = new ArrayList();
    /**
     * passableRoads and unpassableRoads split the seen roads by the current blockade state, and a
     * road moves between them when that state changes.
     */
    List<Road> passableRoads = new ArrayList();
    List<Road> unpassableRoads = new ArrayList();
    /**
     * Starts with every road in postConnect and loses each road once it appears in a change set.
     */
    List<Road> unKnownRoads = new ArrayList();

    /**
     * Starts with every building, refuges included, and loses each building once it appears in a
     * change set.
     */
    List<Building> unVisitedBuildings = new ArrayList();
    List<Building> visitedBuildings = new ArrayList();
    /**
     * safeBuildings and dangerBuildings split the seen buildings by whether they were on fire at
     * the last change.
     */
    List<Building> safeBuildings = new ArrayList();
    List<Building> dangerBuildings = new ArrayList();


    /**
     * Starts with every refuge. A refuge leaves this list and joins usefulRefuges once the agent
     * has stood in it.
     */
    List<Refuge> unKnownRefuges = new ArrayList();
    List<Refuge> usefulRefuges = new ArrayList();
}
