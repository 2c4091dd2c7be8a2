// Stand-in for the game's ModelSlotRenderData: whether the drawn character sits in a vehicle.
package zombie.core.skinnedmodel.model;

public class ModelSlotRenderData {
    public boolean inVehicle;
}
