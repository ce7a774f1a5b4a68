/*
 * Tracks what an agent knows about one road: its passable edges as nodes, which of them lead to
 * other roads, and lazily cached views such as connected roads and buildings, contained paths,
 * neighbours, head and tail points and length. initNode must run before initRoadNode, and both
 * before the road-node caches are read. Getters that need them call both, and guards make repeat
 * calls cheap. initRoadNode reads neighbouring roads' own road-node lists, so its pruning depends
 * on those neighbours having run initNode. Report flags, the condition code, the pass time and the
 * block history are plain state set by other code.
 */
package seu.states;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import rescuecore2.standard.entities.Building;
import rescuecore2.standard.entities.Edge;
import rescuecore2.standard.entities.Road;
import rescuecore2.standard.entities.StandardWorldModel;

import seu.entities.Node;
import seu.entities.Path;
import seu.entities.Report;
import seu.utilities.AgentUtil;
import seu.utilities.base.SingleData;

public class RoadState extends AreaState {

    /**
     * The road this state describes; paths and neighbour IDs are matched against it.
     */
    private Road me;
    private boolean isConnector;
    /**
     * Set once initRoadNode has pruned m_roadnode, so the pruning runs only once.
     */
    private boolean roadChecked = false;

    /**
     * Builds one Node per passable edge, then copies into m_roadnode those whose neighbour across
     * the edge is a road. It returns at once if m_node already has entries, so repeat calls add no
     * duplicates; a road with no passable edges is rescanned on every call.
     */
    public void initNode(StandardWorldModel world) {
        if (m_node.size() > 0) {
            return;
        }
        for (Edge eg : me.getEdges()) {
            if (eg.isPassable()) {
                m_node.add(new Node(me, eg));
            }
        }
        for (Node nd : m_node) {
            if (nd.getNeighborhood(world) instanceof Road) {
                m_roadnode.add(nd);
            }
        }
    }

    /**
     * Drops each road node whose neighbouring road has exactly one road node of its own, a dead
     * end hanging off this road. Example: with neighbours A (1 road node) and B (3), only the node
     * toward B stays. A neighbour that has not run initNode reports 0, so its node is kept.
     */
    public void initRoadNode(StandardWorldModel world) {
        if (roadChecked) {
            return;
        }
        HashSet<Node> needless = new HashSet();
        for (Node nd : m_roadnode) {
            if (((Road) nd.getNeighborhood(world)).getState().m_roadnode.size() == 1) {
                needless.add(nd);
            }

        }
        // Removal waits until after the loop because removing while iterating an ArrayList throws
        // ConcurrentModificationException.
        m_roadnode.removeAll(needless);
        roadChecked = true;
    }
    /**
     * Nodes whose passable edge leads to another road; filled by initNode and pruned by
     * initRoadNode.
     */
    public ArrayList<Node> m_roadnode = new ArrayList();
    public Report reportClear = new Report();
    public Report reportUnClear = new Report();

    public RoadState(Road me) {
        super(me);
        this.me = me;
    }
    private boolean m_isReportedAsClear = false;

    public boolean isReportedAsClear() {
        return m_isReportedAsClear;
    }

    public void setIsReportedAsClear(boolean isReportedAsClear) {
        this.m_isReportedAsClear = isReportedAsClear;
    }
    private boolean m_isReportedAsBlock = false;

    public boolean isReportedAsBlock() {
        return m_isReportedAsBlock;
    }

    public void setIsReportedAsBlock(boolean isReportAsBlock) {
        this.m_isReportedAsBlock = isReportAsBlock;
    }
    private ArrayList<Road> m_ConnectedRoads;

    /**
     * Lists the roads behind the road nodes and caches them. If m_roadnode is empty it first runs
     * both init steps; if the list is still empty afterwards, that empty list is cached and never
     * recomputed.
     */
    public ArrayList getConnectedRoads(StandardWorldModel world) {
        if (m_ConnectedRoads == null) {
            m_ConnectedRoads = new ArrayList<>();
            if (m_roadnode.isEmpty()) {
                initNode(world);
                initRoadNode(world);
            }
            for (Node nd : m_roadnode) {
                m_ConnectedRoads.add((Road) nd.getNeighborhood(world));
            }
        }
        return m_ConnectedRoads;
    }

