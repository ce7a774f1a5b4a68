/*
 * Runs one police-force agent each cycle. think first calls prepareForAct, which folds heard
 * commands into the world model and refreshes the shared modelState and myState. It also sends any
 * queued radio bytes. act then tries a fixed ladder of behaviours and stops at the first one that
 * sets the inherited action flag. selectTarget scores the blocked paths of the agent's clearing
 * partition and picks one by a weighted random draw. Several helpers find a blockade by measuring
 * the distance from the agent to each edge of the blockade polygon.
 */
package seu.agent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import rescuecore2.messages.Command;
import rescuecore2.misc.Handy;
import rescuecore2.misc.geometry.GeometryTools2D;
import rescuecore2.misc.geometry.Line2D;
import rescuecore2.misc.geometry.Point2D;
import rescuecore2.standard.entities.Area;
import rescuecore2.standard.entities.Blockade;
import rescuecore2.standard.entities.Building;
import rescuecore2.standard.entities.Civilian;
import rescuecore2.standard.entities.Human;
import rescuecore2.standard.entities.PoliceForce;
import rescuecore2.standard.entities.Refuge;
import rescuecore2.standard.entities.Road;
import rescuecore2.standard.entities.StandardEntity;
import rescuecore2.standard.entities.StandardEntityURN;
import rescuecore2.worldmodel.ChangeSet;
import rescuecore2.worldmodel.EntityID;

import seu.entities.BlockedPath;
import seu.entities.Path;
import seu.messages.AgentMessageManager;
import seu.messages.SayMessageManager;
import seu.states.PoliceForceState;
import seu.states.RoadState;
import seu.utilities.TrafficEvaluation;

public class PoliceForceAgent extends PlatoonAgent<PoliceForce> {
    /**
     * Per-agent state, reassigned from me().getState() on every prepareForAct; selectTarget,
     * setClearPartition and moveForClearing read and write its target path, partitions and
     * blocked-path maps.
     */
    private PoliceForceState myState;

    /**
     * Stays null unless actAsPFLeader runs at time 2 on the virtual-centre agent; while null, no
     * traffic evaluation or target assignment happens.
     */
    private TrafficEvaluation tfEvaluation = null;

    public List<Human> needHelpAgents = null;

    public String toString() {
        return "Seu police force";
    }

    public PoliceForceState getState() {
        return myState;
    }

    protected void postConnect() {
        super.postConnect();

        // Indexing roads lets getEntitiesOfType(ROAD), used by the blocked-road scans, look roads
        // up by type.
        model.indexClass(StandardEntityURN.ROAD);
    }

    protected void think(int time, ChangeSet changed, Collection<Command> heard) {
        // The order matters: act reads modelState, myState and the model, which prepareForAct has
        // just refreshed for this cycle.
        prepareForAct(time, changed, heard);
        act(time);
    }

    @SuppressWarnings("Duplicates")
    public void prepareForAct(int time, ChangeSet changed, Collection<Command> heard) {
        // Before agentIgnoreTime the agent neither updates nor speaks; act makes the same check,
        // so the agent stays idle.
        if (time < agentIgnoreTime)
            return;

        // Channels are set up once, exactly at agentIgnoreTime. A failure is only logged, so the
        // message managers may stay null; the null check below covers the speaking side.
        if (time == agentIgnoreTime) {
            try {
                initialChannels(time);
            } catch (Exception e) {
                System.out.println("initialChannel failed");
                e.printStackTrace();
            }
        }

        try {
            // A failed model update is logged and the cycle goes on, so the agent still acts on
            // the model it had.
            updateModel(heard);
        } catch (Exception e) {
            System.out.println(me() + "updateModel failed");
            e.printStackTrace();
        }

        super.prepareForAct(time, changed);

        // Refreshed after super.prepareForAct so both references match this cycle's model.
        modelState = model.getState();
        myState = me().getState();

        try {
            // agentMessageManager is null when say messages are used instead of radio, or when
            // channel setup failed; in that case nothing is spoken. Bytes are spoken only when the
            // manager produced some.
            if (agentMessageManager != null) {
                agentMessageManager.sendMessages();
                if (agentMessageManager.getMessageBytes() != null) {
                    sendSpeak(time, speakChannel, agentMessageManager.getMessageBytes());
                }
            }
        } catch (Exception e) {
            System.out.println(me() + " sendMessage failed");
            e.printStackTrace();
        }
    }

