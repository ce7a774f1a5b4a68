/*
 * Wraps one report about a person (its id, position, HP, damage and buriedness) as a fixed-width
 * character message and applies received reports to the world model. The two entity constructors
 * read the fields from a Human, and the char-array constructor rebuilds them in the same order
 * that toCharArray writes them. Positions travel as virtual ids through two caller-supplied maps,
 * so both ends need matching maps. updateWorld then creates the person if it is unknown, rejects
 * stale or already-saved reports, and writes the values into the entity's state at the cycle the
 * report describes.
 */
package seu.messages;

import java.util.Map;

import rescuecore2.standard.entities.Area;
import rescuecore2.standard.entities.Civilian;
import rescuecore2.standard.entities.Human;
import rescuecore2.standard.entities.Refuge;
import rescuecore2.standard.entities.StandardEntityFactory;
import rescuecore2.standard.entities.StandardEntityURN;
import rescuecore2.standard.entities.StandardWorldModel;
import rescuecore2.worldmodel.EntityID;

/**
 * Class for victim report message.
 */
public class VictimMessage extends SEUMessage {
	protected int realId;          /* victim id */
	protected int posId;           /* the position this victim lying in */
	protected int hp;              /* hp of the victim */
	protected int damage;          /* the damage speed */
	protected int buriedness;      /* buriedness of the victim */
	
	
	static final int realIdSize = 32;
	static final int hpSize = 4;
	static final int damageSize = 8;
	static final int buriednessSize = 6;
	static final int timeSize = 9;
	/**
	 * HP is sent in units of HP_BASE and the remainder is dropped. For example, 7350 is sent as 7
	 * and read back as 7000.
	 */
	static final int HP_BASE = 1000;
	
	/**
	 * Constructor for victim message.
	 * 
	 * @param victim
	 *            the victim've found
	 */
	public VictimMessage(Human victim) {
		super(Type.VICTIM_REPORT,victim);
		this.realId = victim.getID().getValue();
		this.posId = victim.getPosition().getValue();
		this.hp = victim.getHP();
		this.damage = victim.getDamage();
		this.buriedness = victim.getBuriedness();
	}
	
	/**
	 * Records the given area as the position, in place of the victim's own position property.
	 */
	public VictimMessage(Human victim, Area pos) {
		super(Type.VICTIM_REPORT,victim);
		
		this.realId = victim.getID().getValue();
		this.posId = pos.getID().getValue();
		this.hp = victim.getHP();
		this.damage = victim.getDamage();
		this.buriedness = victim.getBuriedness();
	}
	
	/**
	 * Constructor for reconstructing message form character array
	 */
	public VictimMessage(char[] message, Map virtualIdToId) {
		// No entity is attached. Fields are read at cumulative offsets that must stay in step with
		// toCharArray, and the position's virtual id must be a key of virtualIdToId, or unboxing
		// the null lookup throws.
		super(Type.VICTIM_REPORT,null);
		this.realId = Util.charArrayToint(message, 0, realIdSize);
		this.posId = ((Integer) virtualIdToId.get(new Integer(Util.charArrayToint(message, realIdSize, ID_SIZE)))).intValue();
		this.hp = Util.charArrayToint(message, realIdSize+ID_SIZE, hpSize) * HP_BASE;
		this.damage = Util.charArrayToint(message, realIdSize+ID_SIZE+hpSize, damageSize);
		this.buriedness = Util.charArrayToint(message, realIdSize+ID_SIZE+hpSize+damageSize, buriednessSize);
		this.lifeCycle = Util.charArrayToint(message, realIdSize+ID_SIZE+hpSize+damageSize+buriednessSize, lifeSize);
	}
	
	/**
	 * lifeCycle is left out of the comparison, so two reports of the same state with different
	 * ages count as equal.
	 */
	public boolean equals(Object other) {
		if (!( other instanceof VictimMessage))
			return false;
		else {
			if (this.realId == ((VictimMessage) other).realId && this.posId == ((VictimMessage) other).posId
					&& this.damage == ((VictimMessage) other).damage && this.hp == ((VictimMessage) other).hp
					&& this.buriedness == ((VictimMessage) other).buriedness)
				return true;
			else
				return false;
		}
	}
	