    /**
     * HEAD_TAIL 0 gives the head side's roads. Any other value gives the tail side's roads. Each
     * side is null when there is no such point.
     */
    public List<Road> getConnectedRoads(int HEAD_TAIL, StandardWorldModel world) {
        // Both sides are computed even though only one is returned.
        List<Road> hCol = null;
        if (me.getState().getPointHead(world) != null) {
            hCol = me.getState().getPointHead(world).getConnectedRoads(world);
        }
        List<Road> tCol = null;
        if (me.getState().getPointTail(world) != null) {
            tCol = me.getState().getPointTail(world).getConnectedRoads(world);
        }
        if (HEAD_TAIL == 0) {
            return hCol;
        }
        return tCol;
    }
    private List<Building> m_ConnectedBuildings;

    /**
     * Collects the buildings behind passable edges, once. A neighbouring road with exactly one
     * road node is followed recursively, so buildings behind short spurs also count. It iterates
     * m_node, so calling it before initNode caches an empty list.
     */
    public List<Building> getConnectedBuildings(StandardWorldModel world) {
        if (m_ConnectedBuildings == null) {
            m_ConnectedBuildings = new ArrayList<>();
            for (Node nd : m_node) {
                if (nd.getNeighborhood(world) instanceof Building) {
                    m_ConnectedBuildings.add((Building) nd.getNeighborhood(world));
                }
                if (nd.getNeighborhood(world) instanceof Road) {
                    if (((Road) nd.getNeighborhood(world)).getState().m_roadnode.size() == 1) {
                        m_ConnectedBuildings.addAll(((Road) nd.getNeighborhood(world)).getState().getConnectedBuildings(world));
                    }
                }
            }
        }
        return m_ConnectedBuildings;
    }

    /**
     * Stores the block value for the given time in the m_block history through
     * AgentUtil.updateSingleDataList.
     */
    public void setBlock(int value, int time, StandardWorldModel world) {
        world.getState().getParameter();
        AgentUtil.updateSingleDataList(m_block, value, time, true, 301);

    }
    private List<Path> m_containedPaths = null;

    @Override
    public List<Path> getContainedPaths(StandardWorldModel world) {
        // Filters the world's paths to those containing this road, once; later calls return the
        // cache even if the world's paths change.
        if (m_containedPaths == null) {
            m_containedPaths = new ArrayList<>();
            for (Path path : world.getState().paths) {
                if (path.getContainedRoads().contains(me)) {
                    m_containedPaths.add(path);
                }
            }
        }
        return m_containedPaths;
    }

    /**
     * Same filter over a supplied list, sharing the same cache, so whichever overload runs first
     * decides the result.
     */
    public List<Path> getContainedPaths(List<Path> paths) {
        if (m_containedPaths == null) {
            m_containedPaths = new ArrayList<>();
            for (Path path : paths) {
                if (path.getContainedRoads().contains(me)) {
                    m_containedPaths.add(path);
                }
            }
        }
        return m_containedPaths;
    }
    /**
     * Two road nodes leading to roads that themselves have more than one road node; chosen lazily
     * by getPointHead and getPointTail.
     */
    Node headpoint = null;
    Node tailpoint = null;

    /**
     * Picks the first road node that is not the head and whose road has more than one road node,
     * initialising that road first so its count is real. Example: nodes [n1, n2, n3], head n1,
     * n2's road a dead end, gives n3. It returns null when there are no road nodes, and the
     * previous tail if none qualifies.
     */
    public Node getPointTail(StandardWorldModel world) {
        if (tailpoint == null) {
            initNode(world);
            initRoadNode(world);
        }
        if (m_roadnode.size() == 0) {
            return null;
        }
        for (Node nd : m_roadnode) {

            Road rd = ((Road) nd.getNeighborhood(world));
            rd.getState().initNode(world);
            rd.getState().initRoadNode(world);
            if ((rd.getState().m_roadnode.size() > 1)) {
                if (headpoint == null || headpoint != nd) {
                    tailpoint = nd;
                    break;
                }
            }
        }
        return tailpoint;
    }

