package com.fennetec.pidflight.firmware.betaflight.models;

import com.fennetec.pidflight.serial.MspSerialData;
import com.github.zafarkhaja.semver.Version;

import java.util.ArrayList;

/**
 * Maps the PID controller index read over MSP to a display name. The list of names depends on the
 * firmware variant, the API version and the firmware version.
 */
public class PidController extends MspModel {
    private ArrayList<String> controllers;
    private int pidController;

    private FC fc;

    /**
     * Constructor where a Flight Controller is passed.
     *
     *
     * @param fc                Flight Controller object
     */
    public PidController(FC fc) {
        this.fc = fc;
    }

    /**
     * Fills the {@code controllers} list with the PID Controller names available for the
     * connected firmware variant and version.
     */
    @SuppressWarnings("ConstantConditions")
    private void initControllers() {
        // The list is rebuilt on every call, so the names follow the current fc state. If either
        // version is unknown, the list stays empty.
        controllers = new ArrayList<>();

        if (fc.getApiVersion() == null || fc.getFlightControllerVersion() == null) {
            return;
        }

        if (fc.getApiVersion().lessThan(Version.valueOf("1.14.0"))) {
            // Old Legacy PID Controller options
            controllers.add("MultiWii (Old)");
            controllers.add("MultiWii (rewrite)");
            controllers.add("LuxFloat");
            controllers.add("MultiWii (2.3 - latest)");
            controllers.add("MultiWii (2.3 - hybrid)");
            controllers.add("Harakiri");
        } else if (
                fc.getFlightControllerVersion().greaterThanOrEqualTo(Version.valueOf("3.0.0")) ||
                        (fc.getFcVariant().isCleanflight() &&
                                fc.getApiVersion().greaterThanOrEqualTo(Version.valueOf("1.32.0")))) {
            // Legacy, or the variant's own controller
            controllers.add("Legacy");
            if (fc.getFcVariant().isCleanflight()) {
                controllers.add("Cleanflight");
            } else {
                controllers.add("Betaflight");
            }
        } else {
            // Newer Legacy PID Controller options
            if (fc.getFcVariant().isCleanflight()) {
                controllers.add("MultiWii (2.3)");
                controllers.add("MultiWii (Rewrite)");
                controllers.add("LuxFloat");
            } else {
                // In this branch index 0 maps to an empty name, so a controller index of 0 yields
                // "" rather than null.
                controllers.add("");
                controllers.add("Integer");
                controllers.add("Float");
            }
        }
    }

    /**
     * Initializes and returns the name of the currently used PID Controller.
     *
     * @return                  The name of the currently used PID Controller
     */
    public String getPidControllerName() {
        initControllers();
        // Returns null when the list is empty. Otherwise pidController must be a valid list index,
        // because ArrayList.get throws IndexOutOfBoundsException for any other value.
        return controllers.isEmpty() ? null : controllers.get(pidController);
    }

    @Override
    public void setMspData(MspSerialData mspData) {
        super.setMspData(mspData);
        pidController = mspData.read8();
    }

    /**
     * controllers stays null until getPidControllerName has run at least once.
     */
    @Override
    public String toString() {
        return "PidController{" +
                "controllers=" + controllers +
                ", pidController=" + pidController +
                '}';
    }
}
