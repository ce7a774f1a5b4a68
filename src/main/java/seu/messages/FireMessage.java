package seu.messages;

import java.util.Map;

import rescuecore2.standard.entities.Building;
import rescuecore2.standard.entities.StandardWorldModel;
import rescuecore2.worldmodel.EntityID;

import seu.states.BuildingState;

/**
 * Carries a burning building's fieryness, burn duration and scaled temperature, and applies them
 * to the receiver's building state. The Building constructor samples the live building, and the
 * char[] constructor unpacks the 44-wide layout that toCharArray writes. updateWorld writes the
 * values dated to when the report was sent, and it can move the ignite time back by the burn
 * duration.
 */
public class FireMessage extends SEUMessage {
    /**
     * These are the field widths of the packed layout; they match the literal widths used in
     * toCharArray and the char[] constructor.
     */
    static final int fierynessSize = 4;
    static final int indexSize = 7;
    static final int burnTimeSize = 8;
    static final int temperatureSize = 8;
    private final int buildingId;
    private final int senderIndex;
    public int fieryness;
    public int burnTime;
    public int temperature;

    public FireMessage(StandardWorldModel world, Building building, int senderIndex) {
        super(Type.FIRE_REPORT, building);
        this.buildingId = building.getID().getValue();
        this.fieryness = building.getFieryness();
        this.burnTime = building.getState().getBurningTimeToNow(world);
        this.senderIndex = senderIndex;
        // Temperature travels in steps of 50 and is multiplied back in updateWorld, so 275 is sent
        // as 5 and restored as 250.
        this.temperature = (building.getTemperature() / 50);
    }

    public FireMessage(char[] message, Map virtualIdToId) {
        super(Type.FIRE_REPORT, null);
        // The layout is virtual building id 0-13, sender index 14-20, fieryness 21-24, burn time
        // 25-32, life cycle 33-35 and temperature 36-43.
        this.buildingId = (Integer) virtualIdToId.get(new Integer(Util.charArrayToint(message, 0, 14)));
        this.senderIndex = Util.charArrayToint(message, 14, 7);
        this.fieryness = Util.charArrayToint(message, 21, 4);
        this.burnTime = Util.charArrayToint(message, 25, 8);
        this.lifeCycle = Util.charArrayToint(message, 33, 3);
        this.temperature = Util.charArrayToint(message, 36, 8);
    }

    public int getBuildingId() {
        return this.buildingId;
    }

    @Override
    public boolean equals(Object m) {
        if (!(m instanceof FireMessage)) {
            return false;
        }
        // Burn time and sender index are not compared, so two reports that differ only there are
        // equal; hashCode uses the building id, which stays consistent with this.
        if ((this.buildingId == ((FireMessage) m).buildingId) && (this.fieryness == ((FireMessage) m).fieryness) && (this.temperature == ((FireMessage) m).temperature)) {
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
        return 44;
    }

    @Override
    char[] toCharArray(Map idToVirtualIds) {
        char[] result = new char[this.length()];
        char[] temp = Util.intToCharArray((Integer) idToVirtualIds.get(new Integer(this.buildingId)), 14);
        Util.copyArray(temp, result, 0, 0, 14);
        temp = Util.intToCharArray(this.senderIndex, 7);
        Util.copyArray(temp, result, 0, 14, 7);
        temp = Util.intToCharArray(this.fieryness, 4);
        Util.copyArray(temp, result, 0, 21, 4);
        temp = Util.intToCharArray(this.burnTime, 8);
        Util.copyArray(temp, result, 0, 25, 8);
        temp = Util.intToCharArray(this.lifeCycle, 3);
        Util.copyArray(temp, result, 0, 33, 3);
        temp = Util.intToCharArray(this.temperature, 8);
        Util.copyArray(temp, result, 0, 36, 8);
        return result;
    }

    @Override
    public boolean updateWorld(StandardWorldModel world, int time) {
        this.obj = world.getEntity(new EntityID(this.buildingId));
        int messageTime = time - this.lifeCycle;
        Building bldg = (Building) this.obj;
        BuildingState bst = bldg.getState();
        // When the building state's shouldUpdate rejects the send time, nothing is written and
        // false is returned.
        if (!bst.shouldUpdate(messageTime)) {
            return false;
        }
        bst.setSeenTime(messageTime);
        bst.setProperty(world, messageTime, bldg.getFierynessProperty(), new int[]{this.fieryness});
        int old_time = bst.getTime();
        // Temperature is written only when the state's recorded time is older than the send time.
        if (old_time < messageTime) {
            bst.setProperty(world, messageTime, bldg.getTemperatureProperty(), new int[]{this.temperature * 50});
        }
        if (bst.m_justIgnited) {
            // The ignite time is dated back by the burn duration and clamped at zero: send time 17
            // with burnTime 5 gives 12, while burnTime 30 gives 0.
            bst.setIgniteTime(Math.max(0, messageTime - this.burnTime));
        }
        if (bst.isBurned()) {
            world.getState().emptyBuildings.add(bldg);
        }
        return true;
    }
}