    /**
     * Mirror of getPointTail that skips the tail instead. Call order matters: on a road with one
     * qualifying node, whichever of head or tail is fetched first takes it and the other gets
     * null.
     */
    public Node getPointHead(StandardWorldModel world) {
        if (headpoint == null) {
            initNode(world);
            initRoadNode(world);
        }
        if (m_roadnode.size() == 0) {
            return null;
        }
        for (Node nd : m_roadnode) {

            Road rd = ((Road) nd.getNeighborhood(world));
            rd.getState().initNode(world);
            rd.getState().initRoadNode(world);
            if ((rd.getState().m_roadnode.size() > 1)) {
                if (tailpoint == null || tailpoint != nd) {
                    headpoint = nd;
                    break;
                }
            }
        }
        return headpoint;
    }
    private int m_passTime = 0;

    public void setPassTime(int time) {
        m_passTime = time;
    }

    public int getPassTime() {
        return m_passTime;
    }

    /**
     * True once m_passTime reaches 3: 2 gives false, 3 or more gives true.
     */
    public boolean hasBeenPassed() {
        if (m_passTime >= 3) {
            return true;
        }
        return false;
    }
    //Road passability
    public static final int CONDITION_UNKNOWN = 0;
    public static final int CONDITION_PASSABLE = 1;
    public static final int CONDITION_BLOCKED = 2;
    public static final int CONDITION_MAYBE_PASSABLE = 3;
    /**
     * Starts unknown; setCondition stores any int without checking it against these constants.
     */
    private int m_condition = RoadState.CONDITION_UNKNOWN;

    public void setCondition(int condition) {
        m_condition = condition;
    }

    public int getCondition() {
        return m_condition;
    }
    /**
     * Every passable edge of the road as a Node, whether it faces a road or not; filled once by
     * initNode.
     */
    public ArrayList<Node> m_node = new ArrayList();
    private ArrayList<Road> m_neighb = null;

    @Override
    public Collection getNeighborhood(StandardWorldModel world) {

        // Called before the init steps, this caches an empty list for good.
        if (m_neighb == null) {
            m_neighb = new ArrayList<>();
            for (Node nd : m_roadnode) {
                m_neighb.add((Road) nd.getNeighborhood(world));
            }
        }
        return m_neighb;
    }

    /**
     * Returns the road behind the first road node whose neighbour ID differs from the given road,
     * the way out other than that one. It returns null if every road node leads to that road; with
     * more than two road nodes, the first in m_roadnode wins.
     */
    public Road getOtherEndNode(Road one, StandardWorldModel world) {

        for (Node nd : me.getState().m_roadnode) {
            if (nd.me().getNeighbour().getValue() != one.getID().getValue()) {
                return (Road) nd.getNeighborhood(world);
            }
        }
        return null;
    }
    private int length;

    /**
     * Distance between the head and tail nodes through AgentUtil.distance, or 0 when either point
     * is missing. A nonzero stored length is returned first.
     */
    public int getLength(StandardWorldModel world) {

        if (length != 0) {
            return length;
        }
        if (getPointHead(world) == null) {
            return 0;
        }
        if (getPointTail(world) == null) {
            return 0;
        }
        // The head is fetched before the tail, so the tail excludes the head node.
        return AgentUtil.distance(getPointHead(world).me(), getPointTail(world).me());
    }

    //Road block status
    protected LinkedList<SingleData<Integer>> m_block = new LinkedList();
    //Repair cost of the road
    protected LinkedList<SingleData<Integer>> m_repairCost = new LinkedList();
}