    /**
     * Each step may set action, and act returns as soon as one does, so earlier steps take
     * priority. For example, with a blockade within clearDistance, clearHere issues the clear, and
     * no movement towards agents, targets or refuges happens that cycle.
     */
    public void act(int time) {
        if (time < agentIgnoreTime)
            return;

        super.act();
        if (action) return;

        clearHere();
        if (action) return;

        clearForAgent();
        if (action) return;

        clearAssgined();
        if (action) return;

        clearToRefuge();
        if (action) return;

        clearForCivilian();
        if (action) return;

        pfSearch();
        if (action) return;

        System.out.println("random start");
        // The random walk is the fallback; restAtRefuge is reached only if that move did not set
        // action.
        move(randomWalk());
        if (action) return;

        restAtRefuge();
        if (action) return;
    }

    /**
     * With no unknown refuges nothing happens. While fewer refuges are known to be useful than are
     * unknown, a breadth-first search runs towards the whole set of unknown refuges and the agent
     * follows the result. Otherwise it moves to the first unknown refuge within 100000 of its
     * location, if there is one.
     */
    public void clearToRefuge() {
        if (unKnownRefuges.isEmpty()) return;

        if (usefulRefuges.size() < unKnownRefuges.size()) {
            List<EntityID> path = search.breadthFirstSearch(location().getID(), Handy.objectsToIDs(unKnownRefuges));
            move(path);
            return;
        }

        for (Refuge rf : unKnownRefuges) {
            if ((model.getDistance(location(), rf) < 100000)) {
                move(rf);
                return;
            }
        }
    }

    public void clearForAgent() {
        // Every 25 cycles (times 0, 25, 50, …) the help list is rebuilt from all ambulance teams
        // and fire brigades, so agents dropped below are reconsidered later.
        if (getTime() % 25 == 0) {
            modelState.needHelpAgents.clear();
            modelState.needHelpAgents.addAll(modelState.ambulanceTeams);
            modelState.needHelpAgents.addAll(modelState.fireBrigades);
        }

        for (Human agent : modelState.platoonAgents) {
            // Sharing a road that has no blockades with an agent drops that agent from the help
            // list and goes on with the next agent.
            if (this.location() == agent.getPosition(model) && this.location() instanceof Road) {
                Road ro = (Road) this.location();
                if (ro.getBlockades().isEmpty()) {
                    modelState.needHelpAgents.remove(agent);
                    continue;
                }
            }
            // The agent moves to the first platoon agent within 30000 whose position it cannot
            // reach, then stops looking; agents farther away or already reachable are passed over.
            if (agent.isPositionDefined() && this.model.getDistance(this.location(), agent.getPosition(model)) < 30000 && !this.isReachable(agent.getPosition())
                    && agent.getPosition(model) != null) {
                this.move(agent.getPosition(model));
                break;
            }
        }
    }

    public void clearForCivilian() {
        // Only the first civilian that is within 10000, unreachable and inside a building is
        // targeted. Civilians on roads or out of range trigger no move.
        for (Civilian civ : modelState.civilians) {
            if (civ.getPosition(model) != null && this.model.getDistance(this.location(), civ.getPosition(model)) < 10000 && !this.isReachable(civ.getPosition())) {
                if (civ.getPosition(model) instanceof Building) {
                    this.move(civ.getPosition(model));
                    System.out.println("5.1");
                    break;
                }
            }
        }
    }