	public int hashCode() {
		// Consistent with equals, because equal messages always share realId.
		return realId;
	}
	
	/**
	 * @see seu.messages.SEUMessage#length()
	 */
	protected int length() {
		return staticLength();
	}
	
	/**
	 * @see seu.messages.SEUMessage#length()
	 */
	protected static int staticLength() {
		// The fixed width must equal the sum of the six field widths used at the offsets below.
		return 67;
	}
	
	/**
	 * @see seu.messages.SEUMessage#toCharArray()
	 */
	char[] toCharArray(Map idToVirtualIds) {
		char[] result = new char[length()];
		char[] temp = Util.intToCharArray(realId, realIdSize);
		Util.copyArray(temp, result, 0, 0, realIdSize);
		// posId must be a key of idToVirtualIds, or unboxing the null result throws.
		temp = Util.intToCharArray(((Integer) idToVirtualIds.get(new Integer(posId))).intValue(), ID_SIZE);
		Util.copyArray(temp, result, 0, realIdSize, ID_SIZE);
		temp = Util.intToCharArray(hp / HP_BASE, hpSize);
		Util.copyArray(temp, result, 0, realIdSize+ID_SIZE, hpSize);
		temp = Util.intToCharArray(damage, damageSize);
		Util.copyArray(temp, result, 0, realIdSize+ID_SIZE+hpSize, damageSize);
		temp = Util.intToCharArray(buriedness, buriednessSize);
		Util.copyArray(temp, result, 0, realIdSize+ID_SIZE+hpSize+damageSize, buriednessSize);
		
		temp = Util.intToCharArray(lifeCycle, lifeSize);
		Util.copyArray(temp, result, 0, realIdSize+ID_SIZE+hpSize+damageSize+buriednessSize, lifeSize);
		
		return result;
	}
	
	/**
	 * @see seu.messages.SEUMessage#updateWorld()
	 */
	public boolean updateWorld(StandardWorldModel world, int time) {
		obj = world.getEntity(new EntityID(realId));
		// This is the cycle the report describes. For example, time 50 with lifeCycle 3 gives 47.
		int messageTime = time - lifeCycle;
		if (obj == null) {
			// An unknown id becomes a new civilian, registered in the world state, with its state
			// time reset to 0 before the freshness check below.
			obj = StandardEntityFactory.INSTANCE.makeEntity(StandardEntityURN.CIVILIAN, new EntityID(realId));
			world.addEntity(obj);
			world.getState().add(new EntityID(realId));
			obj.getState().setTime(0);
		}
		// A person already recorded as saved in a refuge is never overwritten.
		if (world.getState().savedHumanoids.contains(obj))
			return false;
		// A report that shouldUpdate rejects as not newer leaves the entity unchanged, and the
		// method returns false.
		if (!(((Human) obj).getState().shouldUpdate(messageTime)))
			return false;
		if (obj instanceof Human) {
			Human hum = (Human) obj;
			hum.getState().setTime(messageTime);
			hum.getState().setProperty(world, messageTime, hum.getPositionProperty(), new int[]{posId});
			hum.getState().setProperty(world, messageTime, hum.getHPProperty(), new int[]{hp});
			hum.getState().setProperty(world, messageTime, hum.getDamageProperty(), new int[]{damage});
			hum.getState().setProperty(world, messageTime, hum.getBuriednessProperty(), new int[]{buriedness});
			if (obj instanceof Civilian) {
				Civilian civ = (Civilian) obj;
				civ.getState().setFound();
				if (civ.getPosition(world) instanceof Refuge) {
					world.getState().savedHumanoids.add(civ);
				}
				// The particle update uses the reported values at the report's cycle. The true
				// return tells the caller that the report was applied.
				civ.getState().setParticle(world, messageTime, hp, damage, buriedness, 1);
			}
		}
		return true;
	}
}
