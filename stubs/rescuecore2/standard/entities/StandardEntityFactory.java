// Replaces the host library rescuecore2 (written from this project's calls alone).
package rescuecore2.standard.entities;

import rescuecore2.worldmodel.EntityID;

/** Makes blank entities (every property undefined) by type. */
public class StandardEntityFactory {
    public static final StandardEntityFactory INSTANCE = new StandardEntityFactory();

    /**
     * Takes the enum where rescuecore2's factory takes a URN string, and covers only this stub's
     * eleven types.
     */
    public StandardEntity makeEntity(StandardEntityURN urn, EntityID id) {
        switch (urn) {
            case ROAD: return new Road(id);
            case BUILDING: return new Building(id);
            case REFUGE: return new Refuge(id);
            case FIRE_STATION: return new FireStation(id);
            case POLICE_OFFICE: return new PoliceOffice(id);
            case AMBULANCE_CENTRE: return new AmbulanceCentre(id);
            case CIVILIAN: return new Civilian(id);
            case FIRE_BRIGADE: return new FireBrigade(id);
            case POLICE_FORCE: return new PoliceForce(id);
            case AMBULANCE_TEAM: return new AmbulanceTeam(id);
            case BLOCKADE: return new Blockade(id);
            default: throw new IllegalArgumentException(urn.name());
        }
    }
}