    /**
     * A target assigned by the centre is followed only while its area is unchecked; targets that
     * are neither roads nor buildings are ignored.
     */
    public void clearAssgined() {
        if (this.me().getState().getCenterAssignedTarget() != null) {
            System.out.println(this.me() + " : " + this.me().getState().getCenterAssignedTarget());
            if (this.me().getState().getCenterAssignedTarget() instanceof Road) {
                Road ro = (Road) this.me().getState().getCenterAssignedTarget();
                if (!ro.getState().getAreaChecked())
                    this.move(this.me().getState().getCenterAssignedTarget());
            }
            else if (this.me().getState().getCenterAssignedTarget() instanceof Building) {
                Building b = (Building) this.me().getState().getCenterAssignedTarget();
                if (!b.getState().getAreaChecked())
                    this.move(this.me().getState().getCenterAssignedTarget());
            }
        }
    }

    @SuppressWarnings("unused")
    private void moveForClearing() {
        // pathMove gives the areas of the current target path, or null when there is nothing to
        // follow. The agent searches to those areas, drops the first target area, and appends the
        // remaining areas so that it travels along the target path.
        ArrayList<EntityID> targetLocations = myState.pathMove(myState.targetPath, model);
        if (targetLocations == null) return;
        List<EntityID> movePath = search.breadthFirstSearch(location().getID(), targetLocations);
        targetLocations.remove(0);
        movePath.addAll(targetLocations);
        move(movePath);
    }

