/*
 * Carries a center's order that one ambulance team rescue a human, as a fixed-width character
 * record of receiver index, the target's real entity id, a first-assignment flag and life cycle.
 * Neither direction uses the id map it is given, so the whole id travels in realIdSize width. On
 * receipt, updateWorld records the order on the addressed team's state.
 */
package seu.messages;

import java.util.Map;

import rescuecore2.standard.entities.AmbulanceTeam;
import rescuecore2.standard.entities.Civilian;
import rescuecore2.standard.entities.Human;
import rescuecore2.standard.entities.StandardWorldModel;
import rescuecore2.worldmodel.EntityID;

import seu.utilities.MessageUtil;

public class AssignRescueTargetMessage extends SEUMessage {
    protected int targetId;
    protected int receiverIndex;
    protected int isFirstAssign;
    static final int indexSize = 5;
    static final int realIdSize = 32;
    static final int isFirstSize = 1;

    public AssignRescueTargetMessage(Human target, int receiverIndex, int isFirstAssign) {
        super(Type.ASSIGN_RESCUE_TARGET_REPORT, target);
        targetId = target.getID().getValue();
        this.receiverIndex = receiverIndex;
        this.isFirstAssign = isFirstAssign;
    }

    /**
     * Offsets mirror toCharArray: index at 0, id at 5, flag at 37 and life cycle at 38, so
     * staticLength is 38 plus lifeSize.
     */
    public AssignRescueTargetMessage(char[] message, Map virtualIdToId) {
        super(Type.ASSIGN_RESCUE_TARGET_REPORT, null);
        receiverIndex = MessageUtil.charArrayToint(message, 0, indexSize);
        targetId = MessageUtil.charArrayToint(message, indexSize, realIdSize);
        isFirstAssign = MessageUtil.charArrayToint(message, indexSize + realIdSize, isFirstSize);
        lifeCycle = MessageUtil.charArrayToint(message, indexSize + realIdSize + isFirstSize, lifeSize);
    }

    @Override
    public boolean equals(Object m) {
        if (!(m instanceof AssignRescueTargetMessage))
            return false;
        else {
            if (((AssignRescueTargetMessage) m).targetId == targetId
                    && ((AssignRescueTargetMessage) m).receiverIndex == receiverIndex
                    && ((AssignRescueTargetMessage) m).isFirstAssign == isFirstAssign)
                return true;
            else
                return false;

        }
    }

    @Override
    public int hashCode() {
        // receiverIndex is part of equality, so equal messages always share this hash.
        return receiverIndex;
    }

    @Override
    protected int length() {
        return staticLength();
    }

    protected static int staticLength() {
        return indexSize + realIdSize + isFirstSize + lifeSize;
    }

    @Override
    char[] toCharArray(Map ids) {
        char[] temp;
        char[] result = new char[length()];
        temp = MessageUtil.intToCharArray(this.receiverIndex, indexSize);
        MessageUtil.copyArray(temp, result, 0, 0, indexSize);
        temp = MessageUtil.intToCharArray(targetId, realIdSize);
        MessageUtil.copyArray(temp, result, 0, indexSize, realIdSize);
        temp = MessageUtil.intToCharArray(isFirstAssign, isFirstSize);
        MessageUtil.copyArray(temp, result, 0, indexSize + realIdSize, isFirstSize);
        temp = MessageUtil.intToCharArray(lifeCycle, lifeSize);
        MessageUtil.copyArray(temp, result, 0, indexSize + realIdSize + isFirstSize, lifeSize);
        return result;
    }

    @Override
    public boolean updateWorld(StandardWorldModel world, int time) {
        // The index is a position in ambulanceTeams, the list the sender also indexed, so both
        // sides need the same order.
        AmbulanceTeam assigned = world.getState().ambulanceTeams.get(receiverIndex);
        // The receiving side needs the target to be a Civilian; any other entity type throws
        // ClassCastException here.
        Civilian target = (Civilian) world.getState().get(new EntityID(targetId));

        // The assigned cycle is set to the arrival time for every order; then a flag of exactly 1
        // fills the first target slot and any other value, such as 0, fills the second.
        assigned.getState().setAssignedCycle(time);
        if (isFirstAssign == 1) {
            assigned.getState().setCenterAssignedTarget(target, time);
        } else
            assigned.getState().setCenterSecondAssignedTarget(target, time);
        return false;
    }
}
