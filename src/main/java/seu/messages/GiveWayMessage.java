/*
 * Signals that the receiver should give way; the message carries nothing but its life cycle. On
 * receipt, updateWorld sets the give-way flag on the receiving agent's own state when that agent
 * is an ambulance team or a fire brigade. For any other receiver it does nothing.
 */
package seu.messages;

import java.util.Map;

import rescuecore2.standard.entities.AmbulanceTeam;
import rescuecore2.standard.entities.FireBrigade;
import rescuecore2.standard.entities.StandardWorldModel;

public class GiveWayMessage extends SEUMessage {
    static final int Size = 1;

    public GiveWayMessage() {
        super(Type.GIVE_WAY_REPORT, null);
    }

    public GiveWayMessage(char[] message) {
        super(Type.GIVE_WAY_REPORT, null);
        this.lifeCycle = Util.charArrayToint(message, 0, lifeSize);
    }

    @Override
    public boolean equals(Object m) {
        if (!(m instanceof GiveWayMessage)) {
            return false;
        }
        // With no payload, equality and hashCode rest on the life cycle alone.
        if (this.lifeCycle == ((GiveWayMessage) m).lifeCycle) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.lifeCycle;
    }

    @Override
    protected int length() {
        return staticLength();
    }

    protected static int staticLength() {
        return lifeSize;
    }

    @Override
    char[] toCharArray(Map ids) {
        // The encoded form is just the life cycle, lifeSize wide.
        char[] result = new char[this.length()];
        char[] temp = Util.intToCharArray(this.lifeCycle, lifeSize);
        Util.copyArray(temp, result, 0, 0, lifeSize);
        return result;
    }

    @Override
    public boolean updateWorld(StandardWorldModel world, int time) {
        if ((world.getState().me instanceof AmbulanceTeam)) {
            AmbulanceTeam self = (AmbulanceTeam) world.getState().me;
            self.getState().updateGiveWay(true);
        } else if ((world.getState().me instanceof FireBrigade)) {
            FireBrigade self = (FireBrigade) world.getState().me;
            self.getState().updateGiveWay(true);
        }
        // Returns false whether or not a flag was set.
        return false;
    }
}