    @SuppressWarnings("unused")
    private boolean exitIfIsBurning() {
        Area pos = null;
        if (me().getPosition(model) instanceof Area) {
            pos = (Area) me().getPosition(model);
            if (pos instanceof Building) {
                if (pos instanceof Refuge) return false;
                Building bldg = (Building) pos;
                if (bldg.isOnFire()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Searches the current area first, then each neighbour in order, and clears the first blockade
     * found within clearDistance.
     */
    private void clearHere() {
        Blockade nearbyTarget = getTargetBlockadeInRange();
        if (nearbyTarget != null) {
            rescuecore2.log.Logger.info("Clearing blockade " + nearbyTarget);
            clear(nearbyTarget.getID());
        }
    }

    /**
     * Same search and clear as clearHere.
     */
    private void clearInRange() {
        Blockade nearbyTarget = getTargetBlockadeInRange();
        if (nearbyTarget != null) {
            rescuecore2.log.Logger.info("Clearing blockade " + nearbyTarget);
            clear(nearbyTarget.getID());
        }
    }

    private void selectTarget() {
        // Initialize
        myState.initBlkPath();

        // wait 'till simulation starts
        if (getTime() < config.getIntValue("kernel.agents.ignoreuntil")) {
            return;
        }

        if (myState.myClearPartition == null) {
            myState.targetPath = null;
            return;
        }

        Iterator<Path> pathIt = myState.myClearPartition.getClearingPaths().iterator();
        while (pathIt.hasNext()) {
            Path p = pathIt.next();
            // Paths whose first count is positive get a fresh BlockedPath with its direct
            // distance. Paths where both counts are zero are removed from the partition, so later
            // calls skip them.
            int count[] = p.getNumOfBlockadesOnPath(getTime());
            if (count[0] > 0) {
                BlockedPath blockedPath = new BlockedPath(p);
                blockedPath.directDistance = myState.getDirectDistance(p, model);
                myState.mapBlockedPaths.put(p, blockedPath);
            }
            if (count[0] == 0 && count[1] == 0)
                pathIt.remove();
        }

        // checking "locked" agents
        Iterator<Human> lockedAgentIt = model.getState().lockedByBlockadeAgentMap.values().iterator();
        while (lockedAgentIt.hasNext()) {
            Human hum = lockedAgentIt.next();
            if (hum.getPosition(model) == null) { continue; }
            Path p = null;
            if (!(hum.getPosition(model) instanceof Area)) return;
            if (hum.getPosition(model) instanceof Road) {
                p = ((Road) hum.getPosition(model)).getState().getContainedPaths(model).get(0);
            }
            else {
                p = ((Building) hum.getPosition(model)).getState().getContainedPaths(model).get(0);
            }
            if (myState.mapBlockedPaths.containsKey(p)) {
                myState.mapBlockedPaths.get(p).numOfTrappedAgent++;
                myState.mapBlockedPaths.get(p).directDistance /= 3;
            }
        }

        // Buried agents add to scores the same way, but only from buildings. A non-building
        // position ends selectTarget early.
        Iterator<Human> buriedAgentIt = model.getState().buriedAgents.iterator();
        while (buriedAgentIt.hasNext()) {
            Human hum = buriedAgentIt.next();
            if (hum.getPosition(model) == null) { continue; }
            Path p = null;
            if (!(hum.getPosition(model) instanceof Building)) return;
            p = ((Building) hum.getPosition(model)).getState().getContainedPaths(model).get(0);
            if (myState.mapBlockedPaths.containsKey(p)) {
                myState.mapBlockedPaths.get(p).numOfTrappedAgent++;
                myState.mapBlockedPaths.get(p).directDistance /= 3;
            }
        }

        // checking prev target whether it is finished
        if (myState.targetPath != null) {
            int count[] = myState.targetPath.getNumOfBlockadesOnPath(getTime());
            if (count[0] > 0 || count[1] > 0) {
                if (myState.mapBlockedPaths.containsKey(myState.targetPath))
                    myState.mapBlockedPaths.get(myState.targetPath).isPrevTask = 1;
            }
        }
        myState.targetPath = null;


        // calculate distance to nearest path
        if (model.getState().CG.myGraph != null) {
            Iterator<Integer> blockedIdIt = model.getState().CG.connectedBlockedPaths.iterator();
            while (blockedIdIt.hasNext()) {
                int id = blockedIdIt.next();
                Path p = model.getState().paths.get(id);
                if (myState.mapBlockedPaths.containsKey(p)) {
                    BlockedPath info = myState.mapBlockedPaths.get(p);
                    if (model.getState().CG.m_additionalPathValue.get(p) != null) {
                        info.additional = model.getState().CG.m_additionalPathValue.get(p).intValue();
                    }
                    info.directDistance = myState.getDirectDistance(p, model);
                }
            }
        }

        // crunch numbers around the fire
        List<Building> aroundFire = new ArrayList<>();
        for (Building fire : model.getState().burningBuildings) {
            if (!aroundFire.contains(fire))
                aroundFire.add(fire);
            for (Building b : fire.getState().getExtinguishableNeighbours(model)) {
                if (!aroundFire.contains(b)) {
                    aroundFire.add(b);
                }
            }
        }

        for (Building b : aroundFire) {
            for (Path path : b.getState().getContainedPaths(model)) {
                if (myState.mapBlockedPaths.containsKey(path)) {
                    // Each path through a building near fire gains that building's civilian
                    // possibility and one more burning-area count.
                    myState.mapBlockedPaths.get(path).civValue += b.getState().civPossiblity;
                    myState.mapBlockedPaths.get(path).numOfFiredBldgs++;
                }
            }
        }
        for (Civilian civ : model.getState().civilians) {
            if (!(civ.getPosition(model) instanceof Area)) continue;
            if (civ.getPosition(model) instanceof Refuge) continue;
            // Civilians not in an area (one carried, say), in a refuge or already reachable add
            // nothing.
            if (isReachable(civ.getPosition())) continue;

            // cuPaths stays null for areas that are neither roads nor buildings. Each trapped
            // civilian adds 3 to the path's civilian count and divides its distance by 3.
            List<Path> cuPaths = null;
            if (civ.getPosition(model) instanceof Road)
                cuPaths = ((Road) civ.getPosition(model)).getState().getContainedPaths(model);
            if (civ.getPosition(model) instanceof Building)
                cuPaths = ((Building) civ.getPosition(model)).getState().getContainedPaths(model);
            for (Path p : cuPaths) {
                if (myState.mapBlockedPaths.containsKey(p)) {
                    myState.mapBlockedPaths.get(p).numOfTrappedCivilian += 3;
                    myState.mapBlockedPaths.get(p).directDistance = myState.mapBlockedPaths.get(p).directDistance / 3;
                }
            }
        }

        // List up targets
        Iterator blockedPathIt = myState.mapBlockedPaths.values().iterator();
        while (blockedPathIt.hasNext()) {
            BlockedPath blockedPath = (BlockedPath) blockedPathIt.next();
            // Values are computed here, before the additional values below are rewritten.
            blockedPath.calculateValue(true);
            myState.blockedPaths.add(blockedPath);
        }

        HashSet<Path> pathOmitted = new HashSet<Path>();
        // A path whose head or tail road has fewer than two connected roads, and no moving agent
        // on that road, gets additional 0 and is marked as omitted. Every other blocked path takes
        // its additional value from the graph.
        if (!model.getState().CG.m_additionalPathValue.isEmpty()) {
            Iterator additionalIt = model.getState().CG.m_additionalPathValue.keySet().iterator();

            while (additionalIt.hasNext()) {
                Path p = (Path) additionalIt.next();

                if (myState.mapBlockedPaths.containsKey(p)) {
                    Road pHead = p.getHeadNode();
                    Road pTail = p.getTailNode();
                    if (pHead.getState().getConnectedRoads(model).size() < 2 && !model.getState().CG.containedMovingAgents.contains(pHead.getID().getValue())) {
                        myState.mapBlockedPaths.get(p).additional = 0; // We need not take into account
                        pathOmitted.add(p);
                        continue; // If blocked head node don't have connected road.
                    }
                    else if (pTail.getState().getConnectedRoads(model).size() < 2 && !model.getState().CG.containedMovingAgents.contains(pTail.getID().getValue())) {
                        myState.mapBlockedPaths.get(p).additional = 0; // We need not take into account
                        pathOmitted.add(p);
                        continue; // If blocked tail node don't have connected road.
                    }
                    myState.mapBlockedPaths.get(p).additional = model.getState().CG.m_additionalPathValue.get(p).intValue();
                }
            }
        }
        Collections.sort(myState.blockedPaths, new PoliceForceState.blockedPathComparator());

        // delete targets satisfying (1) base node and (2) negative value.
        ArrayList<BlockedPath> deleted = new ArrayList<BlockedPath>();
        // Only paths that are both omitted and negatively valued are dropped; omitted paths with a
        // value of zero or more stay candidates.
        for (int i = 0; i < myState.blockedPaths.size(); i++) {
            BlockedPath bp = myState.blockedPaths.get(i);
            if (bp.getValue() < 0 && pathOmitted.contains(bp.m_path)) {
                deleted.add(bp);
            }
        }
        myState.blockedPaths.removeAll(deleted);

        // roundTable holds running sums of the values in sorted order, so each path covers a slice
        // of (0, total] as wide as its value.
        ArrayList<Double> roundTable = new ArrayList<Double>();
        double totalValue = 0;

        Iterator<BlockedPath> bpIt = myState.blockedPaths.iterator();
        while (bpIt.hasNext()) {
            BlockedPath bp = bpIt.next();
            roundTable.add(roundTable.size() == 0 ? bp.getValue() :
                    (roundTable.get(roundTable.size() - 1) + bp.getValue()));
            totalValue += bp.getValue();
        }

        // Roulette draw: values 2, 3 and 5 give sums 2, 5, 10. A dice of 0.4 with randomCoef 0
        // picks the second path (0.4 ≤ 0.5), and randomCoef then rises by (1−0.4)/4 = 0.15. A
        // larger randomCoef lowers dice and favours earlier entries; once it reaches 1 it resets
        // to 0. With no candidates, targetPath stays null.
        double dice = Math.random();
        dice -= myState.randomCoef;
        for (int i = 0; i < roundTable.size(); i++) {
            if (dice <= roundTable.get(i) / totalValue) {
                myState.targetPath = myState.blockedPaths.get(i).m_path;
                myState.randomCoef += (1 - dice) / 4;
                myState.randomCoef = (myState.randomCoef >= 1) ? 0 : myState.randomCoef;
                break;
            }
        }
    }

    protected void actAsPFLeader() {
        // Only the agent flagged as virtual centre leads. Before time 2 nothing happens; from time
        // 2 on it evaluates traffic and assigns targets on every call.
        if (!me().getState().isVirtualCenter) return;

        if (getTime() == 2) {
            tfEvaluation = new TrafficEvaluation(model);
        }

        if (tfEvaluation != null) {
            tfEvaluation.evaluate();
            tfEvaluation.assignTargets();
        }
    }


    private void setClearPartition() {
        if (myState.myClearPartition != null) {
            boolean needDel = true;
            // The partition is kept when every police force passes BURIED_C.not() or when speaking
            // is off. Otherwise it is dropped once none of its roads is blocked or of unknown
            // condition.
            List freePFs = BURIED_C.not().extract(model.getState().policeForces);
            if (freePFs.size() == model.getState().policeForces.size() || !useSpeak)
                return;
            for (Road rd : myState.myClearPartition.getContainedRoads()) {
                if (rd.getState().getCondition() == RoadState.CONDITION_BLOCKED || rd.getState().getCondition() == RoadState.CONDITION_UNKNOWN) {
                    needDel = false;
                    break;
                }
            }
            if (needDel) {
                myState.clearPartitions.remove(myState.myClearPartition);
                myState.myClearPartition = null;
            }
        }
        if (myState.myClearPartition != null) {
            return;
        }

        // With no partition held, one is chosen at random from those remaining; with none left,
        // myClearPartition stays null and selectTarget clears targetPath.
        if (myState.clearPartitions.isEmpty()) return;

        int searchSize = myState.clearPartitions.size();
        if (myState.myClearPartition == null && searchSize > 0) {
            myState.myClearPartition = myState.clearPartitions.get(random.nextInt(searchSize));
        }
    }

    @Override
    protected EnumSet<StandardEntityURN> getRequestedEntityURNsEnum() {
        // The agent asks only for police-force entities.
        return EnumSet.of(StandardEntityURN.POLICE_FORCE);
    }

    /**
     * Roads count as blocked only when their blockade list is defined and non-empty; roads with
     * undefined blockades are left out.
     */
    private List<Road> getBlockedRoads() {
        Collection<StandardEntity> e = model.getEntitiesOfType(StandardEntityURN.ROAD);
        List<Road> result = new ArrayList<Road>();
        for (StandardEntity next : e) {
            Road r = (Road) next;
            if (r.isBlockadesDefined() && !r.getBlockades().isEmpty()) {
                result.add(r);
            }
        }
        return result;
    }

    /**
     * Like getTargetBlockadeInRange, but neighbouring roads with fewer than two entries in
     * m_roadnode are skipped; the others are logged and searched.
     */
    private Blockade getTargetBlockade() {
        Area location = (Area) location();
        Blockade result = getTargetBlockade(location, clearDistance);
        if (result != null) {
            return result;
        }
        for (EntityID next : location.getNeighbours()) {
            location = (Area) model.getEntity(next);
            if (location instanceof Road) {
                if (((Road) location).getState().m_roadnode.size() < 2) {
                    continue;
                }
                else {
                    System.out.println(location + " m_roadnode < 2 " + ((Road) location).getState().m_roadnode.size());
                }
            }

            result = getTargetBlockade(location, clearDistance);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    private Blockade getTargetBlockadeInRange() {
        Area location = (Area) location();
        Blockade result = getTargetBlockade(location, clearDistance);
        if (result != null) {
            return result;
        }
        for (EntityID next : location.getNeighbours()) {
            location = (Area) model.getEntity(next);
            result = getTargetBlockade(location, clearDistance);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    /**
     * Returns the first blockade in list order within maxDistance, not the nearest one. A negative
     * maxDistance accepts the first blockade at any distance. Areas with undefined blockades give
     * null.
     */
    private Blockade getTargetBlockade(Area area, int maxDistance) {
        if (!area.isBlockadesDefined()) {
            return null;
        }
        List<EntityID> ids = area.getBlockades();
        // Find the first blockade that is in range.
        int x = me().getX();
        int y = me().getY();
        for (EntityID next : ids) {
            Blockade b = (Blockade) model.getEntity(next);
            double d = findDistanceTo(b, x, y);
            if (maxDistance < 0 || d < maxDistance) {
                return b;
            }
        }
        return null;
    }

    /**
     * Closes the apex points into a ring of edges and keeps the smallest distance from the agent
     * to any edge, truncated to int. An agent at (0,0) with an edge from (3,−5) to (3,5) gets 3. A
     * point inside the polygon still gets its distance to the nearest edge.
     */
    private int findDistanceTo(Blockade b, int x, int y) {
        java.util.List<Line2D> lines = GeometryTools2D.pointsToLines(GeometryTools2D.vertexArrayToPoints(b.getApexes()), true);
        double best = Double.MAX_VALUE;
        Point2D origin = new Point2D(x, y);
        for (Line2D next : lines) {
            Point2D closest = GeometryTools2D.getClosestPointOnSegment(next, origin);
            double d = GeometryTools2D.getDistance(origin, closest);
            if (d < best) {
                best = d;
            }
        }
        return (int) best;
    }

    protected void initialChannels(int time) {
        if (useSpeak) {
            // With more than 3 channels: subscribe to 3 and speak on 2. With 3 channels: subscribe
            // to 1 and speak on 2. With 2 channels: subscribe to and speak on 1, the only radio
            // channel. With fewer, nothing is subscribed, but the message manager is still created.
            if (model.getState().channelCount > 3) {
                sendSubscribe(time, 3);
                speakChannel = 2;
            }
            else if (model.getState().channelCount > 2) {
                sendSubscribe(time, 1);
                speakChannel = 2;
            }
            else if (model.getState().channelCount > 1) {
                sendSubscribe(time, 1);
                speakChannel = 1;
            }
            agentMessageManager = new AgentMessageManager(model, me().getID());
        }
        else {
            // Without speak, only the say manager exists and agentMessageManager stays null, so
            // prepareForAct speaks nothing.
            sayMessageManager = new SayMessageManager(model, me().getID());
        }
    }


    /**
     * Same filter as getBlockedRoads, but returns the road IDs.
     */
    private List<EntityID> getBlockedRoadsID() {
        Collection<StandardEntity> e = model.getEntitiesOfType(StandardEntityURN.ROAD);
        List<EntityID> result = new ArrayList<EntityID>();
        for (StandardEntity next : e) {
            Road r = (Road) next;
            if (r.isBlockadesDefined() && !r.getBlockades().isEmpty()) {
                result.add(r.getID());
            }
        }
        return result;
    }


    protected void pfSearch() {
        if (unKnownRoads.isEmpty()) return;
        // Sorts unKnownRoads in place, nearest first. The agent then moves to the nearest road at
        // least 20000 away; if every unknown road is closer, no action is set and act continues.
        Collections.sort(unKnownRoads, distanceToMeComparator);
        // Head for the nearest unknown road that is not too close
        for (Road next : unKnownRoads) {
            if ((model.getDistance(location(), next) >= 20000)) {
                move(next);
                return;
            }
        }
    }

    /**
     * Compares two roads by their distance from the agent's current location, recomputed on each
     * comparison, so ordering follows the agent as it moves.
     */
    Comparator distanceToMeComparator = new Comparator() {
        public int compare(Object obj1, Object obj2) {
            Road r1 = (Road) obj1;
            Road r2 = (Road) obj2;
            if (model.getDistance(location(), r1) > model.getDistance(location(), r2))
                return 1;
            else if (model.getDistance(location(), r1) == model.getDistance(location(), r2))
                return 0;
            else
                return -1;
        }
    };
}
