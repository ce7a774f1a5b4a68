// Replaces the host library rescuecore2 (written from this project's calls alone).
package rescuecore2.standard.entities;

import rescuecore2.worldmodel.EntityID;
import rescuecore2.worldmodel.Property;
import rescuecore2.worldmodel.properties.IntProperty;
import seu.states.BuildingState;
import seu.states.EntityState;

/** A building: fire state and the building's make-up. */
public class Building extends Area {
    private final IntProperty fieryness = new IntProperty("fieryness");
    private final IntProperty temperature = new IntProperty("temperature");
    private final IntProperty brokenness = new IntProperty("brokenness");
    private final IntProperty buildingCode = new IntProperty("buildingCode");
    private final IntProperty buildingAttributes = new IntProperty("buildingAttributes");
    private final IntProperty floors = new IntProperty("floors");
    private final IntProperty groundArea = new IntProperty("groundArea");
    private final IntProperty totalArea = new IntProperty("totalArea");
    private final IntProperty importance = new IntProperty("importance");
    private final IntProperty ignition = new IntProperty("ignition");

    Building(EntityID id) {
        // Unlike rescuecore2, whose constructor is public, only code in this package can create
        // one.
        super(id);
        addProperties(fieryness, temperature, brokenness, buildingCode, buildingAttributes, floors,
                groundArea, totalArea, importance, ignition);
    }

    @Override
    public StandardEntityURN getStandardURN() {
        return StandardEntityURN.BUILDING;
    }

    @Override
    protected EntityState makeState() {
        return new BuildingState(this);
    }

    @Override
    public BuildingState getState() {
        return (BuildingState) super.getState();
    }

    /** Fieryness 1 to 3 means burning. */
    public boolean isOnFire() {
        return fieryness.isDefined() && getFieryness() >= 1 && getFieryness() <= 3;
    }

    public boolean isFierynessDefined() {
        return fieryness.isDefined();
    }

    /**
     * Unlike rescuecore2's Building, ignition has no getter or setter here, only this property.
     */
    public Property getIgnitionProperty() {
        return ignition;
    }

    public int getFieryness() {
        return fieryness.getIntValue();
    }

    public void setFieryness(int v) {
        fieryness.setValue(v);
    }

    public Property getFierynessProperty() {
        return fieryness;
    }

    public int getTemperature() {
        return temperature.getIntValue();
    }

    public void setTemperature(int v) {
        temperature.setValue(v);
    }

    public Property getTemperatureProperty() {
        return temperature;
    }

    public int getBrokenness() {
        return brokenness.getIntValue();
    }

    public void setBrokenness(int v) {
        brokenness.setValue(v);
    }

    public Property getBrokennessProperty() {
        return brokenness;
    }

    public int getBuildingCode() {
        return buildingCode.getIntValue();
    }

    public void setBuildingCode(int v) {
        buildingCode.setValue(v);
    }

    public Property getBuildingCodeProperty() {
        return buildingCode;
    }

    /**
     * Unlike rescuecore2's Building, there is no getBuildingAttributes here, so the value is read
     * only through the property.
     */
    public void setBuildingAttributes(int v) {
        buildingAttributes.setValue(v);
    }

    public Property getBuildingAttributesProperty() {
        return buildingAttributes;
    }

    public int getFloors() {
        return floors.getIntValue();
    }

    public void setFloors(int v) {
        floors.setValue(v);
    }

    public Property getFloorsProperty() {
        return floors;
    }

    public int getGroundArea() {
        return groundArea.getIntValue();
    }

    public void setGroundArea(int v) {
        groundArea.setValue(v);
    }

    public Property getGroundAreaProperty() {
        return groundArea;
    }

    public int getTotalArea() {
        return totalArea.getIntValue();
    }

    public void setTotalArea(int v) {
        totalArea.setValue(v);
    }

    public Property getTotalAreaProperty() {
        return totalArea;
    }

    /**
     * Unlike rescuecore2's Building, there is no getImportance here, so the value is read only
     * through the property.
     */
    public void setImportance(int v) {
        importance.setValue(v);
    }

    public Property getImportanceProperty() {
        return importance;
    }
}
