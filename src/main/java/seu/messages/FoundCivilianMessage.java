/*
 * Reports a civilian that has been seen, with its position, hp, damage and buriedness, and applies
 * it to the receiver's world model. The Human constructor samples the civilian, and the char[]
 * constructor unpacks the 67-wide layout written by toCharArray. updateWorld creates the civilian
 * if it is unknown and feeds the values into its state, dated to the send time. It also updates
 * the saved-humanoid and building bookkeeping.
 */
package seu.messages;

import java.util.Map;

import rescuecore2.standard.entities.Building;
import rescuecore2.standard.entities.Civilian;
import rescuecore2.standard.entities.Human;
import rescuecore2.standard.entities.Refuge;
import rescuecore2.standard.entities.StandardEntityFactory;
import rescuecore2.standard.entities.StandardEntityURN;
import rescuecore2.standard.entities.StandardWorldModel;
import rescuecore2.worldmodel.EntityID;

public class FoundCivilianMessage extends SEUMessage {
    /**
     * The civilian id is sent raw in 32 positions, unlike posId, which goes through the virtual id
     * map.
     */
    private int realId;
    protected int posId;
    protected int hp;
    protected int damage;
    protected int buriedness;
    static final int realIdSize = 32;
    static final int hpSize = 4;
    static final int damageSize = 8;
    static final int buriednessSize = 6;
    /**
     * Hp is sent in units of 1000 and damage in units of 10, with truncation. Hp 7450 goes out as
     * 7 and comes back as 7000; damage 123 goes out as 12 and comes back as 120.
     */
    static final int HP_BASE = 1000;
    static final int DAMAGE_BASE = 10;

    public FoundCivilianMessage(Human victim) {
        super(Type.FOUND_CIVILIAN_REPORT, victim);
        this.realId = victim.getID().getValue();
        // This calls getValue() on the position, so the civilian needs a known position when this
        // constructor runs.
        this.posId = victim.getPosition().getValue();
        this.hp = victim.getHP();
        this.damage = victim.getDamage();
        this.buriedness = victim.getBuriedness();
    }

    public FoundCivilianMessage(char[] message, Map virtualIdToId) {
        super(Type.FOUND_CIVILIAN_REPORT, null);
        // The layout is real id 0-31, virtual position id 32-45, hp 46-49, damage 50-57,
        // buriedness 58-63 and life cycle 64-66.
        this.realId = Util.charArrayToint(message, 0, 32);
        this.posId = (Integer) virtualIdToId.get(new Integer(Util.charArrayToint(message, 32, 14)));
        this.hp = (Util.charArrayToint(message, 46, 4) * HP_BASE);
        this.damage = (Util.charArrayToint(message, 50, 8) * DAMAGE_BASE);
        this.buriedness = Util.charArrayToint(message, 58, 6);
        this.lifeCycle = Util.charArrayToint(message, 64, 3);
    }

    @Override
    public boolean equals(Object m) {
        if (!(m instanceof FoundCivilianMessage)) {
            return false;
        }
        if ((this.realId == ((FoundCivilianMessage) m).realId) && (this.posId == ((FoundCivilianMessage) m).posId) && (this.damage == ((FoundCivilianMessage) m).damage) && (this.hp == ((FoundCivilianMessage) m).hp) && (this.buriedness == ((FoundCivilianMessage) m).buriedness)) {
            return true;
        }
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
        return 67;
    }

    @Override
    char[] toCharArray(Map idToVirtualIds) {
        char[] result = new char[this.length()];
        char[] temp = Util.intToCharArray(this.realId, 32);
        Util.copyArray(temp, result, 0, 0, 32);
        temp = Util.intToCharArray((Integer) idToVirtualIds.get(new Integer(this.posId)), 14);
        Util.copyArray(temp, result, 0, 32, 14);
        temp = Util.intToCharArray(this.hp / HP_BASE, 4);
        Util.copyArray(temp, result, 0, 46, 4);
        temp = Util.intToCharArray(this.damage / DAMAGE_BASE, 8);
        Util.copyArray(temp, result, 0, 50, 8);
        temp = Util.intToCharArray(this.buriedness, 6);
        Util.copyArray(temp, result, 0, 58, 6);
        temp = Util.intToCharArray(this.lifeCycle, 3);
        Util.copyArray(temp, result, 0, 64, 3);
        return result;
    }

    @Override
    public boolean updateWorld(StandardWorldModel world, int time) {
        this.obj = world.getEntity(new EntityID(this.realId));
        int messageTime = time - this.lifeCycle;
        // An unknown civilian is created, added to the world and to world.getState(), and given
        // state time 0 before the report is applied.
        if (this.obj == null) {
            this.obj = StandardEntityFactory.INSTANCE.makeEntity(StandardEntityURN.CIVILIAN, new EntityID(this.realId));
            world.addEntity(this.obj);
            world.getState().add(new EntityID(this.realId));
            this.obj.getState().setTime(0);
        }

        if (!(this.obj instanceof Civilian)) {
            return false;
        }

        // While the receiver can currently see the civilian, its own observation is kept and the
        // report is ignored.
        if (this.obj.getState().isVisible(world)) {
            return false;
        }
        Civilian civ = (Civilian) this.obj;
        // The particle update and the removal from heardCivilians run before the shouldUpdate
        // check, so they take effect even when the property writes below are skipped.
        civ.getState().setParticle(world, messageTime, this.hp, this.damage, this.buriedness, 1);
        world.getState().heardCivilians.remove(civ);

        if (!civ.getState().shouldUpdate(messageTime)) {
            return false;
        }
        // Civilians already recorded as saved are left untouched.
        if (world.getState().savedHumanoids.contains(civ)) {
            return false;
        }
        civ.getState().setFound();
        civ.getState().setTime(messageTime);
        civ.getState().setProperty(world, messageTime, civ.getPositionProperty(), new int[]{this.posId});
        civ.getState().setProperty(world, messageTime, civ.getHPProperty(), new int[]{this.hp});
        civ.getState().setProperty(world, messageTime, civ.getDamageProperty(), new int[]{this.damage});
        civ.getState().setProperty(world, messageTime, civ.getBuriednessProperty(), new int[]{this.buriedness});
        // The position is read after posId has been written, so these checks use the reported
        // location. A refuge marks the civilian as saved, and a building gets its seen time set.
        if ((civ.getPosition(world) instanceof Refuge)) {
            world.getState().savedHumanoids.add(civ);
        }
        if ((civ.getPosition(world) instanceof Building)) {
            ((Building) civ.getPosition(world)).getState().setSeenTime(messageTime);
        }
        return true;
    }
}
