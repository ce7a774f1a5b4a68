package seu.messages;

import java.util.Map;

import rescuecore2.standard.entities.Area;
import rescuecore2.standard.entities.PoliceForce;
import rescuecore2.standard.entities.StandardWorldModel;
import rescuecore2.worldmodel.EntityID;

import seu.utilities.MessageUtil;

/**
 * This message is for sending to Police Force agents to send them assigned clear targets. The target is encoded by its virtual id.
 */
public class AssignClearTargetMessage extends SEUMessage {
    /**
     * Layout: receiver index (5), virtual target id (14), first flag (1), lifeCycle (3), 23 slots
     * in total.
     */
    protected int targetId;
    protected int receiverIndex;
    protected int isFirstAssign;
    static final int idSize = 14;
    static final int indexSize = 5;
    static final int isFirstSize = 1;

    /**
     * This constructor builds an object of this type from a target area and the receiver's index.
     *
     * @param target        target to clear.
     * @param receiverIndex index of the police force that will clear the target.
     * @param isFirstAssign whether this is a first assignment.
     */
    public AssignClearTargetMessage(Area target, int receiverIndex, boolean isFirstAssign) {
        super(Type.ASSIGN_CLEAR_TARGET_REPORT, null);
        // The real id is kept and mapped to a virtual id only in toCharArray.
        targetId = target.getID().getValue();
        this.receiverIndex = receiverIndex;
        this.isFirstAssign = (isFirstAssign) ? 1 : 0;
    }

    /**
     * This constructor builds an object of this type from a received character array to initialize the receiver index, target id,
     * first-assignment flag and life cycle.
     *
     * @param message
     * @param virtualIdToId
     */
    public AssignClearTargetMessage(char[] message, Map virtualIdToId) {
        super(Type.ASSIGN_CLEAR_TARGET_REPORT, null);
        receiverIndex = MessageUtil.charArrayToint(message, 0, indexSize);
        // The decoded virtual id must be in virtualIdToId, or unboxing the null lookup throws
        // NullPointerException.
        targetId = (Integer) virtualIdToId.get(new Integer(MessageUtil.charArrayToint(message, indexSize, idSize)));
        isFirstAssign = MessageUtil.charArrayToint(message, indexSize + idSize, isFirstSize);
        // The offsets must match toCharArray: 5, 5+14=19, 19+1=20.
        lifeCycle = MessageUtil.charArrayToint(message, indexSize + idSize + isFirstSize, lifeSize);
    }

    /**
     * equal method for the message
     *
     * @param m message to check.
     */
    @Override
    public boolean equals(Object m) {

        if (!(m instanceof AssignClearTargetMessage))
            return false;

        else {
            // lifeCycle is ignored, so the same assignment at a different age counts as equal.
            // hashCode uses only targetId, which keeps it consistent with this.
            if (((AssignClearTargetMessage) m).targetId == targetId
                    && ((AssignClearTargetMessage) m).receiverIndex == receiverIndex
                    && ((AssignClearTargetMessage) m).isFirstAssign == isFirstAssign)
                return true;
            else
                return false;

        }
    }

    /**
     * generate a hash code for the target message.
     */
    @Override
    public int hashCode() {
        return targetId;
    }

    /**
     * It returns the length of this message.
     *
     * @return the size of the message.
     */

    @Override
    protected int length() {
        return staticLength();
    }

    /**
     * returns length of target message.
     *
     * @return length.
     */

    protected static int staticLength() {
        return idSize + indexSize + isFirstSize + lifeSize;
    }

    /**
     * This method converts this message to an array of characters.
     *
     * @param idToVirtualId
     * @return the target message in char array formal.
     */
    @Override
    char[] toCharArray(Map idToVirtualId) {
        char[] temp;
        char[] result = new char[length()];
        temp = MessageUtil.intToCharArray(receiverIndex, indexSize);
        MessageUtil.copyArray(temp, result, 0, 0, indexSize);
        // targetId must have a virtual id in the map, or unboxing throws.
        temp = MessageUtil.intToCharArray((Integer) idToVirtualId.get(new Integer(targetId)), idSize);
        MessageUtil.copyArray(temp, result, 0, indexSize, idSize);
        temp = MessageUtil.intToCharArray(isFirstAssign, isFirstSize);
        MessageUtil.copyArray(temp, result, 0, indexSize + idSize, isFirstSize);
        temp = MessageUtil.intToCharArray(lifeCycle, lifeSize);
        MessageUtil.copyArray(temp, result, 0, indexSize + idSize + isFirstSize, lifeSize);
        return result;
    }

    /**
     * This method sets the target as the center-assigned target of the receiving police force.
     *
     * @param world the world model that we want to update.
     * @param time  the time in which we want to update the world.
     * @return It always return false.
     */
    @Override
    public boolean updateWorld(StandardWorldModel world, int time) {
        PoliceForce pf = world.getState().policeForces.get(receiverIndex);
        // The target id must name an Area in this world, or the cast throws.
        Area target = (Area) world.getEntity(new EntityID(targetId));

        // Passes the cycle the assignment was made; e.g. time 50 with lifeCycle 2 gives 48.
        pf.getState().setCenterAssignedTarget(target, time - lifeCycle);
        return false;
    }
}
