/*
 * Defines the experiment that gates engine initialization, with a CONTROL group that blocks it and
 * a LOAD_AND_SHOW group that allows it. enginesAllowedToInitialize asks TestGroups for the enabled
 * group directly and treats a null answer as CONTROL, so engines start only when a non-control
 * group is enabled. Every device is included.
 */
package com.evernote.client.gtm.tests;

import app.text.TextHelpers;

import com.evernote.Evernote;
import com.evernote.client.abtest.Experiment;
import com.evernote.client.abtest.TestGroups;
import com.evernote.logging.tagged.TaggedLogger;

public class EngineControllerTest extends AbstractGroupTest<EngineControllerTest.EngineControllerGroup> {

    protected static final TaggedLogger LOGGER;

    private static final boolean DEBUG;

    static {
        String simpleName = EngineControllerTest.class.getSimpleName();
        LOGGER = TextHelpers.createTaggedLogger(simpleName, "tag", simpleName, null);
        // Debug logging is on in every build that is not public.
        DEBUG = !Evernote.isPublicBuild();
    }

    public enum EngineControllerGroup implements TestGroup {
        CONTROL("A_control"),
        LOAD_AND_SHOW("C_loadedShow");

        public String mGroupName;

        EngineControllerGroup(String group) {
            this.mGroupName = group;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }

    public EngineControllerTest() { super(Experiment.ENGINE_CONTROLLER, EngineControllerGroup.class);
    }

    /**
     * Returns whether engines may initialize, based on the experiment group.
     */
    public static boolean enginesAllowedToInitialize() {
        return !EngineControllerGroup.CONTROL.equals(getEnabledEngineTestGroup());
    }

    private static EngineControllerGroup getEnabledEngineTestGroup() {
        EngineControllerGroup enabledGroup =
                (EngineControllerGroup) TestGroups.getEnabledTestGroup(Experiment.ENGINE_CONTROLLER, false);
        // A null group maps to CONTROL, so engines stay off.
        if (enabledGroup == null) {
            if (DEBUG) LOGGER.warn("getEnabledTestGroup - getEnabledTestGroup returned null; returning CONTROL", null);
            return EngineControllerGroup.CONTROL;
        } else {
            if (DEBUG) LOGGER.debug(TextHelpers.newBuilderWith("getEnabledTestGroup - enabled group name = ").append(enabledGroup.name()).toString(), null);
            return enabledGroup;
        }
    }

    @Override
    public EngineControllerGroup getDefaultGroup() {
        // getEnabledEngineTestGroup does not use this default; it maps a null lookup to CONTROL.
        return EngineControllerGroup.LOAD_AND_SHOW;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return true;
    }
}
