/*
 * Reports a civilian that was heard but not seen, together with the area the hearer stood in and a
 * coarse extra position value. The constructor from a Human records these values, and the char[]
 * constructor unpacks the 55-wide layout written by toCharArray. When the civilian's location is
 * unknown, updateWorld adds the hearing to its possible positions.
 */
package seu.messages;

import java.util.Map;

import rescuecore2.standard.entities.Area;
import rescuecore2.standard.entities.Civilian;
import rescuecore2.standard.entities.Human;
import rescuecore2.standard.entities.StandardEntityFactory;
import rescuecore2.standard.entities.StandardEntityURN;
import rescuecore2.standard.entities.StandardWorldModel;
import rescuecore2.worldmodel.EntityID;

public class HeardCivilianMessage extends SEUMessage {
    static final int realIdSize = 32;
    static final int posExtraSize = 6;
    int realId;
    int posId;
    int posExtra;

    public HeardCivilianMessage(Human civilian, Area position, int posEx) {
        super(Type.HEARD_CIVILIAN_REPORT, civilian);
        this.realId = civilian.getID().getValue();
        this.posId = position.getID().getValue();
        // posExtra is kept in thousands and multiplied back on receipt, so 12345 travels as 12 and
        // returns as 12000.
        this.posExtra = (posEx / 1000);
    }

    public HeardCivilianMessage(char[] message, Map virtualIdToId) {
        super(Type.HEARD_CIVILIAN_REPORT, null);
        // The layout is real id 0-31, virtual area id 32-45, posExtra 46-51 and life cycle 52-54.
        this.realId = Util.charArrayToint(message, 0, 32);
        this.posId = (Integer) virtualIdToId.get(new Integer(Util.charArrayToint(message, 32, 14)));
        this.posExtra = Util.charArrayToint(message, 46, 6);
        this.lifeCycle = Util.charArrayToint(message, 52, 3);
    }

    @Override
    public boolean equals(Object m) {
        // Returns false for every argument, so no two heard reports ever compare equal.
        return false;
    }

    @Override
    public int hashCode() {
        return this.realId;
    }

    @Override
    protected int length() {
        return staticLength();
    }

    protected static int staticLength() {
        return 55;
    }

    @Override
    char[] toCharArray(Map idToVirtualIds) {
        char[] result = new char[this.length()];
        char[] temp = Util.intToCharArray(this.realId, 32);
        Util.copyArray(temp, result, 0, 0, 32);
        temp = Util.intToCharArray((Integer) idToVirtualIds.get(new Integer(this.posId)), 14);
        Util.copyArray(temp, result, 0, 32, 14);
        temp = Util.intToCharArray(this.posExtra, 6);
        Util.copyArray(temp, result, 0, 46, 6);
        temp = Util.intToCharArray(this.lifeCycle, 3);
        Util.copyArray(temp, result, 0, 52, 3);
        return result;
    }

    @Override
    public boolean updateWorld(StandardWorldModel world, int time) {
        this.obj = world.getEntity(new EntityID(this.realId));

        // An unknown civilian is created and added to the world with state time 0. Unlike
        // FoundCivilianMessage, it is not added to world.getState().
        if (this.obj == null) {
            this.obj = StandardEntityFactory.INSTANCE.makeEntity(StandardEntityURN.CIVILIAN, new EntityID(this.realId));
            world.addEntity(this.obj);
            this.obj.getState().setTime(0);
        }

        if (!(this.obj instanceof Civilian)) {
            return false;
        }

        Civilian civ = (Civilian) this.obj;
        // A civilian already reported as found is not moved back to estimates based on hearing.
        if (civ.getState().hasFound()) {
            return false;
        }
        int sendTime = time - this.lifeCycle;

        if (!civ.getState().shouldUpdate(sendTime)) {
            return false;
        }
        Area heardPos = (Area) world.getEntity(new EntityID(this.posId));
        // Only a receiver that is a Human and does not yet know the civilian's position records
        // the hearing. Otherwise the method still returns true without making changes.
        if (civ.getPosition(world) == null && (world.getState().me instanceof Human)) {
            world.getState().heardCivilians.add(civ);
            civ.getState().addHearPosition(world, heardPos, this.posExtra * 1000, false);
            civ.getState().updatePossiblePositions(world);
        }
        return true;
    }
}
