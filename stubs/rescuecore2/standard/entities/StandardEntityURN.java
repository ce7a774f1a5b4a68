// Replaces the host library rescuecore2 (written from this project's calls alone).
package rescuecore2.standard.entities;

/** The entity types; name() is the URN string. */
public enum StandardEntityURN {
    ROAD, BUILDING, REFUGE, FIRE_STATION, POLICE_OFFICE, AMBULANCE_CENTRE,
    CIVILIAN, FIRE_BRIGADE, POLICE_FORCE, AMBULANCE_TEAM, BLOCKADE
}
