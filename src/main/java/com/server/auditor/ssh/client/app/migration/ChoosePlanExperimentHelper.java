/*
 * Maps a choose-plan experiment variant name to its tracking enum and records that the choose-plan
 * screen was opened, using the shared static launcher instance.
 */
package com.server.auditor.ssh.client.app.migration;

import com.server.auditor.ssh.client.utils.analytics.ActiveSessions;
import com.server.auditor.ssh.client.utils.analytics.EventTracker;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ChoosePlanExperimentHelper {

    public static final ChoosePlanExperimentHelper.ChoosePlanExperimentLauncher launcher =
            new ChoosePlanExperimentHelper.ChoosePlanExperimentLauncher((DefaultConstructorMarker) null);


    public static final class ChoosePlanExperimentLauncher {

        public final void launchChoosePlan(EventTracker.ChoosePlanSource choosePlanSource,
                                           String choosePlanExperimentVariant) {

            // Stays null for any variant other than the two known names, and that null is then
            // passed on to tracking.
            EventTracker.ChoosePlanExperiment choosePlanExperiment = null;

            // Switches on the string's hash and then confirms with equals, so a different string
            // with the same hash still yields null. The variant must not be null, since hashCode
            // is called on it.
            switch (choosePlanExperimentVariant.hashCode()) {
                case -1518196490:
                    if (choosePlanExperimentVariant.equals("DirectComparisonExperimentOldDesign")) {
                        choosePlanExperiment = EventTracker.ChoosePlanExperiment.DIRECT_COMPARISON_EXPERIMENT_OLD_DESIGN;
                    }
                    break;
                case 657188271:
                    if (choosePlanExperimentVariant.equals("DirectComparisonExperimentNewDesign")) {
                        choosePlanExperiment = EventTracker.ChoosePlanExperiment.DIRECT_COMPARISON_EXPERIMENT_NEW_DESIGN;
                    }
                    break;
            }

            ActiveSessions.getInstance().trackChoosePlanScreenOpened(choosePlanSource, choosePlanExperiment);

        }

        private ChoosePlanExperimentLauncher() {
        }

        /**
         * Used to build the static launcher above, and it only forwards to the private
         * constructor.
         */
        public ChoosePlanExperimentLauncher(DefaultConstructorMarker $constructor_marker) {
            this();
        }

    }
}
