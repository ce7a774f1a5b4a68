/*
 * Carries a center's order that one fire brigade extinguish one building, as a fixed-width
 * character record of receiver index, the building's virtual id and life cycle. Writing maps the
 * real entity id to a virtual id and reading maps it back, so both maps must hold the building. On
 * receipt, updateWorld stores the building on the addressed brigade's state.
 */
package seu.messages;

import java.util.Map;

import rescuecore2.standard.entities.Building;
import rescuecore2.standard.entities.FireBrigade;
import rescuecore2.standard.entities.StandardWorldModel;
import rescuecore2.worldmodel.EntityID;

import seu.utilities.MessageUtil;

public class AssignExtinguishTargetMessage extends SEUMessage {
    protected int targetId;
    protected int receiverIndex;
    static final int indexSize = 5;

    public AssignExtinguishTargetMessage(Building target, int receiverIndex) {
        super(Type.ASSIGN_EXTINGUISH_TARGET_REPORT, target);
        targetId = target.getID().getValue();
        this.receiverIndex = receiverIndex;
    }

    /**
     * Fields are read at the offsets toCharArray writes them. A virtual id missing from the map
     * gives null, and unboxing it into targetId throws.
     */
    public AssignExtinguishTargetMessage(char[] message, Map virtualIdToId) {
        super(Type.ASSIGN_EXTINGUISH_TARGET_REPORT, null);
        receiverIndex = MessageUtil.charArrayToint(message, 0, indexSize);
        targetId = (Integer) virtualIdToId.get(new Integer(MessageUtil.charArrayToint(message, indexSize, ID_SIZE)));
        lifeCycle = MessageUtil.charArrayToint(message, indexSize + ID_SIZE, lifeSize);
    }

    @Override
    public boolean equals(Object m) {

        if (!(m instanceof AssignExtinguishTargetMessage))
            return false;

        else {
            // Life cycle is part of equality, so the same order at a different age is a different
            // message; the hash uses only targetId, which equal messages share.
            if (((AssignExtinguishTargetMessage) m).targetId == targetId
                    && ((AssignExtinguishTargetMessage) m).receiverIndex == receiverIndex
                    && ((AssignExtinguishTargetMessage) m).lifeCycle == lifeCycle)
                return true;
            else
                return false;

        }
    }

    @Override
    public int hashCode() {
        return targetId;
    }

    @Override
    protected int length() {
        return staticLength();
    }

    protected static int staticLength() {
        return ID_SIZE + indexSize + lifeSize;
    }

    @Override
    char[] toCharArray(Map idToVirtualIds) {
        char[] temp;
        char[] result = new char[length()];
        temp = MessageUtil.intToCharArray(receiverIndex, indexSize);
        MessageUtil.copyArray(temp, result, 0, 0, indexSize);
        temp = MessageUtil.intToCharArray((Integer) idToVirtualIds.get(new Integer(targetId)), ID_SIZE);
        MessageUtil.copyArray(temp, result, 0, indexSize, ID_SIZE);
        temp = MessageUtil.intToCharArray(lifeCycle, lifeSize);
        MessageUtil.copyArray(temp, result, 0, indexSize + ID_SIZE, lifeSize);
        return result;
    }

    @Override
    public boolean updateWorld(StandardWorldModel world, int time) {
        // Only an agent whose own entity is a fire brigade applies the order; any other agent
        // returns true and changes nothing.
        if (!(world.getState().me instanceof FireBrigade))
            return true;
        FireBrigade me = (FireBrigade) world.getState().me;

        // receiverIndex is a position in fireBrigades, so sender and receiver need that list in
        // the same order.
        FireBrigade assigned = world.getState().fireBrigades.get(receiverIndex);
        Building target = (Building) world.getEntity(new EntityID(targetId));
        assigned.getState().setCenterAssignedTarget(target);
        return false;
    }
}
