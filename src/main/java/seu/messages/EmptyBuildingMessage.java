/*
 * Encodes, decodes and applies a report that a building is empty. The Building constructor takes
 * the building id for sending. The char[] constructor reads the id back through the
 * virtual-to-real id map. updateWorld then marks the building empty in the receiver's world state,
 * dated to when the report was sent.
 */
package seu.messages;

import java.util.Map;

import rescuecore2.standard.entities.Building;
import rescuecore2.standard.entities.StandardWorldModel;
import rescuecore2.worldmodel.EntityID;

import seu.states.BuildingState;
import seu.utilities.MessageUtil;

public class EmptyBuildingMessage extends SEUMessage {
    private int buildingId;

    public EmptyBuildingMessage(Building building) {
        super(Type.EMPTYBUILDING_REPORT, building);
        this.buildingId = building.getID().getValue();
    }

    public EmptyBuildingMessage(char[] message, Map virtualIdToId) {
        super(Type.EMPTYBUILDING_REPORT, null);
        // The packed layout is the building's virtual id in positions 0-13 and the 3-wide life
        // cycle in 14-16. This matches toCharArray and the total of 17 from staticLength.
        this.buildingId = (Integer) virtualIdToId.get(new Integer(MessageUtil.charArrayToint(message, 0, 14)));
        this.lifeCycle = MessageUtil.charArrayToint(message, 14, 3);
    }

    public EmptyBuildingMessage(int buildingId, Map virtualToIds) {
        super(Type.EMPTYBUILDING_REPORT, null);
        this.buildingId = (Integer) virtualToIds.get(new Integer(buildingId));
    }

    @Override
    public boolean equals(Object m) {
        if (!(m instanceof EmptyBuildingMessage)) {
            return false;
        }
        // Equality and hashCode both rest on the building id alone, so two empty reports for one
        // building count as equal whatever their life cycles.
        if (this.buildingId == ((EmptyBuildingMessage) m).buildingId) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.buildingId;
    }

    @Override
    protected int length() {
        return staticLength();
    }

    protected static int staticLength() {
        return 17;
    }

    @Override
    char[] toCharArray(Map idToVirtualIds) {
        char[] result = new char[this.length()];
        char[] temp = MessageUtil.intToCharArray((Integer) idToVirtualIds.get(new Integer(this.buildingId)), 14);
        MessageUtil.copyArray(temp, result, 0, 0, 14);
        temp = MessageUtil.intToCharArray(this.lifeCycle, 3);
        MessageUtil.copyArray(temp, result, 0, 14, 3);
        return result;
    }

    @Override
    public boolean updateWorld(StandardWorldModel world, int time) {
        this.obj = world.getEntity(new EntityID(this.buildingId));
        // Subtracting the life cycle dates the report back to when it was sent: time 20 with
        // lifeCycle 3 gives 17.
        int messageTime = time - this.lifeCycle;
        Building bldg = (Building) this.obj;
        BuildingState bst = bldg.getState();
        // Once the building's report counter is above one, a further report changes nothing and
        // false is returned.
        if (bst.emptyBuildingReport.getCount() > 1) {
            return false;
        }
        bst.emptyBuildingReport.update(time);
        bst.civPossiblity = 0.0D;

        world.getState().notSeenBuildings.remove(bldg);

        // The guarded add keeps emptyBuildings free of duplicates.
        if (!world.getState().emptyBuildings.contains(bldg)) {
            world.getState().emptyBuildings.add(bldg);
        }

        bst.setEmptyTime(messageTime);
        bst.setSeenTime(messageTime);
        bst.setReportedAsEmpty();
        return true;
    }
}
